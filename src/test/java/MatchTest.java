import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MatchTest
{
    @Test
    public void playsAThreeWinMatchAgainstThePhone()
    {
        Phone.start(false);
        // Entry 1 of the wins menu is the three-win match, hence winsNeeded 3.
        Phone.startMatch(false, 1);
        GameEngine engine = Phone.engine();
        assertEquals(3, engine.winsNeeded);

        // the board scrolls in its 3x3 window, fire flips a face and the counter follows, 0 shows
        // the own card
        Phone.press(Phone.LEFT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(1, engine.rowOffset);
        Phone.press(Phone.FIRE);
        assertFalse(engine.cards[3].marked);
        // One of the 24 faces is down, so the counter shows 23 still standing.
        assertEquals("x23", new String(Phone.canvas().playerCounter));
        Phone.press(Phone.KEY_0);
        assertTrue(GameEngine.cardRaised);
        Phone.press(Phone.KEY_0);
        assertFalse(GameEngine.cardRaised);

        // a question the phone answers for its character, then the end of the turn
        Phone.ask(0, 1);
        // ask(0, 1) is answered from flags[0][1] of the phone's character.
        assertEquals(engine.cards[engine.suspectCard.index].flags[0][1], BoardCanvas.phoneSaysYes);
        Phone.press(Phone.FIRE);
        assertTrue(GameEngine.endingTurn);
        Phone.press(Phone.LEFT_SOFT);
        Phone.confirm(true);

        // the phone's turn: a wrong answer is caught, put right and told
        Phone.waitFor("the phone's question", () -> GameEngine.mode == 8 && GameEngine.awaitingAnswer);
        // Read while the phone's question still shows.
        boolean truth = Phone.truth();
        Phone.answer(!truth);
        // The game replaces the wrong answer with the true one before going on.
        assertEquals(truth, BoardCanvas.playerSaysYes);
        Phone.waitFor("the mended answer", () -> GameEngine.mode == 13);
        Phone.press(Phone.FIRE);

        // the phone asks again: its tokens fall for exactly the faces the answer rules out
        Phone.waitFor("the phone's question", () -> GameEngine.mode == 8 && GameEngine.awaitingAnswer);
        boolean[] standing = new boolean[24];
        for(int i = 0; i < 24; i++)
            standing[i] = engine.handCards[i].marked;
        truth = Phone.truth();
        // Taken before answering. When the phone names a character, no flag rules a face out, so
        // the check below is skipped.
        boolean named = GameEngine.phoneGuessing;
        Phone.answer(truth);
        Phone.waitFor("the player's turn", () -> GameEngine.mode == 1 || GameEngine.mode == 6);
        for(int i = 0; i < 24 && !named; i++)
            assertEquals(standing[i] && engine.handCards[i].flags[GameEngine.guessRow][GameEngine.guessCol - 1] == truth, engine.handCards[i].marked);

        // a wrong guess costs the turn
        if(GameEngine.mode == 1)
        {
            // Adding one modulo 24 always names another character; 23 wraps to 0.
            Phone.guess((engine.suspectCard.index + 1) % 24);
            assertFalse(BoardCanvas.phoneSaysYes);
            Phone.press(Phone.FIRE);
            assertTrue(GameEngine.endingTurn);
            Phone.press(Phone.LEFT_SOFT);
            Phone.confirm(true);
        }

        // then rounds won by naming the phone's character, until either side has three
        int rounds = 0;
        while(engine.playerWins < 3 && engine.phoneWins < 3)
        {
            // Mode 6 means the phone's naming has already ended the round, so no turn is played.
            if(GameEngine.mode != 6)
                Phone.winRound();
            Phone.press(Phone.FIRE);
            assertEquals(9, GameEngine.mode);
            // Each pass ends exactly one round, so the two scores together count the rounds.
            assertEquals(++rounds, engine.playerWins + engine.phoneWins);
            Phone.press(Phone.FIRE);
        }
        // With three wins the match ends on the play-again question.
        assertEquals(7, GameEngine.mode);
        assertTrue(GameEngine.pendingAnswer);

        // play again: a new match with the scores at nought
        Phone.confirm(true);
        assertEquals(0, engine.playerWins + engine.phoneWins);
        assertEquals(15, GameEngine.phase);
        Phone.checkErrors();
    }
}
