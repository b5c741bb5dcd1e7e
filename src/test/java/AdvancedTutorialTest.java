/*
 * Runs the advanced tutorial with every match won, pressing through its pages, its board step and
 * its scripted question. It then reads Phone's record of modes and checks that the page modes 32
 * to 45 were shown once each and in order.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdvancedTutorialTest
{
    @Test
    public void advancedTutorialShowsEveryPageAroundTheScriptedParts()
    {
        Phone.startWithAllMatchesWon();
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the first page", () -> GameEngine.phase == 15 && GameEngine.mode == 32);
        assertTrue(GameEngine.hardMode);
        GameEngine engine = Phone.engine();

        // Five presses lead from the first page to mode 37, where RIGHT and FIRE on the board
        // leave card 1 no longer marked.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(37, GameEngine.mode);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertFalse(engine.cards[1].marked);
        Phone.press(Phone.LEFT_SOFT, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("the question menu", () -> GameEngine.mode == 2);

        // a question about either of the phone's two characters
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("the answer", () -> GameEngine.mode == 5);
        // In hard mode the phone's answer is yes when either of its characters, suspectCard or
        // extraCardB, has trait 0,0.
        assertEquals(engine.cards[engine.suspectCard.index].flags[0][0] || engine.cards[engine.extraCardB.index].flags[0][0], BoardCanvas.phoneSaysYes);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT);
        Phone.confirm(true);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);

        StringBuffer pages = new StringBuffer();
        for(int i = 0; i < Phone.modes.size(); i++)
        {
            int mode = ((Integer) Phone.modes.elementAt(i)).intValue();
            // Mode 37 is left out, so the string does not depend on how many times the board step
            // was entered.
            if(mode >= 32 && mode <= 45 && mode != 37)
                pages.append(mode).append(' ');
        }
        assertEquals("32 33 34 35 36 38 39 40 41 42 43 44 45 ", pages.toString());
    }
}
