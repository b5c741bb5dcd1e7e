/*
 * Walks the tutorial from the main menu to its end, letting its scripted moves and question run
 * and answering the phone's turn truly. It then uses the recorded modes to check which tutorial
 * pages showed and in what order.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class TutorialTest
{
    @Test
    public void tutorialShowsItsPagesScriptedMovesAndBothTurns()
    {
        Phone.start(false);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("the first page", () -> GameEngine.phase == 15 && GameEngine.mode == 15);
        GameEngine engine = Phone.engine();

        // the scripted moves over the board: down, right three times, down twice, left
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("the page after the moves", () -> GameEngine.mode == 19);
        // With six cards to a row, as moveTo counts them, the cursor goes 0, 6, 9, 21 and then 20.
        assertEquals(20, engine.cardIndex);
        assertEquals(7, engine.rowOffset);

        Phone.press(Phone.FIRE, Phone.FIRE);
        assertFalse(engine.cards[20].marked);
        // the scripted question: Hair, its third question
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor("the scripted question", () -> GameEngine.mode == 23);
        Phone.press(Phone.FIRE);
        // The answer shown must match the phone's card's flag for that question.
        assertEquals(engine.cards[engine.suspectCard.index].flags[3][2], BoardCanvas.phoneSaysYes);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE, Phone.LEFT_SOFT);
        Phone.confirm(true);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);

        // the phone's turn
        Phone.waitFor("the phone's question", () -> GameEngine.mode == 8 && GameEngine.awaitingAnswer);
        Phone.answer(Phone.truth());
        Phone.waitFor("the page after the phone's turn", () -> GameEngine.mode == 27);
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);

        StringBuffer pages = new StringBuffer();
        for(int i = 0; i < Phone.modes.size(); i++)
        {
            int mode = ((Integer) Phone.modes.elementAt(i)).intValue();
            // Modes 18 and 20 to 22 are left out of the page list, and 28 shows between 23 and 24.
            // The recorder samples about every millisecond, so a mode that lasts less time may be
            // missed.
            if(mode >= 15 && mode <= 30 && mode != 18 && mode != 20 && mode != 21 && mode != 22)
                pages.append(mode).append(' ');
        }
        assertEquals("15 16 17 19 23 28 24 25 26 27 29 30 ", pages.toString());
    }
}
