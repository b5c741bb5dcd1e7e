import javax.microedition.lcdui.Graphics;

// Timed frames, as ResourceLoader.loadAnimationData reads them: one row per animation holding
// duration, width, height and colour for each frame
public class SpriteAnimation
{
    private int[][] animations;

    public SpriteAnimation(int[][] animations)
    {
        this.animations = animations;
    }

    // The frame shown time ms into the animation, centred on x, y. Without loop the last frame
    // stays once the animation has run.
    public void draw(Graphics g, int animation, long time, int x, int y, boolean loop)
    {
        int[] frames = animations[animation];
        long total = 0;
        for(int i = 0; i < frames.length; i += 4)
            total += frames[i];

        // The check keeps an animation whose durations are all zero from dividing by zero.
        if(loop && total > 0)
            time %= total;

        int frame = 0;
        // The loop stops at the last frame, so without loop any time past the end holds that
        // frame. With frames of 100 and 100 ms, time 250 shows the second frame; looping, 250
        // becomes 50 and shows the first.
        while(frame + 4 < frames.length && time >= frames[frame])
        {
            time -= frames[frame];
            frame += 4;
        }

        // An animation needs at least one frame for these reads.
        int width = frames[frame + 1];
        int height = frames[frame + 2];
        int previousColour = g.getColor();
        // The frame is centred by integer halves: width 4 at x 120 covers 118 to 121. The clip is
        // left on the frame, and only the colour is restored.
        g.setClip(x - width / 2, y - height / 2, width, height);
        g.setColor(frames[frame + 3]);
        g.fillRect(x - width / 2, y - height / 2, width, height);
        g.setColor(previousColour);
    }
}
