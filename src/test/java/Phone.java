import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;
import org.microemu.log.LoggerAppender;
import org.microemu.log.LoggingEvent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

// Runs GameMidlet on MicroEmulator's headless phone in the test's JVM and plays it by its keys
public class Phone
{
    /**
     * Negative codes are the emulated device's arrow, fire and soft keys. KEY_0 is 48, the
     * character code of '0', as MIDP numbers its keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_0 = 48;

    // What the phone logged or printed as errors: exceptions in the game's paint and key handling
    private static final StringBuffer errors = new StringBuffer();
    /**
     * Holds everything written to System.err. Only text containing "Exception" counts as a
     * failure.
     */
    private static final StringBuffer printed = new StringBuffer();
    // Every phase the game went through, in order, and every mode of the game screen (phase 15)
    public static final Vector phases = new Vector();
    /**
     * Vectors, because the recorder thread adds to them while the test reads them.
     */
    public static final Vector modes = new Vector();

    public interface Condition
    {
        boolean holds();
    }

    public static GameEngine engine()
    {
        // Both read static fields, so they are set only once the game has built its engine and
        // canvas.
        return BoardCanvas.engine;
    }

    public static BoardCanvas canvas()
    {
        return GameEngine.canvas;
    }

    // Starts the game and answers the sound question as a player does
    public static void start(boolean sound)
    {
        launch();
        answerSoundQuestion(sound);
    }

    public static void launch()
    {
        Logger.addAppender(new LoggerAppender()
        {
            public void append(LoggingEvent event)
            {
                // Only ERROR and above are kept; lower levels pass.
                if(event.getLevel() >= LoggingEvent.ERROR)
                    errors.append(event.getMessage()).append(' ').append(event.getThrowable()).append('\n');
            }
        });
        // The real stream is kept so output still reaches the console while it is copied.
        final PrintStream console = System.err;
        System.setErr(new PrintStream(new OutputStream()
        {
            public void write(int b)
            {
                console.write(b);
                // One char per byte, which is enough to find ASCII text such as "Exception".
                printed.append((char) b);
            }
        }, true));
        // Polls every millisecond, so a phase or mode that lasts less than one poll can go
        // unrecorded.
        Thread recorder = new Thread()
        {
            public void run()
            {
                int last = -1;
                int lastMode = -1;
                while(true)
                {
                    // Starting at -1 makes the first phase always recorded. A phase is recorded
                    // again each time it returns.
                    if(GameEngine.phase != last)
                        phases.addElement(Integer.valueOf(last = GameEngine.phase));
                    // lastMode is not reset on leaving phase 15, so coming back in the same mode
                    // adds no entry.
                    if(last == 15 && GameEngine.mode != lastMode)
                        modes.addElement(Integer.valueOf(lastMode = GameEngine.mode));
                    pause(1);
                }
            }
        };
        // A daemon thread, so its endless loop does not keep the JVM alive.
        recorder.setDaemon(true);
        recorder.start();
        // The system class loader loads the game in the test's own loader, so the test reads the
        // same static fields. Record stores live in memory.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "--device", "org/microemu/device/large/device.xml", "GameMidlet"});
    }

    // Starts the game with the record that winning all three matches stores
    public static void startWithAllMatchesWon()
    {
        launch();
        // The record is written while the logo shows, before the game reaches its menu.
        waitFor("the logo", () -> GameEngine.phase == 1);
        GameEngine.solvedFlags = new boolean[] {true, true, true};
        GameEngine.saveProgress();
        answerSoundQuestion(false);
    }

    public static void answerSoundQuestion(boolean sound)
    {
        waitFor("the sound question", () -> GameEngine.phase == 3);
        // the question shows while the last assets load, and keys pressed meanwhile are dropped
        pause(3200);
        // Yes is the first choice, so one DOWN selects No.
        if(!sound)
            press(DOWN);
        press(FIRE);
        waitFor("the title", () -> GameEngine.phase == 26);
        press(FIRE);
        waitFor("the main menu", () -> GameEngine.phase == 4);
    }

    // Main menu: Play, Match, normal or advanced, then 1, 3 or 5 wins (entry 0, 1 or 2)
    public static void startMatch(boolean advanced, int winsEntry)
    {
        // FIRE on Play, DOWN to Match, then FIRE. winsEntry counts DOWN presses from the first
        // entry.
        press(FIRE, DOWN, FIRE);
        if(advanced)
            press(DOWN);
        press(FIRE);
        for(int i = 0; i < winsEntry; i++)
            press(DOWN);
        press(FIRE);
        waitFor("the board", () -> GameEngine.phase == 15 && GameEngine.mode == 46);
    }

    public static void press(int... keyCodes)
    {
        for(int keyCode : keyCodes)
        {
            DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            display.keyPressed(keyCode);
            display.keyReleased(keyCode);
            // the game reads one pending key a frame
            long delivered = System.currentTimeMillis() + 300;
            while(BoardCanvas.pendingKey == -1 && System.currentTimeMillis() < delivered)
                pause(1);
            long end = System.currentTimeMillis() + 1500;
            while(BoardCanvas.pendingKey != -1 && System.currentTimeMillis() < end)
                pause(2);
            pause(90);
        }
    }

