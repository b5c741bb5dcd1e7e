/*
 * On its first start the MIDlet builds the engine, shows the engine's static canvas and starts it;
 * destroyApp clears the static running flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// The start: creates the game once and shows its board
public class GameMidlet extends MIDlet
{
    private GameEngine engine;

    protected void startApp()
    {
        // A later startApp, such as after a pause, keeps the engine already built.
        if(engine != null)
            return;

        engine = new GameEngine(this);
        Display.getDisplay(this).setCurrent(GameEngine.canvas);
        engine.start();
    }

    protected void pauseApp()
    {
    }

    protected void destroyApp(boolean unconditional)
    {
        GameEngine.running = false;
    }
}
