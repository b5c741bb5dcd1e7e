/*
 * Opens Rules and then About from the main menu, scrolls each with the keys and returns with the
 * right soft key.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesAndAboutTest
{
    @Test
    public void rulesAndAboutScrollAndGoBackToTheMainMenu()
    {
        Phone.start(false);

        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(10, GameEngine.phase);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.UP);
        // Three DOWNs and one UP leave a net scroll offset of 2.
        assertEquals(2, Phone.canvas().scrollOffset);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameEngine.phase);

        // back from the rules the cursor stands on About
        Phone.press(Phone.FIRE);
        assertEquals(11, GameEngine.phase);
        // The about text must hold the serial line and none of the $SRL$ token.
        assertTrue(Phone.canvas().aboutText.indexOf("Serial: LQSES7001") >= 0);
        assertFalse(Phone.canvas().aboutText.indexOf("$SRL$") >= 0);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.canvas().scrollOffset);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, GameEngine.phase);
        Phone.checkErrors();
    }
}