    // Moves the board cursor onto the face of the character
    public static void moveTo(int character)
    {
        Card[] cards = engine().cards;
        int target = 0;
        // cards is in board order and index is the character, so a character not on the board runs
        // off the array.
        while(cards[target].index != character)
            target++;

        // Six faces a row: target 14 is row 2, column 2. Rows are matched first, so LEFT and RIGHT
        // then stay within the row.
        while(engine().cardIndex / 6 < target / 6)
            press(DOWN);
        while(engine().cardIndex / 6 > target / 6)
            press(UP);
        while(engine().cardIndex < target)
            press(RIGHT);
        while(engine().cardIndex > target)
            press(LEFT);
        assertEquals(target, engine().cardIndex);
    }

    // The player's turn: the menu, a category and a question in it; leaves the answer showing
    public static void ask(int group, int question)
    {
        // LEFT_SOFT opens the menu and fire takes its first entry. group and question count DOWN
        // presses from zero.
        press(LEFT_SOFT, FIRE);
        for(int i = 0; i < group; i++)
            press(DOWN);
        press(FIRE);
        for(int i = 0; i < question; i++)
            press(DOWN);
        press(FIRE);
        waitFor("the answer", () -> GameEngine.mode == 5);
    }

    // The player's turn: names the character and confirms; leaves the answer showing
    public static void guess(int character)
    {
        press(LEFT_SOFT, DOWN, FIRE);
        waitFor("the guess question", () -> GameEngine.mode == 7);
        press(RIGHT, FIRE);
        waitFor("the guess", () -> GameEngine.mode == 1 && GameEngine.guessing);
        moveTo(character);
        press(LEFT_SOFT);
        waitFor("the confirmation", () -> GameEngine.mode == 7);
        press(RIGHT, FIRE);
        waitFor("the answer", () -> GameEngine.mode == 5);
    }

    // Yes or no on the confirmation dialog that shows (left/right choose, fire confirms)
    public static void confirm(boolean yes)
    {
        // One RIGHT switches the choice, which holds only while there are two choices.
        if(GameEngine.yesSelected != yes)
            press(RIGHT);
        press(FIRE);
    }

    // Answers the phone truly until it is the player's turn or the round has ended
    public static void answerPhoneTurns()
    {
        while(true)
        {
            // Stops on the phone's question, the player's asking turn, a fresh board (mode 46) or
            // the round's end.
            waitFor("a turn", () -> GameEngine.mode == 8 && GameEngine.awaitingAnswer || GameEngine.mode == 1 && GameEngine.asking || GameEngine.mode == 46 || GameEngine.mode == 6);
            if(GameEngine.mode != 8)
                break;
            answer(truth());
            // Waiting for mode 8 to end keeps the same question from being answered twice.
            waitFor("the phone's flips", () -> GameEngine.mode != 8);
        }
        if(GameEngine.mode == 46)
            press(LEFT);
    }

    // Names the phone's character on the player's turn, unless the phone wins the round first
    public static void winRound()
    {
        answerPhoneTurns();
        if(GameEngine.mode == 6)
            return;
        guess(engine().suspectCard.index);
        // Fire passes the answer on to the round's end.
        press(FIRE);
        waitFor("the round's end", () -> GameEngine.mode == 6);
    }

    // Names wrong faces until the phone has won the round
    public static void loseRound()
    {
        while(true)
        {
            answerPhoneTurns();
            if(GameEngine.mode == 6)
                return;
            guess((engine().suspectCard.index + 1) % 24);
            // Fire passes the answer, then LEFT_SOFT and Yes end the turn, as in MatchTest.
            press(FIRE, LEFT_SOFT);
            confirm(true);
        }
    }

    // What the phone's question or named character truly gets for the player's character
    public static boolean truth()
    {
        GameEngine engine = engine();
        // In hard mode the player also holds extraCardA, so a naming is right if it hits either
        // character.
        if(GameEngine.phoneGuessing)
            return engine.answerCard.index == GameEngine.phoneGuess || GameEngine.hardMode && engine.extraCardA.index == GameEngine.phoneGuess;

        boolean truth = engine.cards[engine.answerCard.index].flags[GameEngine.guessRow][GameEngine.guessCol - 1];
        // A question gets yes if either character has the feature.
        if(GameEngine.hardMode)
            truth |= engine.cards[engine.extraCardA.index].flags[GameEngine.guessRow][GameEngine.guessCol - 1];
        return truth;
    }

    // The phone's question is showing: answers it (left/right choose, fire confirms)
    public static void answer(boolean yes)
    {
        if(BoardCanvas.playerSaysYes != yes)
            press(RIGHT);
        press(FIRE);
    }

    public static void waitFor(String what, Condition condition)
    {
        // Allows thirty seconds. On failure the message shows the phase, the mode and the logged
        // errors.
        long end = System.currentTimeMillis() + 30000;
        while(!condition.holds())
        {
            if(System.currentTimeMillis() > end)
                fail("no " + what + " (phase " + GameEngine.phase + ", mode " + GameEngine.mode + ")\n" + errors);
            pause(10);
        }
        // Checked after every wait, so an exception fails the test near the step that caused it.
        checkErrors();
    }

    public static void checkErrors()
    {
        if(printed.indexOf("Exception") >= 0)
            errors.append(printed);
        // errors is never cleared, so once it is set every later check fails.
        if(errors.length() > 0)
            fail(errors.toString());
    }

    public static void pause(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
            // Rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
