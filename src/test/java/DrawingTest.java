/*
 * Launches the game until the canvas font is loaded, then draws with that font and with
 * SpriteAnimation into an off-screen 240x320 image. blank whitens the image and leaves a one-pixel
 * clip, and drawn gives the bounding box of every non-white pixel. Each test checks where the
 * output lands rather than its exact glyphs. Because blank leaves the clip on one corner pixel,
 * any output found elsewhere shows that BitmapFont and SpriteAnimation set their own clip.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// The game's font and animations, drawn into an image of the phone's screen
public class DrawingTest
{
    static BitmapFont font;
    static Image screen;

    @BeforeClass
    public static void phone()
    {
        Phone.launch();
        Phone.waitFor("the fonts", () -> GameEngine.phase == 3);
        font = Phone.canvas().font;
        screen = Image.createImage(240, 320);
    }

    // Clears the screen and leaves the clip on one corner pixel, as a caller may
    static Graphics blank()
    {
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 240, 320);
        g.setClip(0, 0, 1, 1);
        return g;
    }

    // left, top, right and bottom of what is not white, ends included
    static int[] drawn()
    {
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        // The box starts inverted, so a blank screen gives {240, 320, -1, -1}; pixel i lies at
        // column i % 240 and row i / 240.
        int[] box = {240, 320, -1, -1};
        for(int i = 0; i < pixels.length; i++)
        {
            // Alpha is masked off, so only the colour decides whether a pixel counts.
            if((pixels[i] & 0xFFFFFF) != 0xFFFFFF)
            {
                box[0] = Math.min(box[0], i % 240);
                box[1] = Math.min(box[1], i / 240);
                box[2] = Math.max(box[2], i % 240);
                box[3] = Math.max(box[3], i / 240);
            }
        }
        return box;
    }

    static String lines(char[][] wrapped)
    {
        StringBuffer text = new StringBuffer();
        for(int i = 0; i < wrapped.length; i++)
            text.append(wrapped[i]).append('|');
        return text.toString();
    }

    @Test
    public void textWrapsBetweenWordsAtLineBreaksAndWithinTheWidth()
    {
        int width = font.measure("ask yes or".toCharArray());
        // The width fits "ask yes or" exactly, so "no" starts the next line, "questions" cannot
        // join it, and the newline puts "now" on a line of its own.
        assertEquals("ask yes or|no|questions|now|", lines(font.wrap("ask yes or no questions\nnow".toCharArray(), width)));
        char[][] cut = font.wrap("ABCDEFGHIJKLMNOP".toCharArray(), font.measure("ABCD".toCharArray()));
        // A run with no spaces is cut between letters; every piece has to fit the width of "ABCD".
        assertTrue(cut.length >= 4);
        for(int i = 0; i < cut.length; i++)
            assertTrue(font.measure(cut[i]) <= font.measure("ABCD".toCharArray()));
        // maxLines(h) is (h + spacing) / (height + spacing): three lines need 3 * height + 2 *
        // spacing, and one pixel less fits only two.
        assertEquals(3, font.maxLines(3 * font.height + 2 * font.spacing));
        assertEquals(2, font.maxLines(3 * font.height + 2 * font.spacing - 1));
    }

    @Test
    public void anchorsPlaceTheTextWhateverTheClipLeft()
    {
        char[] text = "HH".toCharArray();
        int width = font.measure(text);

        font.drawText(blank(), text, 0, 0, 240, 320, Graphics.HCENTER | Graphics.VCENTER);
        int[] box = drawn();
        // A single line in the box has a block height of font.height, so HCENTER and VCENTER put
        // its top at (320 - height) / 2 and its left at (240 - width) / 2.
        assertTrue(box[0] >= (240 - width) / 2 && box[2] < (240 + width) / 2 + 1);
        int top = (320 - font.height) / 2;
        assertTrue(box[1] >= top && box[3] < top + font.height + font.spacing + 3);

        // The one-line form has a box width and height of zero, so RIGHT puts the text's left at
        // 200 - width and BOTTOM puts its top at 100 - height.
        font.drawText(blank(), text, 200, 100, Graphics.RIGHT | Graphics.BOTTOM);
        box = drawn();
        assertTrue(box[0] >= 200 - width && box[2] < 200);
        assertTrue(box[1] >= 100 - font.height && box[3] < 100 + 3);

        // a window of the wrapped lines: only the second of three
        font.drawText(blank(), "HH\nHH\nHH".toCharArray(), 10, 10, 200, 300, Graphics.TOP | Graphics.LEFT, 1, 1);
        box = drawn();
        // With firstLine 1 and lineCount 1 only the middle line is drawn, and at the box's top, so
        // nothing appears below one line height.
        assertTrue(box[0] >= 10 && box[1] >= 10 && box[3] < 10 + font.height + 3);
    }

    @Test
    public void anAnimationShowsTheFrameOfItsTimeLoopingOrHeld()
    {
        // Two 100 ms frames centred on 120,160: a red 4x6 frame, then a green 10x20 frame.
        SpriteAnimation animation = new SpriteAnimation(new int[][] {{100, 4, 6, 0xFF0000, 100, 10, 20, 0x00FF00}});

        animation.draw(blank(), 0, 50, 120, 160, true);
        // At 50 ms the first frame shows: columns 120 - 2 to 121 and rows 160 - 3 to 162.
        assertEquals("[118, 157, 121, 162]", java.util.Arrays.toString(drawn()));
        animation.draw(blank(), 0, 150, 120, 160, true);
        // At 150 ms the second frame shows: columns 115 to 124 and rows 150 to 169.
        assertEquals("[115, 150, 124, 169]", java.util.Arrays.toString(drawn()));
        animation.draw(blank(), 0, 250, 120, 160, true);
        // Looping, 250 ms wraps to 50 ms of the 200 ms total, which is the first frame again.
        assertEquals("[118, 157, 121, 162]", java.util.Arrays.toString(drawn()));
        animation.draw(blank(), 0, 250, 120, 160, false);
        // Without looping, 250 ms is past the end, so the last frame stays.
        assertEquals("[115, 150, 124, 169]", java.util.Arrays.toString(drawn()));
    }
}
