/*
 * Opens the exit prompt from the main menu twice. FIRE on the first prompt goes back to phase 4.
 * DOWN then FIRE on the second ends the game, leaving phase 12 with running false.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ExitTest
{
    @Test
    public void exitAsksFirstThenEndsTheGame()
    {
        Phone.start(false);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);

        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(33, GameEngine.phase);
        Phone.press(Phone.FIRE);
        assertEquals(4, GameEngine.phase);

        Phone.press(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the end of the game", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        assertEquals(12, GameEngine.phase);
        assertFalse(GameEngine.running);
    }
}
