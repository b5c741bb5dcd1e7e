/*
 * Starts one advanced match with startMatch(true, 1) and shares its engine across all tests. The
 * tests set GameEngine's static fields directly and then call its rule methods or press keys. ask
 * poses a trait question with the player's answer; name makes the phone's guess a named face.
 * Tests that flip tokens or change the answer log end with reshuffle, and tests that turn hardMode
 * off set it back in finally, so that later tests see a fresh advanced board.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The rules the matches rest on, checked on a game waiting for the player's move
public class MatchRulesTest
{
    static GameEngine engine;

    @BeforeClass
    public static void advancedMatch()
    {
        Phone.startWithAllMatchesWon();
        Phone.startMatch(true, 1);
        Phone.press(Phone.LEFT);
        engine = Phone.engine();
    }

    @Before
    public void phoneAsksNext()
    {
        // name sets phoneGuessing to true, which would otherwise leave the next test with a named
        // face pending.
        GameEngine.phoneGuessing = false;
    }

    static void ask(int row, int column, boolean answer)
    {
        GameEngine.phoneGuessing = false;
        // A question is a row and a column; as the answer log shows, column 1 reads flags column
        // 0.
        GameEngine.guessRow = (byte) row;
        GameEngine.guessCol = (byte) column;
        BoardCanvas.playerSaysYes = answer;
    }

    static void name(int character, boolean answer)
    {
        GameEngine.phoneGuessing = true;
        GameEngine.phoneGuess = (byte) character;
        BoardCanvas.playerSaysYes = answer;
    }

    static boolean[] standingTokens()
    {
        // Copies which of the phone's 24 handCards are still marked, taken before the phone acts.
        boolean[] standing = new boolean[24];
        for(int i = 0; i < 24; i++)
            standing[i] = engine.handCards[i].marked;
        return standing;
    }

    static void phoneFlips()
    {
        // flipNextToken is called until it returns false, so every flip the current answer allows
        // is done at once.
        while(engine.flipNextToken())
            ;
    }

    @Test
    public void aWrongAnswerIsCaughtForATraitAndForANamedCharacter()
    {
        int mine = engine.answerCard.index;
        int second = engine.extraCardA.index;
        // In hard mode a trait question is answered yes when either of the player's characters,
        // answerCard or extraCardA, has it, so the expected answer is their OR.
        boolean bald = engine.cards[mine].flags[3][0] || engine.cards[second].flags[3][0];

        ask(3, 1, bald);
        assertFalse(engine.isMismatch());
        ask(3, 1, !bald);
        assertTrue(engine.isMismatch());
        // Naming extraCardA is right only when answered yes, since it is one of the player's two
        // characters.
        name(second, true);
        assertFalse(engine.isMismatch());
        name(second, false);
        assertTrue(engine.isMismatch());

        // In normal mode only answerCard counts: a no to answerCard and a yes to extraCardA are
        // both caught.
        GameEngine.hardMode = false;
        try
        {
            ask(3, 1, engine.cards[mine].flags[3][0]);
            assertFalse(engine.isMismatch());
            ask(3, 1, !engine.cards[mine].flags[3][0]);
            assertTrue(engine.isMismatch());
            name(mine, false);
            assertTrue(engine.isMismatch());
            name(second, true);
            assertTrue(engine.isMismatch());
            name(second, false);
            assertFalse(engine.isMismatch());
        }
        finally
        {
            GameEngine.hardMode = true;
        }
    }

    @Test
    public void thePhonesFlipsKeepExactlyTheFacesThatFitTheAnswer()
    {
        GameEngine.hardMode = false;
        try
        {
            // a question: the faces whose trait differs from the answer fall
            boolean[] before = standingTokens();
            // A yes to row 0 column 1: faces without flags[0][0] fall, and the others keep their
            // state.
            ask(0, 1, true);
            phoneFlips();
            for(int i = 0; i < 24; i++)
                assertEquals(before[i] && engine.handCards[i].flags[0][0], engine.handCards[i].marked);

            // a named face answered no: that one falls; answered yes: all fall
            int named = 0;
            // The first face still standing becomes the named one.
            while(!engine.handCards[named].marked)
                named++;
            before = standingTokens();
            before[named] = false;
            name(named, false);
            phoneFlips();
            for(int i = 0; i < 24; i++)
                assertEquals(before[i], engine.handCards[i].marked);
            name(named + 1, true);
            phoneFlips();
            assertEquals(0, GameEngine.countFaceUp(engine.handCards));
        }
        finally
        {
            GameEngine.hardMode = true;
            // In finally, so the board is reshuffled even when an assertion fails.
            engine.reshuffle();
        }
    }

    @Test
    public void thePhoneKeepsItsAnswersAndWhatTheyImply()
    {
        // advanced: only the no answers rule faces out, since a yes may be the other character's
        GameEngine.answerLog = new byte[40];
        // Log entries are row * 10 + column, negated for no, and answerCount is the index of the
        // last entry: 11 is a yes to row 1 column 1, and -61 is a no to row 6 column 1, which
        // rules out faces that have flags[6][0].
        GameEngine.answerLog[0] = 11;
        GameEngine.answerLog[1] = -61;
        GameEngine.answerCount = 1;
        boolean[] before = standingTokens();
        phoneFlips();
        for(int i = 0; i < 24; i++)
            assertEquals(before[i] && !engine.handCards[i].flags[6][0], engine.handCards[i].marked);

        // two kinds of hair for the two characters: no other hair colour is left
        GameEngine.answerLog[2] = 32;
        GameEngine.answerLog[3] = 34;
        GameEngine.answerCount = 3;
        // Yes to columns 2 and 4 of row 3 adds a no for columns 1, 3, 5 and 6 at indexes 4 to 7,
        // raising answerCount from 3 to 7.
        engine.markImpliedSymbols();
        assertEquals(7, GameEngine.answerCount);
        assertEquals(-31, GameEngine.answerLog[4]);
        assertEquals(-33, GameEngine.answerLog[5]);
        assertEquals(-35, GameEngine.answerLog[6]);
        assertEquals(-36, GameEngine.answerLog[7]);

        // curly and straight can both be true, so they imply nothing
        GameEngine.answerLog[8] = 37;
        GameEngine.answerLog[9] = 38;
        GameEngine.answerCount = 9;
        engine.markImpliedSymbols();
        assertEquals(9, GameEngine.answerCount);

        // nor does a yes outside the exclusive kinds, nor accessories, of which a face may have
        // several
        GameEngine.answerLog[10] = 42;
        GameEngine.answerLog[11] = 41;
        GameEngine.answerLog[12] = 91;
        GameEngine.answerLog[13] = 92;
        GameEngine.answerCount = 13;
        engine.markImpliedSymbols();
        assertEquals(13, GameEngine.answerCount);
        engine.reshuffle();
    }

    // The phone's question is showing, answered as given
    static void showPhoneTurn()
    {
        // Shows the phone's question as waiting in mode 8; FIRE then gives the answer already set
        // by ask or name.
        GameEngine.awaitingAnswer = true;
        GameEngine.mode = 8;
        Phone.press(Phone.FIRE);
    }

    @Test
    public void aNamedFaceIsNotLoggedAsTheAnswerToTheLastQuestion()
    {
        int mine = engine.answerCard.index;
        int other = 0;
        // other is the lowest index that is neither of the player's characters.
        while(other == mine || other == engine.extraCardA.index)
            other++;
        GameEngine.answerLog = new byte[40];
        GameEngine.answerLog[0] = (byte) (engine.cards[mine].flags[0][0] ? 1 : 2);
        GameEngine.answerCount = 0;
        // One entry is logged (answerCount 0), and the last question is set to the logged one; a
        // correct no to the named face must not be appended as a second answer to it.
        ask(0, GameEngine.answerLog[0], true);

        name(other, false);
        showPhoneTurn();
        Phone.waitFor("the player's turn", () -> GameEngine.mode == 1);
        assertEquals(0, GameEngine.answerCount);
        engine.reshuffle();
    }

    @Test
    public void thePhoneNamesAFaceOnceItHasAskedEveryQuestion()
    {
        // every question answered yes: no face is ruled out, and no question is left
        GameEngine.answerLog = new byte[40];
        // answerCount -1 marks an empty log; the pre-increment fills it from index 0 with every
        // menu question, skipping column 0 because questions are numbered from column 1.
        GameEngine.answerCount = -1;
        String[][] questions = Phone.canvas().menuTexts;
        for(int row = 0; row < questions.length; row++)
            for(int column = 1; column < questions[row].length; column++)
                GameEngine.answerLog[++GameEngine.answerCount] = (byte) (row * 10 + column);

        // With no question left, the engine must go from mode 4 to mode 8 with phoneGuessing set,
        // naming a face instead.
        GameEngine.mode = 4;
        Phone.waitFor("the phone's named face", () -> GameEngine.mode == 8 && GameEngine.phoneGuessing);
        Phone.answer(Phone.truth());
        Phone.waitFor("the player's turn", () -> GameEngine.mode == 1);
        engine.reshuffle();
    }

    @Test
    public void aMendedAnswerIsToldOnlyInItsOwnRound()
    {
        // the phone has found one face and names the other, and the player wrongly says no
        engine.playerWins = engine.phoneWins = 0;
        // Only answerCard's token stands, and lastPending marks extraCardA as already found, so
        // naming answerCard is the phone's last guess; the wrong no is caught and the round still
        // ends in mode 6.
        for(int i = 0; i < 24; i++)
            engine.handCards[i].marked = i == engine.answerCard.index;
        GameEngine.hasLastPending = true;
        GameEngine.lastPending = engine.extraCardA.index;
        name(engine.answerCard.index, false);
        showPhoneTurn();
        Phone.waitFor("the phone's win", () -> GameEngine.mode == 6);

        // the next round: the player's turn, then a right answer to the phone's question
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.LEFT);
        Phone.ask(0, 0);
        Phone.press(Phone.FIRE, Phone.LEFT_SOFT);
        Phone.confirm(true);
        Phone.waitFor("the phone's question", () -> GameEngine.mode == 8 && GameEngine.awaitingAnswer);
        Phone.answer(Phone.truth());
        Phone.waitFor("the player's turn", () -> GameEngine.mode != 8);
        // A true answer in the next round must lead straight back to mode 1, not to the
        // mended-answer screen of the round before.
        assertEquals(1, GameEngine.mode);
    }

    @Test
    public void theRoundAndTheMatchEndAtTheChosenWins()
    {
        assertEquals(3, engine.winsNeeded);
        // With 1 of 3 wins, FIRE in mode 9 starts the next round, where the phone may act first
        // (mode 46, 8 or 4) and playerWins stays 1.
        engine.playerWins = 1;
        GameEngine.mode = 9;
        Phone.press(Phone.FIRE);
        assertTrue(GameEngine.mode == 46 || GameEngine.mode == 8 || GameEngine.mode == 4);
        assertEquals(1, engine.playerWins);
        Phone.answerPhoneTurns();

        // phoneWins reaching winsNeeded ends the match in mode 7 with pendingAnswer set;
        // confirming to play again sets both win counts back to 0.
        engine.phoneWins = 3;
        GameEngine.mode = 9;
        Phone.press(Phone.FIRE);
        assertEquals(7, GameEngine.mode);
        assertTrue(GameEngine.pendingAnswer);
        Phone.confirm(true);
        assertEquals(0, engine.playerWins + engine.phoneWins);
    }
}
