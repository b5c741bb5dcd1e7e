/*
 * Runs one match and visits each pause-menu entry in turn: Continue returns to the same board,
 * Sound set to No silences the music, Rules opens and returns, and Quit is declined once and then
 * accepted, ending at the main menu.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class PauseMenuTest
{
    @Test
    public void pauseMenuContinuesChangesSoundShowsRulesAndQuits()
    {
        Phone.start(true);
        Phone.startMatch(false, 0);
        // Leaves the cursor on card 1 with one face flipped, which Continue must keep.
        Phone.press(Phone.LEFT, Phone.RIGHT, Phone.FIRE);
        GameEngine engine = Phone.engine();
        Card[] board = engine.cards;

        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(16, GameEngine.phase);
        Phone.press(Phone.FIRE);
        assertEquals(15, GameEngine.phase);
        assertEquals(1, GameEngine.mode);
        // The same array object shows that Continue resumed the match instead of dealing a new
        // board.
        assertSame(board, engine.cards);
        assertEquals(1, engine.cardIndex);
        assertEquals("x23", new String(Phone.canvas().playerCounter));

        // Sound, No
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(16, GameEngine.phase);
        // Polled, so the music may stop some time after the key is handled.
        Phone.waitFor("silence", () -> GameEngine.music.currentTrack == -1);

        // Rules, back to the pause menu on Rules
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(10, GameEngine.phase);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(16, GameEngine.phase);
        assertEquals(3, GameEngine.step);

        // Quit, No, then Quit, Yes
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(32, GameEngine.phase);
        Phone.press(Phone.FIRE);
        assertEquals(16, GameEngine.phase);
        Phone.press(Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);
        Phone.checkErrors();
    }
}
