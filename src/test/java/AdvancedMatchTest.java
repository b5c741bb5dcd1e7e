import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AdvancedMatchTest
{
    @Test
    public void advancedMatchHasTwoHiddenCharactersOnEachSide()
    {
        Phone.startWithAllMatchesWon();
        Phone.startMatch(true, 0);
        GameEngine engine = Phone.engine();
        assertTrue(GameEngine.hardMode);
        // Hard mode asks about either of two characters, as the first question's text shows.
        assertTrue(Phone.canvas().menuTexts[0][1].startsWith("Is either of them"));
        int phoneFirst = engine.suspectCard.index;
        int phoneSecond = engine.extraCardB.index;

        // a question is answered for either of the phone's characters
        Phone.press(Phone.LEFT);
        Phone.ask(3, 2);
        // The phone says yes when either of its two characters has the trait.
        assertEquals(engine.cards[phoneFirst].flags[3][2] || engine.cards[phoneSecond].flags[3][2], BoardCanvas.phoneSaysYes);
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        Phone.confirm(true);

        // a wrong answer for either of the player's characters is caught, and the phone logs
        // the answer put right
        Phone.waitFor("the phone's question", () -> GameEngine.mode == 8 && GameEngine.awaitingAnswer);
        boolean truth = Phone.truth();
        // The player answers wrongly on purpose.
        Phone.answer(!truth);
        // A log entry is row * 10 + column, with its sign giving the true answer: question (3, 2)
        // answered yes is 32, and no is -32.
        assertEquals((truth ? 1 : -1) * (GameEngine.guessRow * 10 + GameEngine.guessCol), GameEngine.answerLog[0]);
        Phone.waitFor("the mended answer", () -> GameEngine.mode == 13);
        Phone.press(Phone.FIRE);

        // the first right guess is marked and the turn goes on; the second wins the round
        Phone.answerPhoneTurns();
        // Guessing one of the phone's two characters marks it as taken, and the turn carries on.
        Phone.guess(phoneFirst);
        Phone.press(Phone.FIRE);
        assertTrue(GameEngine.hasLastTaken);
        assertEquals(phoneFirst, GameEngine.lastTaken);
        assertTrue(GameEngine.endingTurn);
        Phone.press(Phone.LEFT_SOFT);
        Phone.confirm(true);
        Phone.answerPhoneTurns();
        // The phone's turns may already have ended the round, and the second guess is made only if
        // they have not.
        if(GameEngine.mode != 6)
        {
            Phone.guess(phoneSecond);
            Phone.press(Phone.FIRE);
            Phone.waitFor("the round's end", () -> GameEngine.mode == 6);
            assertTrue(engine.playerWonRound);
        }
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(7, GameEngine.mode);

        // play again, and let the phone find one of the player's characters
        Phone.confirm(true);
        while(!GameEngine.hasLastPending)
        {
            Phone.answerPhoneTurns();
            if(GameEngine.hasLastPending)
                break;
            // This picks a face that is neither of the phone's two characters, wrapping at 24, so
            // the round goes on while the phone searches.
            Phone.guess((engine.suspectCard.index + 1) % 24 == engine.extraCardB.index ? (engine.suspectCard.index + 2) % 24 : (engine.suspectCard.index + 1) % 24);
            Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
            Phone.confirm(true);
        }
        // The face the phone found must be one of the player's two characters.
        assertTrue(GameEngine.lastPending == engine.answerCard.index || GameEngine.lastPending == engine.extraCardA.index);

        // quit: a normal match after it shows no face as found
        Phone.answerPhoneTurns();
        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);
        Phone.startMatch(false, 0);
        // Starting a normal match clears the face found in the quit match.
        assertFalse(GameEngine.hasLastPending);
        Phone.checkErrors();
    }
}
