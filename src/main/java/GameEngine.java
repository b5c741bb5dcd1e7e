/*
 * Runs the game on a single worker thread as a fixed-rate loop. Each frame it advances a two-level
 * state machine, keeps the background music in step and repaints the BoardCanvas. The outer level,
 * phase, covers asset loading, the splash, the menus, the prompts and shutdown. While phase is 15,
 * the inner level, mode, drives a match between the player's board (cards) and the phone's board
 * (handCards), one turn at a time. State is shared through static fields, and input arrives
 * through BoardCanvas.pendingKey, which handlers take with consumeKey and which the scripted
 * tutorial modes fill themselves. Solved match lengths are kept in a short string through
 * SaveStorage.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

public class GameEngine implements Runnable
{
    /**
     * Worker created in the constructor; start launches it and it runs run until running goes
     * false.
     */
    private Thread gameThread;
    /**
     * Kept so run can call notifyDestroyed once the loop has ended.
     */
    public static GameMidlet midlet;

    /**
     * Created in the constructor and repainted every frame; the phases also ask it to load and
     * unload asset codes.
     */
    public static BoardCanvas canvas;
    /**
     * Top-level state read by advancePhase: loading (0, 1, 31), the music prompt (3), splash (26),
     * menus and prompts, the running match (15), the pause menu (16) and shutdown (12).
     */
    public static byte phase;
    /**
     * 1-based cursor in the current phase's menu; moveCursor and moveCursorSkipping wrap it, and
     * most transitions put it back to 1.
     */
    public static byte step;
    /**
     * Phase that the text page in phase 10 goes back to on key 13; it is set to 4 from the main
     * menu and to 16 from the pause menu.
     */
    public static byte returnPhase;
    /**
     * Phase that the music prompt (7) and the quit prompt (32) return to.
     */
    public static byte afterPhase;

    /**
     * Frame and stage counters for the scripted tutorial modes 47 to 50, which inject one key
     * every 12 frames.
     */
    public static byte frameCounter = 0;
    public static byte stageCounter = 0;

    /**
     * Set by the tutorial picker in phase 23 and cleared by the main menu; while true, several
     * mode transitions go to tutorial pages instead of normal play.
     */
    public static boolean inTutorial;

    /**
     * In-game state that updateScreen dispatches on each frame of phase 15.
     */
    public static byte mode;
    /**
     * Command for updateMusic: 0 stops, 1 keeps the menu or game track going, 3 and 4 switch
     * tracks, and 5 and 6 start the win or lose track. State 2, state 7 and any other value leave
     * playback untouched.
     */
    public static byte musicState;

    /**
     * Chooses menuTrack over gameTrack whenever state 1 starts or restarts playback.
     */
    public static boolean menuMusic;
    /**
     * Track player driven by updateMusic, which treats a currentTrack of -1 as nothing playing.
     */
    public static GameScreen music;

    public static byte menuTrack;
    public static byte gameTrack;

    public static byte winTrack;
    public static byte loseTrack;

    /**
     * After setPlayMode exactly one of these holds: guessing, else endingTurn, else asking.
     * handleBoard and handleConfirmDialog read them to decide what the confirm keys do.
     */
    public static boolean asking;
    public static boolean guessing;
    public static boolean endingTurn;
    /**
     * Cursor of the three-level question menu; -1 in subIndex or itemIndex means that level is
     * closed. subIndex and itemIndex also serve as the row and column the player's question reads
     * from the card flags.
     */
    public static byte menuIndex;
    public static byte subIndex;
    public static byte itemIndex;

    /**
     * Answer highlighted in the confirm dialog; enterConfirmDialog starts it at false and keys 4
     * and 6 toggle it.
     */
    public static boolean yesSelected;

    /**
     * True while the phone waits for the player's answer; key 5 in handlePhoneTurn clears it, and
     * after that the phone's cards start flipping.
     */
    public static boolean awaitingAnswer;
    /**
     * The phone's question as a flags row and a 1-based column, so the flag that answers it is
     * flags[guessRow][guessCol - 1].
     */
    public static byte guessRow;
    public static byte guessCol;
    /**
     * Position on handCards that the phone names when it guesses a card rather than asking;
     * phoneGuessing marks such a turn until finishTurn or endRound clears it.
     */
    public static byte phoneGuess;
    public static boolean phoneGuessing;

    /**
     * Digits gathered by appendDigit while the pause menu is open; it is emptied each time that
     * menu opens.
     */
    public static String typedCode;

    /**
     * Loop flag for run; phase 12 clears it, after which run ends and calls notifyDestroyed.
     */
    public static boolean running;
    public Random rng;

    /**
     * Selected position on the 24-card board, six per row, and the top-left index of the 3x3
     * window drawn around it.
     */
    public byte cardIndex;
    public byte rowOffset;

    /**
     * Player's board, whose cards the player flips with key 5 in moveCard; reshuffle permutes the
     * index values of both boards.
     */
    public Card[] cards;
    /**
     * Phone's board, flipped only by flipNextToken and counted on phoneCounter.
     */
    public Card[] handCards;
    /**
     * Player's secret, drawn from cards; isMismatch checks the player's answers against it.
     */
    public Card answerCard;

    /**
     * In hard mode each side has a second secret: extraCardA for the player and extraCardB for the
     * phone. A yes then holds if either of that side's secrets matches.
     */
    public Card extraCardA;
    /**
     * Phone's secret, drawn from handCards; evaluateGuess answers the player's questions from it.
     */
    public Card suspectCard;
    public Card extraCardB;

    /**
     * Whether the player's card is shown raised; each toggle also sets canvas.dropOffset to 80.
     */
    public static boolean cardRaised;
    /**
     * Round wins that end a match, set to 1, 3 or 5 in phases 28 and 29.
     */
    public byte winsNeeded;
    public byte phoneWins;
    public byte playerWins;
    /**
     * Winner of the last round; when the player won, the phone opens the next round.
     */
    public boolean playerWonRound;
    /**
     * Set when isMismatch corrected the player's answer; after the flips the turn then goes to
     * page 13 instead of back to the player.
     */
    public static boolean answerWasWrong;
    /**
     * Frames left before the next automatic flip; it is reset to 5, so one card flips every sixth
     * frame, about 360 ms at the 60 ms frame target.
     */
    public static byte idleTicks;
    // Answered questions encoded as row * 10 + column, negative when the answer was "no"
    public static byte[] answerLog;
    /**
     * Index of the newest answerLog entry, -1 when the log is empty, so writers pre-increment it
     * before storing.
     */
    public static byte answerCount;
    /**
     * Hard-mode memory of the first card the phone guessed and was told yes; it shapes what
     * flipNextToken does on a later yes.
     */
    public static boolean hasLastPending;
    public static byte lastPending;
    /**
     * Hard-mode memory of the player's first correct guess; only a correct guess on a different
     * card wins the round.
     */
    public static boolean hasLastTaken;
    public static byte lastTaken;

    /**
     * Tell handleConfirmDialog which question it shows: pendingHint for the guess prompt from menu
     * entry 1, pendingAnswer for the play-again prompt after a match.
     */
    public static boolean pendingHint;
    public static boolean pendingAnswer;

    /**
     * Frames spent on the splash in phase 26.
     */
    public static byte titleTicks = 0;

    public boolean ready = false;

    /**
     * Digit written first in the save string and read back by loadSave.
     */
    public static byte saveVersion = 1;
    /**
     * Two-secret variant; it changes how answers are judged, which cards flip and how the phone
     * picks its questions.
     */
    public static boolean hardMode;
    /**
     * One flag for each match length (1, 3 and 5 wins); saveProgress stores them, and all three
     * set together opens advancedOpen.
     */
    public static boolean[] solvedFlags;
    /**
     * Unlocks entry 2 in phases 23 and 24; while it is false, moveCursorSkipping jumps over that
     * entry.
     */
    public static boolean advancedOpen;

    /**
     * An interruption is swallowed, so the call can return early without any sign of it.
     */
    public static void sleep(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException e)
        {
        }
    }

    // Drops a key left pending while the game screen was hidden
    public static void resetInput()
    {
        BoardCanvas.pendingKey = -1;
    }

    /**
     * Only wires objects together; nothing runs until start. start must be called just once,
     * because a Thread cannot be started twice.
     */
    public GameEngine(GameMidlet midlet)
    {
        GameEngine.midlet = midlet;
        rng = new Random();
        canvas = new BoardCanvas(this);
        gameThread = new Thread(this);
    }

    public final void start()
    {
        // Begins at the first loading phase with the cursor on entry 1.
        phase = 0;
        step = 1;
        running = true;
        gameThread.start();
    }

    /**
     * Every frame runs the game step, the music step and a synchronous paint before the timing
     * check. Long loads inside advancePhase therefore just stretch that one frame.
     */
    public void run()
    {
        long frameStart = 0L;
        long now = 0L;

        while(running)
        {
            frameStart = System.currentTimeMillis();
            advancePhase();
            updateMusic();
            canvas.repaint();
            canvas.serviceRepaints();
            now = System.currentTimeMillis();
            long elapsed = now - frameStart;

            // Pads each frame to 60 ms: a frame that took 25 ms sleeps 35 ms more, while a frame
            // of 60 ms or longer still sleeps 5 ms before the next one.
            if(elapsed < 60L)
            {
                sleep(60 - (int)(now - frameStart));
                continue;
            }

            sleep(5);
        }

        // Reached only after phase 12 has cleared running.
        midlet.notifyDestroyed();
    }

    // Keeps the background track in step with musicState
    public static void updateMusic()
    {
        // States 3 to 6 are one-shot. Each does its work once and rewrites musicState, to 1 after
        // a track switch and to 7 after starting a jingle, so the next frame does not repeat it.
        switch(musicState)
        {
            case 0:
                if(music.currentTrack != -1)
                    music.stop(music.currentTrack);
                break;
            case 1:
                // Starts the chosen track when nothing is current, and starts it again once the
                // current one has stopped, which keeps the background looping.
                if(music.currentTrack == -1)
                {
                    music.play(menuMusic ? menuTrack : gameTrack);
                } else
                if(!music.isPlaying(music.currentTrack))
                {
                    music.play(menuMusic ? menuTrack : gameTrack);
                }
                break;
            // Switch to the menu track: the game track stops here, and state 1 starts menuTrack on
            // a following frame; case 4 does the same the other way round.
            case 3:
                musicState = 1;
                music.stop(gameTrack);
                menuMusic = true;
                break;
            case 4:
                musicState = 1;
                music.stop(menuTrack);
                menuMusic = false;
                break;
            // The win or lose track is started once; state 7 then leaves it alone until the
            // scoreboard or dialog code sets state 1 again.
            case 5:
                musicState = 7;
                music.stop(gameTrack);
                music.play(winTrack);
                break;
            case 6:
                musicState = 7;
                music.stop(gameTrack);
                music.play(loseTrack);
                break;
            default:
                break;
        }
    }

    /**
     * Called once per frame. Each case handles one phase's input or loading work and sets the next
     * phase; phases without a case do nothing.
     */
    public final void advancePhase()
    {
        switch(phase)
        {
            // First frame: loads one asset and parks the music in state 2 while loading continues.
            case 0:
                canvas.loadAssetCodes(new byte[] {99});
                phase = 1;
                musicState = 2;
                break;
            case 1:
            {
                sleep(100);
                long loadStart = System.currentTimeMillis();
                canvas.loadAssetCodes(new byte[] {19});
                canvas.unloadAssetCodes(new byte[] {});
                canvas.loadAssetCodes(new byte[] {4, 96, 97});
                long loadElapsed = System.currentTimeMillis() - loadStart;

                // Loading screens last at least 2.7 s: if the loads took 1.2 s, the code sleeps
                // another 1.5 s.
                if(loadElapsed < 2700L)
                    sleep((int)(2700L - loadElapsed));

                // Requests a collection after the loads, then pauses briefly before the next
                // loading phase.
                System.gc();
                sleep(200);
                phase = 31;
                break;
            }
            // Second loading pass: loads the menu assets and ends on phase 3 with the cursor
            // reset; it uses the same 2.7 s minimum.
            case 31:
            {
                sleep(100);
                long loadStart = System.currentTimeMillis();
                canvas.loadAssetCodes(new byte[] {14, 3, 1, 2, 9, 5, 13});
                canvas.unloadAssetCodes(new byte[] {});
                canvas.loadAssetCodes(new byte[] {98, 95});
                phase = 3;
                BoardCanvas.clearTexts();

                canvas.loadAssetCodes(new byte[] {11});
                step = 1;
                phase = 3;
                canvas.resetCursor();
                long loadElapsed = System.currentTimeMillis() - loadStart;

                if(loadElapsed < 2700L)
                    sleep((int)(2700L - loadElapsed));

                BoardCanvas.clearTexts();
                System.gc();
                sleep(200);
                // Drops any key pressed during loading so it cannot choose an entry in phase 3.
                BoardCanvas.pendingKey = -1;
                break;
            }
            // Two-entry prompt shown after loading. Entry 1 sets musicState 1 with the menu track,
            // entry 2 sets musicState 0; both go on to the splash (26).
            case 3:
                moveCursor(2);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    musicState = 1;
                    menuMusic = true;

                    if(step == 2)
                        musicState = 0;

                    step = 1;
                    phase = 26;
                }
                break;
            // Main menu with five entries; every choice first clears the tutorial and hard flags.
            // Entry 1 opens the game-type menu (6), 2 the music prompt (7) returning here, 3 and 4
            // scrolling text pages, and 5 the exit prompt (33).
            case 4:
                moveCursor(5);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    inTutorial = false;
                    hardMode = false;
                    switch(step)
                    {
                        case 1:
                            phase = 6;
                            break;

                        case 2:
                            phase = 7;
                            afterPhase = 4;
                            step = 1;
                            break;

                        case 3:
                            returnPhase = 4;
                            phase = 10;
                            canvas.scrollOffset = 0;
                            break;

                        case 4:
                            phase = 11;
                            canvas.scrollOffset = 0;
                            break;

                        case 5:
                            canvas.setTextBox(canvas.exitTexts[0]);
                            phase = 33;
                            break;
                    }
                    step = 1;
                    canvas.resetCursor();
                }
                break;
            // Game-type menu: entry 1 opens the tutorial picker (23), entry 2 the match picker
            // (24), entry 3 the main menu.
            case 6:
                moveCursor(3);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    switch(step)
                    {
                        case 1:
                            phase = 23;
                            break;

                        case 2:
                            phase = 24;
                            break;

                        case 3:
                            phase = 4;
                            break;

                        case 4:
                            phase = 4;
                            break;
                    }
                    step = 1;
                    canvas.resetCursor();
                }
                break;
            // Same music choice as phase 3, but it returns to afterPhase. When that is the pause
            // menu (16), it also calls unloadAssetCodes with an empty list.
            case 7:
                moveCursor(2);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    musicState = 1;

                    if(step == 2)
                        musicState = 0;

                    step = 1;
                    phase = afterPhase;

                    if(afterPhase == 16)
                        canvas.unloadAssetCodes(new byte[] {});

                    canvas.resetCursor();
                }
                break;
            // Scrolling text page; key 13 returns to returnPhase. Back on the main menu the cursor
            // lands on step 4; back on the pause menu it stays on step 3.
            case 10:
                moveSelection();

                if(BoardCanvas.consumeKey(13, true))
                {
                    BoardCanvas.clearTexts();
                    phase = returnPhase;
                    step = 3;

                    if(phase == 4)
                    {
                        step = 3;
                        step++;
                    }
                    canvas.resetCursor();
                }
                break;
            // Second text page, opened only from the main menu; key 13 returns there with step 5.
            case 11:
                moveSelection();

                if(BoardCanvas.consumeKey(13, true))
                {
                    BoardCanvas.clearTexts();
                    phase = 4;
                    step = 4;
                    canvas.resetCursor();
                    step++;
                }
                break;
            // Clears the loop flag; run then leaves its loop and calls notifyDestroyed.
            case 12:
                running = false;
                break;
            case 13:
            case 14:
            case 17:
            case 18:
            case 20:
            case 22:
            case 25:
            case 27:
            case 30:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            default:
                break;
            // Match in progress. Key 13 opens the pause menu with the same resets as
            // enterCodeEntry; updateScreen still runs for the current mode on that frame too.
            case 15:
                if(BoardCanvas.consumeKey(13, true))
                {
                    BoardCanvas.clearTexts();
                    phase = 16;
                    step = 1;
                    typedCode = "";
                    canvas.resetCursor();
                }
                updateScreen();
                break;
            // Pause menu with four entries; on every frame appendDigit also adds keys 1 and 3 to
            // typedCode.
            case 16:
                moveCursor(4);
                appendDigit();

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();

                    if(typedCode.compareTo("") == 0)
                    {
                        solvedFlags[0] = true;
                        solvedFlags[1] = true;
                        solvedFlags[2] = true;
                        saveProgress();
                    }

                    // Entry 1 resumes the match, 2 opens the music prompt and loads one asset, 3
                    // the help page, 4 the quit prompt (32); the last three also set redrawBoard.
                    switch(step)
                    {
                        case 1:
                            phase = 15;
                            break;

                        case 2:
                            afterPhase = 16;
                            canvas.loadAsset((byte) 95);
                            phase = 7;
                            BoardCanvas.redrawBoard = true;
                            break;

                        case 3:
                            returnPhase = 16;
                            phase = 10;
                            canvas.scrollOffset = 0;
                            BoardCanvas.redrawBoard = true;
                            break;

                        case 4:
                            canvas.setTextBox(canvas.quitTexts[0]);
                            afterPhase = 16;
                            phase = 32;
                            BoardCanvas.redrawBoard = true;
                            break;
                    }

                    step = 1;
                    canvas.resetCursor();
                }
                break;
            // Tutorial picker; entry 2 stays hidden until advancedOpen. Each tutorial loads the
            // level assets, enters phase 15 in asking mode and starts its page chain at mode 15
            // (normal) or 32 (hard). pendingKey is cleared so that a key pressed during the load
            // is dropped.
            case 23:
                moveCursorSkipping(3, 2);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    switch(step)
                    {
                        case 1:
                            buildLevelData(false);
                            phase = 15;
                            setPlayMode(false, false);
                            mode = 15;
                            canvas.scrollOffset = 0;
                            inTutorial = true;
                            BoardCanvas.pendingKey = -1;
                            break;

                        case 2:
                            hardMode = true;
                            buildLevelData(true);
                            phase = 15;
                            setPlayMode(false, false);
                            mode = 32;
                            canvas.scrollOffset = 0;
                            inTutorial = true;
                            BoardCanvas.pendingKey = -1;
                            break;

                        case 3:
                            phase = 6;
                            break;
                    }

                    step = 1;
                    canvas.resetCursor();
                }
                break;
            // Match picker: entry 1 is normal (28), entry 2 is hard (29, hidden until
            // advancedOpen), entry 3 goes back to the game-type menu.
            case 24:
                moveCursorSkipping(3, 2);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    switch(step)
                    {
                        case 1:
                            phase = 28;
                            hardMode = false;
                            break;

                        case 2:
                            phase = 29;
                            hardMode = true;
                            break;

                        case 3:
                            phase = 6;
                            break;
                    }

                    step = 1;
                    canvas.resetCursor();
                }
                break;
            case 26:
                // The timeout trips on the 25th frame (titleTicks > 24), about 1.5 s at the 60 ms
                // frame target.
                titleTicks++;

                // Splash stays until the key is pressed or the timeout runs out
                if(BoardCanvas.consumeKey(5, true) || titleTicks > 24)
                {
                    BoardCanvas.clearTexts();
                    canvas.bounceOffset = 80;
                    canvas.resetCursor();
                    phase = 4;
                }
                break;
            // Match length: entries 1, 2 and 3 set winsNeeded to 1, 3 and 5 and start the match
            // with the player's card raised (mode 46). Entry 4 goes back to the match picker and
            // clears hardMode. Both phases share this code; they differ only in the hardMode that
            // phase 24 set.
            case 28:
            case 29:
                moveCursor(4);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    if(step < 4)
                    {
                        if(step == 2)
                            winsNeeded = 3;
                        else
                        if(step == 3)
                        {
                            winsNeeded = 5;
                        } else
                        {
                            // Only step 1 reaches this branch, so winsNeeded becomes 1.
                            winsNeeded = step;
                        }
                        buildLevelData(hardMode);
                        phase = 15;
                        enterRoundStart();
                        BoardCanvas.pendingKey = -1;
                    } else
                    {
                        phase = 24;
                        hardMode = false;
                    }

                    step = 1;
                    canvas.resetCursor();
                }
                break;
            // Quit prompt from the pause menu. Entry 2 restores the music after a jingle, reloads
            // the menus and shows the main menu; its break leaves the switch before resetCursor.
            // Entry 1 returns to afterPhase.
            case 32:
                moveCursor(2);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    if(step == 2)
                    {
                        step = 1;
                        if(musicState == 7)
                            musicState = 1;
                        backToMenus();
                        phase = 4;
                        break;
                    }
                    phase = afterPhase;
                    canvas.resetCursor();
                }
                break;
            // Exit prompt: entry 2 moves to phase 12, which stops the loop; entry 1 returns to the
            // main menu.
            case 33:
                moveCursor(2);

                if(BoardCanvas.consumeKey(5, true))
                {
                    BoardCanvas.clearTexts();
                    if(step == 2)
                    {
                        phase = 12;
                    } else
                    {
                        phase = 4;
                    }
                }
                break;
        }
    }

    /**
     * Key 8 steps forward and key 2 back through 1..maxSteps, wrapping at both ends: with maxSteps
     * 4, step 4 goes to 1 and step 1 back to 4. At most one key is taken per frame, and key 8 is
     * checked first.
     */
    public static void moveCursor(int maxSteps)
    {
        if(BoardCanvas.consumeKey(8, true))
        {
            step++;

            if(step > maxSteps)
                step = 1;
        } else
        if(BoardCanvas.consumeKey(2, true))
        {
            step--;

            if(step < 1)
                step = (byte) maxSteps;
        }
    }

    /**
     * Same wrap as moveCursor, but while advancedOpen is false skipStep is passed over in both
     * directions. With 3 entries and skip 2, forward goes 1, 3, 1 and backward 1, 3, 1.
     */
    public static void moveCursorSkipping(int maxSteps, int skipStep)
    {
        if(BoardCanvas.consumeKey(8, true))
        {
            step++;

            if(step > maxSteps)
                step = 1;

            if(step == skipStep && !advancedOpen)
            {
                step++;

                if(step > maxSteps)
                    step = 1;
            }
        } else
        if(BoardCanvas.consumeKey(2, true))
        {
            step--;

            if(step < 1)
                step = (byte) maxSteps;

            if(step == skipStep && !advancedOpen)
            {
                step--;

                if(step < 1)
                    step = (byte) maxSteps;
            }
        }
    }

    /**
     * Only keys 1 and 3 add a digit, at most one per frame, and key 1 wins if both are pending.
     */
    public static void appendDigit()
    {
        if(BoardCanvas.consumeKey(1, true))
            typedCode = typedCode + "1";
        else
        if(BoardCanvas.consumeKey(3, true))
            typedCode = typedCode + "3";
    }

    /**
     * Called each frame of phase 15. Modes 1 and 51 are the board, 2 the question menu, and 3 to 9
     * the turn cycle. Most other modes are tutorial pages that scroll with moveSelection and move
     * on with key 5; the rest of this switch defines the order of those pages.
     */
    public final void updateScreen()
    {
        switch(mode)
        {
            case 1:
                handleBoard();
                break;
            case 2:
                moveMenuCursor();
                break;
            case 3:
                evaluateGuess();
                break;
            case 4:
                startPhoneTurn();
                break;
            case 5:
                handleConfirm();
                break;
            case 6:
                handleRoundEnd();
                break;
            case 7:
                handleConfirmDialog();
                break;
            case 8:
                handlePhoneTurn();
                break;
            case 9:
                handleScoreBoard();
                break;
            // Page shown when a win has just opened advancedOpen; key 5 moves on to the play-again
            // prompt.
            case 10:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    pendingAnswer = true;
                    mode = 7;
                }
                break;
            // Shown after the player's answer was corrected; key 5 clears the flag and gives the
            // phone another turn.
            case 13:
                toggleCard();

                if(BoardCanvas.consumeKey(5, true))
                    continueAfterMend();
                break;
            // Key 5 clears the wrong-answer flag and returns to asking play.
            case 14:
                if(BoardCanvas.consumeKey(5, true))
                    cancelPending();
                break;
            case 11:
            case 12:
            case 18:
            case 20:
            case 22:
            default:
                break;
            // Normal tutorial pages 15, 16 and 17 lead to the scripted board demo in mode 47.
            case 15:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 16;
                    canvas.scrollOffset = 0;
                }
                break;
            case 16:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 17;
                    canvas.scrollOffset = 0;
                }
                break;
            case 17:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 47;
                    canvas.scrollOffset = 0;
                }
                break;
            // Hard tutorial pages 32 to 36 lead to the hard tutorial board (37); leaving page 32
            // also lowers the player's card.
            case 32:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 33;
                    canvas.scrollOffset = 0;
                    canvas.dropOffset = 0;
                    cardRaised = false;
                }
                break;
            case 33:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 34;
                    canvas.scrollOffset = 0;
                }
                break;
            case 34:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 35;
                    canvas.scrollOffset = 0;
                }
                break;
            case 35:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 36;
                    canvas.scrollOffset = 0;
                }
                break;
            case 36:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 37;
                    canvas.scrollOffset = 0;
                }
                break;
            // Pages 38 and 39 end in mode 31, which opens the question menu.
            case 38:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 39;
                    canvas.scrollOffset = 0;
                }
                break;
            case 39:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 31;
                    canvas.scrollOffset = 0;
                }
                break;
            // Pages 24, 25 and 26 end with the phone taking its turn.
            case 24:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 25;
                    canvas.scrollOffset = 0;
                }
                break;
            case 25:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 26;
                    canvas.scrollOffset = 0;
                }
                break;
            // Hard tutorial reply page: key 5 computes the phone's answer exactly as evaluateGuess
            // does in hard mode, then shows it in mode 5.
            case 40:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    canvas.scrollOffset = 0;
                    if(guessing)
                    {
                        BoardCanvas.phoneSaysYes = suspectCard.index == cards[cardIndex].index || extraCardB.index == cards[cardIndex].index;
                    } else
                    {
                        BoardCanvas.phoneSaysYes = cards[suspectCard.index].flags[subIndex][itemIndex] || cards[extraCardB.index].flags[subIndex][itemIndex];
                    }
                    enterRevealMode();
                    canvas.scrollOffset = 0;
                }
                break;
            // Pages 41 to 45 close the hard tutorial and return to the main menu with the menu
            // assets reloaded.
            case 41:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 42;
                    canvas.scrollOffset = 0;
                }
                break;
            case 42:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 43;
                    canvas.scrollOffset = 0;
                }
                break;
            case 43:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 44;
                    canvas.scrollOffset = 0;
                }
                break;
            case 44:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 45;
                    canvas.scrollOffset = 0;
                }
                break;
            case 45:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    backToMenus();
                    phase = 4;
                    canvas.scrollOffset = 0;
                }
                break;
            // Normal tutorial counterpart of page 40, using only the phone's one secret.
            case 23:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    canvas.scrollOffset = 0;
                    if(guessing)
                    {
                        BoardCanvas.phoneSaysYes = suspectCard.index == cards[cardIndex].index;
                    } else
                    {
                        BoardCanvas.phoneSaysYes = cards[suspectCard.index].flags[subIndex][itemIndex];
                    }
                    enterRevealMode();
                    canvas.scrollOffset = 0;
                }
                break;
            case 26:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    announcePhoneTurn();
                    canvas.scrollOffset = 0;
                }
                break;
            // Pages 27, 29 and 30 close the normal tutorial and return to the main menu.
            case 27:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 29;
                    canvas.scrollOffset = 0;
                }
                break;
            // Tutorial step where the player flips cards; key 5 sets ending-turn play, then
            // overrides the mode to 51, which runs handleBoard like mode 1.
            case 28:
                moveSelection();
                toggleCard();

                if(BoardCanvas.consumeKey(5, true))
                {
                    setPlayMode(true, false);
                    canvas.scrollOffset = 0;
                    mode = 51;
                }
                break;
            case 29:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 30;
                    canvas.scrollOffset = 0;
                }
                break;
            case 30:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    phase = 4;
                    canvas.scrollOffset = 0;
                    backToMenus();
                }
                break;
            // Reached from page 39; it only opens the question menu.
            case 31:
                enterQuestionMenu();
                break;
            // Tutorial board with free movement; key 12 starts the scripted menu demo (48) with
            // the menu closed and its indexes reset.
            case 21:
                moveCard();

                if(BoardCanvas.consumeKey(12, true))
                {
                    mode = 48;
                    menuIndex = 0;
                    subIndex = -1;
                    itemIndex = -1;
                    canvas.resetCursor();
                    canvas.scrollOffset = 0;
                }
                break;
            // Scripted board demo: every 12 frames (about 0.7 s) it puts one key in pendingKey and
            // passes it to moveCard, in the order 8, 6, 6, 6, 8, 8, 4.
            case 47:
                frameCounter++;
                if(frameCounter > 11)
                {
                    frameCounter = 0;
                    BoardCanvas.pendingKey = -1;
                    switch(stageCounter)
                    {
                        case 0:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 1:
                            BoardCanvas.pendingKey = 6;
                            break;
                        case 2:
                            BoardCanvas.pendingKey = 6;
                            break;
                        case 3:
                            BoardCanvas.pendingKey = 6;
                            break;
                        case 4:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 5:
                            BoardCanvas.pendingKey = 8;
                            break;
                        default:
                            BoardCanvas.pendingKey = 4;
                            break;
                    }
                    stageCounter++;
                    // After stage 7 the counter jumps to -20 without a move. On the next tick it
                    // rises to -19, which resets it to 0 and switches to page 19, so the last two
                    // keys set here never reach moveCard and key 4 is still pending when page 19
                    // begins.
                    if(stageCounter > 7){
                        stageCounter = -20;
                    }
                    else if(stageCounter < 0){
                        stageCounter = 0;
                        mode = 19;
                        canvas.scrollOffset = 0;
                    } else {
                        moveCard();
                    }
                }
                break;
            // Scripted menu demo: keys 8, 8, 2, 2 and then 5 go to moveMenuCursor. The tick that
            // sets key 5 already switches to mode 49 but still passes the key on, so the selection
            // takes effect.
            case 48:
                frameCounter++;
                if(frameCounter > 11)
                {
                    frameCounter = 0;
                    BoardCanvas.pendingKey = -1;
                    switch(stageCounter)
                    {
                        case 0:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 1:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 2:
                            BoardCanvas.pendingKey = 2;
                            break;
                        case 3:
                            BoardCanvas.pendingKey = 2;
                            break;
                        case 4:
                            BoardCanvas.pendingKey = 5;
                            break;
                    }
                    stageCounter++;
                    if(BoardCanvas.pendingKey == 5){
                        stageCounter = 0;
                        mode = 49;
                    }
                    moveMenuCursor();
                }
                break;
            // Next menu level: keys 8, 8, 8 and then 5, after which mode 50 takes over.
            case 49:
                frameCounter++;
                if(frameCounter > 11)
                {
                    frameCounter = 0;
                    BoardCanvas.pendingKey = -1;
                    switch(stageCounter)
                    {
                        case 0:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 1:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 2:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 3:
                            BoardCanvas.pendingKey = 5;
                            break;
                    }
                    stageCounter++;
                    if(BoardCanvas.pendingKey == 5) {
                        stageCounter = 0;
                        mode = 50;
                    }
                    moveMenuCursor();
                }
                break;
            // Stage 2 sets no key, so only 8, 8 and then 5 reach moveMenuCursor. This mode has no
            // exit of its own; the mode change comes from the selection moveMenuCursor makes.
            case 50:
                frameCounter++;
                if(frameCounter > 11)
                {
                    frameCounter = 0;
                    BoardCanvas.pendingKey = -1;
                    switch(stageCounter)
                    {
                        case 0:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 1:
                            BoardCanvas.pendingKey = 8;
                            break;
                        case 3:
                            BoardCanvas.pendingKey = 5;
                            break;
                    }
                    stageCounter++;
                    if(BoardCanvas.pendingKey == 5)
                        stageCounter = 0;
                    moveMenuCursor();
                }
                break;
            case 51:
                handleBoard();
                break;
            // Round start with the player's card raised: any one of the listed keys lowers it and
            // begins asking play.
            case 46:
                if(BoardCanvas.consumeKey(2, true) || BoardCanvas.consumeKey(8, true) || BoardCanvas.consumeKey(4, true) || BoardCanvas.consumeKey(6, true) || BoardCanvas.consumeKey(12, true) || BoardCanvas.consumeKey(13, true) || BoardCanvas.consumeKey(5, true) || BoardCanvas.consumeKey(0, true)){
                    cardRaised = false;
                    canvas.dropOffset = 80;
                    setPlayMode(false, false);
                }
                break;
            // Hard tutorial board: the player moves and flips cards, and key 12 moves on to page
            // 38.
            case 37:
                moveCard();
                toggleCard();

                if(BoardCanvas.consumeKey(12, true))
                {
                    mode = 38;
                    canvas.scrollOffset = 0;
                }
                break;
            case 19:
                moveSelection();

                if(BoardCanvas.consumeKey(5, true))
                {
                    mode = 21;
                    canvas.scrollOffset = 0;
                }
                break;
        }
    }

    /**
     * Opens the pause menu with an empty typedCode and the cursor on entry 1; phase 15 runs the
     * same steps inline.
     */
    public static void enterCodeEntry()
    {
        BoardCanvas.clearTexts();
        phase = 16;
        step = 1;
        typedCode = "";
        canvas.resetCursor();
    }

    /**
     * Keys 2 and 8 scroll the current text page by one; no bounds are applied to scrollOffset
     * here.
     */
    public static void moveSelection()
    {
        if(BoardCanvas.consumeKey(2, true))
            canvas.scrollOffset--;
        else
        if(BoardCanvas.consumeKey(8, true))
            canvas.scrollOffset++;
    }

    /**
     * Board mode: cursor moves and card flips come first, then key 12 decides the next step from
     * the play flags. In the tutorial, asking leads to page 19 (38 in hard mode) and any other
     * state to the confirm dialog. Otherwise asking opens the question menu, and guessing or
     * ending a turn asks for confirmation.
     */
    public final void handleBoard()
    {
        moveCard();
        toggleCard();

        if(BoardCanvas.consumeKey(12, true))
        {
            if(inTutorial)
            {
                if(asking)
                {
                    if(hardMode)
                    {
                        mode = 38;
                        return;
                    }
                    mode = 19;
                    return;
                }
                enterConfirmDialog();
                return;
            }

            if(asking)
            {
                enterQuestionMenu();
                return;
            }

            if(guessing || endingTurn)
                enterConfirmDialog();
        }
    }

    /**
     * Three-level menu where the innermost open level (item, else category, else top) takes the
     * move. Each level has one slot that backs out. Selecting a question item moves to mode 3,
     * where evaluateGuess answers it.
     */
    public final void moveMenuCursor()
    {
        byte move = 0;
        byte select = 0;
        if(BoardCanvas.consumeKey(8, true))
        {
            move = 1;
            BoardCanvas.resetTextScroll();
        } else
        if(BoardCanvas.consumeKey(2, true))
        {
            move = -1;
            BoardCanvas.resetTextScroll();
        } else
        if(BoardCanvas.consumeKey(5, true))
        {
            select = 1;
            BoardCanvas.resetTextScroll();
            BoardCanvas.clearTexts();
        }
        // Items run from 0 to the length of menuTexts[subIndex] minus one, wrapping. The last item
        // closes the item level; any other item asks the question.
        if(itemIndex > -1)
        {
            itemIndex += move;
            if(itemIndex > canvas.menuTexts[subIndex].length - 1)
                itemIndex = 0;
            else
            if(itemIndex < 0)
                itemIndex = (byte) (canvas.menuTexts[subIndex].length - 1);
            if(select == 0)
                return;
            if(itemIndex != canvas.menuTexts[subIndex].length - 1)
            {
                enterGuessMode();
                return;
            }
            itemIndex = -1;
        } else
        if(subIndex > -1)
        {
            // Categories run from 0 to menuTexts.length, one past the last row, and that extra
            // slot closes back to the top level. For example, 4 rows give slots 0 to 4.
            subIndex += move;
            if(subIndex > canvas.menuTexts.length)
                subIndex = 0;
            else
            if(subIndex < 0)
                subIndex = (byte) canvas.menuTexts.length;
            if(select == 0)
                return;
            if(subIndex != canvas.menuTexts.length)
                itemIndex = 0;
            else
                subIndex = -1;
        } else
        {
            // Top entries run from 0 to optionLabels.length. The extra slot leaves the menu for
            // the board, entry 1 asks for confirmation before a card guess, and any other entry
            // opens the categories.
            menuIndex += move;
            if(menuIndex > canvas.optionLabels.length)
                menuIndex = 0;
            else
            if(menuIndex < 0)
                menuIndex = (byte) canvas.optionLabels.length;
            if(select == 0)
                return;
            if(menuIndex == canvas.optionLabels.length)
            {
                if(inTutorial)
                {
                    mode = hardMode ? (byte) 37 : (byte) 21;
                    return;
                }
                setPlayMode(false, false);
                return;
            }
            if(menuIndex == 1)
            {
                pendingHint = true;
                enterConfirmDialog();
                return;
            }
            subIndex = 0;
        }
        // Reached only when a level opened or closed; plain moves have already returned.
        canvas.resetCursor();
    }

    /**
     * Sets the phone's truthful reply to the player's question or guess and shows it in mode 5. In
     * the tutorial it first shows page 23 or 40, which compute the same reply.
     */
    public final void evaluateGuess()
    {
        if(inTutorial)
        {
            if(hardMode)
            {
                mode = 40;
                return;
            }
            mode = 23;
            return;
        }
        // In hard mode the reply is yes if either of the phone's secrets matches: the guessed
        // card's index equals one of theirs, or either secret has the asked flag.
        if(hardMode)
        {
            if(guessing)
            {
                BoardCanvas.phoneSaysYes = suspectCard.index == cards[cardIndex].index || extraCardB.index == cards[cardIndex].index;
            } else
            {
                BoardCanvas.phoneSaysYes = cards[suspectCard.index].flags[subIndex][itemIndex] || cards[extraCardB.index].flags[subIndex][itemIndex];
            }
            enterRevealMode();
            return;
        }
        // A guess compares the card under the cursor by index. A question reads
        // flags[subIndex][itemIndex] of the cards entry at the secret's index.
        if(guessing)
        {
            BoardCanvas.phoneSaysYes = suspectCard.index == cards[cardIndex].index;
        } else
        {
            BoardCanvas.phoneSaysYes = cards[suspectCard.index].flags[subIndex][itemIndex];
        }
        enterRevealMode();
    }

    /**
     * Key 5 moves on from the shown reply. A correct guess ends the round in the player's favour,
     * except that hard mode first only remembers it. A wrong guess or an answered question leads
     * to ending-turn play, or to page 28 for a tutorial question.
     */
    public final void handleConfirm()
    {
        toggleCard();

        if(BoardCanvas.consumeKey(5, true))
        {
            if(guessing)
            {
                if(BoardCanvas.phoneSaysYes)
                {
                    if(hardMode)
                    {
                        if(!hasLastTaken)
                        {
                            hasLastTaken = true;
                            lastTaken = cards[cardIndex].index;
                            setPlayMode(true, false);
                            return;
                        }

                        // In hard mode the round is won only by a second correct guess on a card
                        // other than lastTaken; guessing the same card again just returns to
                        // ending-turn play.
                        if(hasLastTaken && lastTaken == cards[cardIndex].index)
                        {
                            setPlayMode(true, false);
                            return;
                        }
                    }
                    endRound(true);
                    return;
                }
            } else
            if(inTutorial)
            {
                mode = 28;
                return;
            }

            setPlayMode(true, false);
        }
    }

    /**
     * The phone picks a question or a guess, then waits in mode 8 for the player's answer, which
     * starts at no.
     */
    public final void startPhoneTurn()
    {
        toggleCard();
        // Clears pendingKey so a key left from the previous screen is not taken as the answer.
        BoardCanvas.pendingKey = -1;
        choosePhoneQuestion();
        enterPhoneTurn(true);
    }

    /**
     * Works in two stages. While awaitingAnswer, keys 2 and 8 raise or lower the card, 4 and 6
     * switch the answer, and 5 confirms it. Afterwards the phone flips one card every sixth frame
     * until flipNextToken finds nothing more, then hands the turn on.
     */
    public final void handlePhoneTurn()
    {
        if(awaitingAnswer)
        {
            toggleCard();
            if(BoardCanvas.consumeKey(2, true) || BoardCanvas.consumeKey(8, true))
            {
                cardRaised = !cardRaised;
                canvas.dropOffset = 80;
            } else
            if(BoardCanvas.consumeKey(4, true) || BoardCanvas.consumeKey(6, true))
            {
                BoardCanvas.playerSaysYes = !BoardCanvas.playerSaysYes;
            } else
            if(BoardCanvas.consumeKey(5, true))
            {
                awaitingAnswer = false;

                if(cardRaised)
                {
                    cardRaised = false;
                    canvas.dropOffset = 80;
                }

                // A wrong answer is turned into the true one before any flips, so the phone's
                // board always follows the real secret; answerWasWrong sends the turn to page 13
                // afterwards.
                if(isMismatch())
                {
                    BoardCanvas.playerSaysYes = !BoardCanvas.playerSaysYes;
                    answerWasWrong = true;
                }

                // Hard mode logs each answered question, though not guesses, after correction: row
                // 3, column 4 answered no is stored as -34. markImpliedSymbols may then add
                // derived no entries.
                if(hardMode && !phoneGuessing)
                {
                    byte encoded = (byte) (guessRow * 10 + guessCol);
                    if(!BoardCanvas.playerSaysYes)
                        encoded = (byte) -encoded;

                    answerLog[++answerCount] = encoded;
                    markImpliedSymbols();
                }
            }
        } else
        {
            // Throttles flipping: after each attempt idleTicks is 5, so five idle frames pass
            // before the next attempt.
            if(idleTicks > 0)
            {
                idleTicks--;
                return;
            }

            idleTicks = 5;

            if(!flipNextToken())
            {
                // Once nothing is left to flip, it pauses a second and clears input before moving
                // on. The tutorial goes to page 27, a corrected answer to page 13, and anything
                // else to the player's asking turn.
                sleep(1000);
                BoardCanvas.pendingKey = -1;
                if(inTutorial)
                {
                    mode = 27;
                    answerWasWrong = false;
                    if(cardRaised)
                        canvas.dropOffset = 80;

                    cardRaised = false;
                    return;
                }
                if(answerWasWrong)
                {
                    mode = 13;

                    if(cardRaised)
                    {
                        cardRaised = false;
                        canvas.dropOffset = 80;
                    }
                } else
                {
                    finishTurn();
                }
            }

            // When the phone was guessing and its last marked card has just flipped, the phone
            // wins the round. finishTurn clears phoneGuessing, so this cannot fire on the frame
            // the turn is handed back.
            if(countFaceUp(handCards) == 0 && phoneGuessing)
                endRound(false);
        }
    }

    /**
     * Round result screen: key 5 moves on to the scoreboard.
     */
    public static void handleRoundEnd()
    {
        if(BoardCanvas.consumeKey(5, true))
            mode = 9;
    }

    /**
     * Key 5 accepts the highlighted answer, and keys 4 and 6 switch it. The flags are tested in a
     * fixed order (pendingAnswer, then pendingHint, then the play flags), so a play-again prompt
     * is never handled as a guess or turn prompt.
     */
    public final void handleConfirmDialog()
    {
        if(BoardCanvas.consumeKey(5, true))
        {
            if(yesSelected)
            {
                // Play again: scores restart, the boards are reshuffled, and the phone opens if
                // the player won the last round.
                if(pendingAnswer)
                {
                    pendingAnswer = false;
                    phoneWins = 0;
                    playerWins = 0;
                    if(musicState == 7)
                        musicState = 1;
                    reshuffle();
                    if(playerWonRound)
                    {
                        announcePhoneTurn();
                        return;
                    }
                    enterRoundStart();
                    return;
                }

                if(pendingHint)
                {
                    setPlayMode(false, true);
                    pendingHint = false;
                    return;
                }

                // Yes while guessing evaluates the selected card. Yes after ending a turn passes
                // play to the phone, or in the tutorial goes to page 24 or 41.
                if(guessing)
                {
                    enterGuessMode();
                    return;
                }

                if(inTutorial)
                    if(hardMode)
                    {
                        mode = 41;
                        return;
                    } else
                    {
                        mode = 24;
                        return;
                    }

                announcePhoneTurn();
                return;
            }

            // No to play again returns to the main menu and restores the background music if a
            // jingle was playing.
            if(pendingAnswer)
            {
                pendingAnswer = false;
                phase = 4;
                if(musicState == 7)
                    musicState = 1;
                backToMenus();
                return;
            }

            // No to the guess prompt reopens the question menu at its top level.
            if(pendingHint)
            {
                pendingHint = false;

                enterQuestionMenu();

                mode = 2;

                return;
            }

            // Any other no restores the play mode the dialog was opened from.
            setPlayMode(endingTurn, guessing);
            return;
        }

        if(BoardCanvas.consumeKey(4, true) || BoardCanvas.consumeKey(6, true))
            yesSelected = !yesSelected;
    }

    /**
     * Key 5 either ends the match with the play-again prompt, when one side has winsNeeded wins,
     * or deals the next round. A player win records the flag for that match length and saves it at
     * once.
     */
    public final void handleScoreBoard()
    {
        if(BoardCanvas.consumeKey(5, true))
        {
            if(playerWins == winsNeeded)
            {
                pendingAnswer = true;
                mode = 7;

                if(winsNeeded == 1)
                {
                    solvedFlags[0] = true;
                    saveProgress();
                } else
                if(winsNeeded == 3)
                {
                    solvedFlags[1] = true;
                    saveProgress();
                } else
                if(winsNeeded == 5)
                {
                    solvedFlags[2] = true;
                    saveProgress();
                }

                // If this save completed all three flags, the unlock page (mode 10) is shown
                // before the prompt.
                if(!advancedOpen)
                {
                    updateAllSolved();
                    if(advancedOpen)
                        mode = 10;
                }
                return;
            }

            if(phoneWins == winsNeeded)
            {
                pendingAnswer = true;
                mode = 7;
                return;
            }

            // Next round: the phone opens if the player took the last one; otherwise the player
            // opens with the card raised. Music returns to state 1 if a jingle was playing.
            if(playerWonRound)
            {
                reshuffle();
                announcePhoneTurn();
                if(musicState == 7)
                    musicState = 1;
            } else
            {
                reshuffle();
                enterRoundStart();
                if(musicState == 7)
                    musicState = 1;
            }
        }
    }

    /**
     * Moves the cursor over the 24 cards, six per row, and keeps it inside the 3x3 window by
     * shifting rowOffset and setting a slide offset on the canvas. Key 5 flips the selected card
     * and counts it up or down on playerCounter.
     */
    public final void moveCard()
    {
        if(BoardCanvas.consumeKey(2, true))
        {
            // A move above the first row is undone: from index 3, 3 - 6 = -3, so 6 is added back
            // and the cursor stays on 3.
            cardIndex -= 6;
            if(cardIndex < 0)
                cardIndex += 6;
            if(!isInView())
            {
                rowOffset -= 6;
                canvas.slideY = -80;
            }
        } else
        if(BoardCanvas.consumeKey(8, true))
        {
            // Same guard below the last row: index 21 + 6 = 27 is over 23, so it returns to 21.
            cardIndex += 6;
            if(cardIndex > 23)
                cardIndex -= 6;
            if(!isInView())
            {
                rowOffset += 6;
                canvas.slideY = 80;
            }
        } else
        if(BoardCanvas.consumeKey(4, true))
        {
            // At column 0 the cursor does not move left, so it stays in view.
            if(cardIndex % 6 != 0)
                cardIndex--;
            if(!isInView())
            {
                rowOffset--;
                canvas.slideX = -80;
            }
        } else
        if(BoardCanvas.consumeKey(6, true))
        {
            // Steps right, then undoes the step if it wrapped into the next row: 5 + 1 = 6 is a
            // multiple of 6, so it returns to 5.
            cardIndex++;
            if(cardIndex % 6 == 0)
                cardIndex--;
            if(!isInView())
            {
                // Example: at index 2 with rowOffset 0, the window covers 0-2, 6-8 and 12-14.
                // Moving to 3 leaves it, so rowOffset becomes 1 and slideX 80.
                rowOffset++;
                canvas.slideX = 80;
            }
        } else
        if(BoardCanvas.consumeKey(5, true))
        {
            cards[cardIndex].marked = !cards[cardIndex].marked;
            if(cards[cardIndex].marked)
                BoardCanvas.incrementDigits(canvas.playerCounter);
            else
                BoardCanvas.decrementDigits(canvas.playerCounter);
        }
    }

    /**
     * Key 0 raises or lowers the player's card in every mode that calls this.
     */
    public static void toggleCard()
    {
        if(BoardCanvas.consumeKey(0, true))
        {
            cardRaised = !cardRaised;
            canvas.dropOffset = 80;
        }
    }

    // Whether the selected card lies inside the visible 3x3 window of the 6-wide board
    public final boolean isInView()
    {
        // Checks the nine indexes rowOffset + inner + 6 * outer, that is, three consecutive
        // positions in each of three rows.
        for(int outer = 0; outer < 3; outer++)
            for(int inner = 0; inner < 3; inner++)
                if(cardIndex == rowOffset + inner + outer * 6)
                    return true;

        return false;
    }

    /**
     * True only when all three match lengths have been won; loadSave and handleScoreBoard refresh
     * it.
     */
    public static void updateAllSolved()
    {
        advancedOpen = solvedFlags[0] && solvedFlags[1] && solvedFlags[2];
    }

    /**
     * Opens the question menu at its top level with both inner levels closed and the cursor reset.
     */
    public static void enterQuestionMenu()
    {
        mode = 2;
        menuIndex = 0;
        subIndex = -1;
        itemIndex = -1;
        canvas.resetCursor();
    }

    /**
     * Board play of one of three kinds: guessing, ending a turn, or asking when neither of those
     * is set.
     */
    public static void setPlayMode(boolean endingTurn, boolean guessing)
    {
        mode = 1;
        GameEngine.guessing = guessing;
        GameEngine.endingTurn = endingTurn;
        asking = !endingTurn && !guessing;
    }

    /**
     * Round start: the player's card is shown raised until a key is pressed in mode 46.
     */
    public static void enterRoundStart()
    {
        mode = 46;
        cardRaised = true;
    }

    public static void enterConfirmDialog()
    {
        mode = 7;
        yesSelected = false;
    }

    public static void enterGuessMode()
    {
        mode = 3;
    }

    public static void enterRevealMode()
    {
        mode = 5;
    }

    /**
     * The phone's turn begins in mode 4. The card is raised, and dropOffset set, only if the card
     * was down.
     */
    public static void announcePhoneTurn()
    {
        mode = 4;
        if(!cardRaised)
        {
            cardRaised = true;
            canvas.dropOffset = 80;
        }
    }

    /**
     * Clears the wrong-answer flag and returns to asking play.
     */
    public final void cancelPending()
    {
        answerWasWrong = false;
        setPlayMode(false, false);
    }

    /**
     * Clears the wrong-answer flag and gives the phone another turn.
     */
    public final void continueAfterMend()
    {
        answerWasWrong = false;
        announcePhoneTurn();
    }

    /**
     * When active is true the phone waits for an answer; the answer always starts at no.
     */
    public static void enterPhoneTurn(boolean active)
    {
        mode = 8;
        awaitingAnswer = active;
        BoardCanvas.playerSaysYes = false;
    }

    /**
     * Hands the board back to the player in asking mode, lowers the card if raised and ends any
     * phone guess.
     */
    public final void finishTurn()
    {
        setPlayMode(false, false);

        if(cardRaised)
        {
            cardRaised = false;
            canvas.dropOffset = 80;
        }

        phoneGuessing = false;
    }

    /**
     * Counts the round for the winner and shows the result screen. The win or lose jingle starts
     * only if background music is playing (state 1), so state 0 stays silent.
     */
    public final void endRound(boolean playerWon)
    {
        playerWonRound = playerWon;
        if(playerWon)
        {
            playerWins++;
            if(musicState == 1)
                musicState = 5;
        } else
        {
            phoneWins++;
            if(musicState == 1)
                musicState = 6;
        }
        mode = 6;
        phoneGuessing = false;
    }

    /**
     * Flips at most one phone card per call and reports whether it did; handlePhoneTurn keeps
     * calling it until it returns false. Each flip lowers phoneCounter and stamps that position in
     * cardFlipTimes.
     */
    public final boolean flipNextToken()
    {
        if(hardMode)
        {
            // Hard-mode guess: a no flips the guessed card. The first yes records the card in
            // lastPending and flips it. A yes on a later, different card flips every marked card,
            // one per call.
            if(phoneGuessing)
            {
                if(BoardCanvas.playerSaysYes)
                {
                    if(!hasLastPending)
                    {
                        hasLastPending = true;
                        lastPending = phoneGuess;
                    } else
                    if(hasLastPending && lastPending != phoneGuess)
                    {
                        for(int i = 0; i < handCards.length; i++)
                        {
                            if(handCards[i].marked)
                            {
                                handCards[i].marked = false;
                                BoardCanvas.decrementDigits(canvas.phoneCounter);
                                BoardCanvas.cardFlipTimes[i] = System.currentTimeMillis();
                                return true;
                            }
                        }
                    }

                    if(handCards[phoneGuess].marked)
                    {
                        handCards[phoneGuess].marked = false;
                        BoardCanvas.decrementDigits(canvas.phoneCounter);
                        BoardCanvas.cardFlipTimes[phoneGuess] = System.currentTimeMillis();
                        return true;
                    }
                } else
                if(handCards[phoneGuess].marked)
                {
                    handCards[phoneGuess].marked = false;
                    BoardCanvas.decrementDigits(canvas.phoneCounter);
                    BoardCanvas.cardFlipTimes[phoneGuess] = System.currentTimeMillis();
                    return true;
                }

                return false;
            }

            // Hard-mode questions act only on negative log entries, which are the no answers plus
            // the entries addSymbol adds. For -34, the row is 3 and the column index is 34 - 30 -
            // 1 = 3; the first marked card with that flag set is flipped.
            for(int i = 0; i <= answerCount; i++)
            {
                if(answerLog[i] < 0)
                {
                    byte row = (byte) Math.abs(answerLog[i] / 10);
                    for(int j = 0; j < handCards.length; j++)
                    {
                        if(handCards[j].marked && handCards[j].flags[row][Math.abs(answerLog[i]) - row * 10 - 1])
                        {
                            handCards[j].marked = false;
                            BoardCanvas.decrementDigits(canvas.phoneCounter);
                            BoardCanvas.cardFlipTimes[j] = System.currentTimeMillis();
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        // Normal guess: a yes flips every marked card, one per call, which ends the round once
        // none remain; a no flips only the guessed card.
        if(phoneGuessing)
        {
            if(BoardCanvas.playerSaysYes)
            {
                for(int i = 0; i < handCards.length; i++)
                {
                    if(handCards[i].marked)
                    {
                        handCards[i].marked = false;
                        BoardCanvas.decrementDigits(canvas.phoneCounter);
                        BoardCanvas.cardFlipTimes[i] = System.currentTimeMillis();
                        return true;
                    }
                }
            } else
            if(handCards[phoneGuess].marked)
            {
                handCards[phoneGuess].marked = false;
                BoardCanvas.decrementDigits(canvas.phoneCounter);
                BoardCanvas.cardFlipTimes[phoneGuess] = System.currentTimeMillis();
                return true;
            }

            return false;
        }

        // Normal question: flips the first marked card, in shuffled order, whose flag disagrees
        // with the answer. The lookup handCards[handCards[i].index] reaches each position once as
        // long as the index values form a permutation, which reshuffle's swaps keep.
        for(int i = 0; i < handCards.length; i++)
        {
            if(handCards[handCards[i].index].marked && handCards[handCards[i].index].flags[guessRow][guessCol - 1] != BoardCanvas.playerSaysYes)
            {
                handCards[handCards[i].index].marked = false;
                BoardCanvas.decrementDigits(canvas.phoneCounter);
                BoardCanvas.cardFlipTimes[handCards[i].index] = System.currentTimeMillis();
                return true;
            }
        }

        return false;
    }

    /**
     * Counts cards whose marked flag is still set; an empty array gives 0.
     */
    public static int countFaceUp(Card[] board)
    {
        int total = 0;
        for(int i = 0; i < board.length; i++)
            if(board[i].marked)
                total++;

        return total;
    }

    /**
     * Asks a random question while both boards still have enough marked cards; otherwise it
     * guesses. Columns are drawn from 1 to the row's menuTexts length minus one, so the row's
     * final item is never asked: with 5 items the column is 1 to 4.
     */
    public final void choosePhoneQuestion()
    {
        if(hardMode)
        {
            // Hard thresholds are 4 marked cards on each board plus a free slot in the log. The
            // loop redraws until isUselessQuestion accepts the pair.
            if(countFaceUp(cards) >= 4 && countFaceUp(handCards) >= 4 && answerCount < answerLog.length - 1)
            {
                do
                {
                    guessRow = (byte) Math.abs(rng.nextInt() % canvas.menuTexts.length);
                    guessCol = (byte) (Math.abs(rng.nextInt() % (canvas.menuTexts[guessRow].length - 1)) + 1);
                }
                while(isUselessQuestion());

                return;
            }

            // Guesses the first still-marked card in the shuffled order and marks the turn as a
            // guess.
            for(int i = 0; i < handCards.length; i++)
            {
                if(handCards[handCards[i].index].marked)
                {
                    phoneGuess = handCards[i].index;
                    break;
                }
            }

            phoneGuessing = true;
            return;
        }

        // Normal thresholds are at least 3 marked cards on the player's board and 2 on the
        // phone's.
        if(countFaceUp(cards) >= 3 && countFaceUp(handCards) >= 2)
        {
            do
            {
                guessRow = (byte) Math.abs(rng.nextInt() % canvas.menuTexts.length);
                guessCol = (byte) (Math.abs(rng.nextInt() % (canvas.menuTexts[guessRow].length - 1)) + 1);
            }
            while(isUselessQuestion());

            return;
        }

        for(int i = 0; i < handCards.length; i++)
        {
            if(handCards[handCards[i].index].marked)
            {
                phoneGuess = handCards[i].index;
                break;
            }
        }

        phoneGuessing = true;
    }

    /**
     * Hard mode rejects any row and column already logged, in either sign. Normal mode rejects a
     * question whose answer is the same for all the phone's marked cards: with 5 marked and 2
     * matching it is kept, with 0 or 5 matching it is redrawn.
     */
    public final boolean isUselessQuestion()
    {
        int unmarked;
        int matched;

        if(hardMode)
        {
            for(int i = 0; i <= answerCount; i++)
            {
                int row;
                // Log entries keep the 1-based column, so 34 or -34 match guessRow 3 with guessCol
                // 4.
                if((row = Math.abs(answerLog[i] / 10)) == guessRow && Math.abs(answerLog[i]) - row * 10 == guessCol)
                    return true;
            }

            return false;
        }

        unmarked = 0;
        matched = 0;

        for(int i = 0; i < handCards.length; i++)
        {
            if(handCards[handCards[i].index].marked)
            {
                unmarked++;
                if(handCards[handCards[i].index].flags[guessRow][guessCol - 1])
                    matched++;
            }
        }

        if(unmarked == matched || matched == 0)
            return true;

        return false;
    }

    /**
     * Looks for two yes answers in the same row. For some rows it then logs the rest of that row
     * as implied no answers, which flipNextToken acts on.
     */
    public final void markImpliedSymbols()
    {
        for(int i = 0; i <= answerCount; i++)
        {
            byte value;
            // Every negative entry is skipped here, so only yes answers are examined. Positive
            // entries go on when they are 31 to 59 or 81 to 90, except the values listed.
            if(((value = answerLog[i]) <= 30 || value >= 60) && value <= 80 || value > 90 || value == 37 || value == 38 || value == 41 || value == 51 || value == 81 || value == 82)
                continue;

            byte row = (byte) (value / 10);
            // Any later entry with the same tens digit triggers markRelated; negative entries give
            // a negative or zero quotient and never match. For example, yes to 33 and then to 35
            // calls markRelated(3).
            for(int j = i + 1; j <= answerCount; j++)
            {
                byte other = answerLog[j];
                if(other / 10 == row && other != 37 && other != 38 && other != 41 && other != 51 && other != 81 && other != 82)
                    markRelated(row);
            }
        }
    }

    /**
     * Adds columns min..max of rows 3, 4, 5, 8 and 9 as negative entries; any other row keeps min
     * at 0 and adds nothing. Continuing the example, row 3 adds -31, -32, -34 and -36, because 33
     * and 35 are already logged.
     */
    public final void markRelated(int row)
    {
        int min = 0;
        int max = 0;
        int base = row * 10;

        switch(row)
        {
            case 3:
                min = 1;
                max = 6;
                break;

            case 4:
                min = 2;
                max = 6;
                break;

            case 5:
                min = 2;
                max = 6;
                break;

            case 8:
                min = 3;
                max = 7;
                break;

            case 9:
                min = 1;
                max = 3;
                break;
        }

        if(min > 0)
            for(int i = min; i <= max; i++)
                addSymbol(base + i);
    }

    /**
     * A value already logged in either sign is skipped; otherwise it is appended as a no answer.
     */
    public static void addSymbol(int value)
    {
        for(int i = 0; i <= answerCount; i++)
            if(answerLog[i] == value || answerLog[i] == -value)
                return;

        answerLog[++answerCount] = (byte) -value;
    }

    /**
     * Compares the player's answer with the truth about the player's secret, and in hard mode
     * extraCardA as well. For a guess the truth is whether the guessed index equals a secret's
     * index; for a question, whether a secret's flag at [guessRow][guessCol - 1] is set.
     */
    public final boolean isMismatch()
    {
        if(hardMode)
        {
            if(phoneGuessing)
            {
                if((answerCard.index == phoneGuess || extraCardA.index == phoneGuess) != BoardCanvas.playerSaysYes)
                    return true;

                return false;
            }

            if((cards[answerCard.index].flags[guessRow][guessCol - 1] || cards[extraCardA.index].flags[guessRow][guessCol - 1]) != BoardCanvas.playerSaysYes)
                return true;

            return false;
        }

        if(phoneGuessing)
        {
            if(BoardCanvas.playerSaysYes)
            {
                if(answerCard.index != phoneGuess)
                    return true;

                return false;
            }

            if(answerCard.index == phoneGuess)
                return true;

            return false;
        }

        if(cards[answerCard.index].flags[guessRow][guessCol - 1] != BoardCanvas.playerSaysYes)
            return true;

        return false;
    }

    /**
     * Creates both 24-card boards with index values 0 to 23 in order, zeroes the score and deals
     * the first round. reshuffle needs both arrays to exist first.
     */
    public final void initBoards()
    {
        phoneWins = 0;
        playerWins = 0;
        cards = new Card[24];
        for(int i = 0; i < cards.length; i++)
            cards[i] = new Card((byte) i);

        handCards = new Card[24];
        for(int i = 0; i < handCards.length; i++)
            handCards[i] = new Card((byte) i);

        reshuffle();
    }

    /**
     * Deals a round. It resets both counters, the flip times, the view and the per-round flags,
     * and marks every card again. Then it shuffles each board's index values by swapping and draws
     * the secrets.
     */
    public final void reshuffle()
    {
        canvas.phoneCounter[0] = 'x';
        canvas.phoneCounter[1] = '2';
        canvas.phoneCounter[2] = '4';
        canvas.playerCounter[0] = 'x';
        canvas.playerCounter[1] = '2';
        canvas.playerCounter[2] = '4';

        // A fresh array with one flip time for each phone card position.
        BoardCanvas.cardFlipTimes = new long[24];

        cardRaised = false;

        canvas.dropOffset = 80;
        rowOffset = 0;
        canvas.slideX = canvas.slideY = 0;
        cardIndex = 0;
        answerWasWrong = false;
        hasLastPending = false;
        hasLastTaken = false;

        for(int i = 0; i < cards.length; i++)
        {
            cards[i].marked = true;
            handCards[i].marked = true;
        }

        // Each position swaps its index with a random one, so the values stay a permutation of
        // those created in initBoards.
        for(int i = 0; i < cards.length; i++)
        {
            byte tmp = cards[i].index;
            int random = Math.abs(rng.nextInt() % cards.length);
            cards[i].index = cards[random].index;
            cards[random].index = tmp;
        }

        for(int i = 0; i < handCards.length; i++)
        {
            byte tmp = handCards[i].index;
            int random = Math.abs(rng.nextInt() % handCards.length);
            handCards[i].index = handCards[random].index;
            handCards[random].index = tmp;
        }

        // answerCard comes from the player's board and suspectCard from the phone's; the loop
        // redraws until their index values differ.
        answerCard = cards[Math.abs(rng.nextInt() % cards.length)];

        do
            suspectCard = handCards[Math.abs(rng.nextInt() % cards.length)];
        while(answerCard.index == suspectCard.index);

        // Hard mode draws the second secrets so that all four index values differ. It then starts
        // a new 40-entry answer log, empty with answerCount -1.
        if(hardMode)
        {
            do
                extraCardA = cards[Math.abs(rng.nextInt() % cards.length)];
            while(extraCardA.index == suspectCard.index || extraCardA.index == answerCard.index);

            do
                extraCardB = handCards[Math.abs(rng.nextInt() % cards.length)];
            while(extraCardB.index == suspectCard.index || extraCardB.index == answerCard.index || extraCardB.index == extraCardA.index);

            answerLog = new byte[40];
            answerCount = -1;
            lastTaken = -1;
            lastPending = -1;
        }
    }

    /**
     * Starts with all three flags false. A missing record returns at once, leaving advancedOpen as
     * it was. Otherwise the first character is the version and each of the next three sets a flag
     * when it is '1': "1101" marks the 1-win and 5-win matches. A read or parse error keeps the
     * flags read so far.
     */
    public final void loadSave()
    {
        DataInputStream input = SaveStorage.read("BD_QuienEsQuien");
        solvedFlags = new boolean[] {
            false, false, false
        };

        if(input == null)
            return;

        try
        {
            String line;
            saveVersion = (byte) Integer.parseInt((line = input.readUTF()).substring(0, 1));
            if(line.charAt(1) == '1')
                solvedFlags[0] = true;

            if(line.charAt(2) == '1')
                solvedFlags[1] = true;

            if(line.charAt(3) == '1')
                solvedFlags[2] = true;
        }
        catch(Exception ex) { }

        updateAllSolved();
    }

    /**
     * Rewrites the record as a four-character UTF string: the first digit of saveVersion, then '0'
     * or '1' for each solved flag. The old record is deleted before the new one is built, and any
     * exception is swallowed.
     */
    public static void saveProgress()
    {
        SaveStorage.delete("BD_QuienEsQuien");

        try
        {
            char[] flags = new char[] { '0', '0', '0', '0' };
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);

            flags[0] = String.valueOf(saveVersion).charAt(0);

            if(solvedFlags[0])
                flags[1] = '1';

            if(solvedFlags[1])
                flags[2] = '1';

            if(solvedFlags[2])
                flags[3] = '1';

            output.writeUTF(String.valueOf(flags));
            SaveStorage.write("BD_QuienEsQuien", buffer);
        }
        catch(Exception ex) { }
    }

    /**
     * Swaps the level assets for the menu ones. If background music is playing, it queues state 3
     * to change to the menu track.
     */
    public static void backToMenus()
    {
        canvas.unloadAssetCodes(new byte[] {});
        canvas.loadAssetCodesWithProgress(new byte[] {
            13, 95
        });
        menuMusic = true;
        if(musicState == 1)
            musicState = 3;
    }

    /**
     * Loads the match assets with a progress display and queues the switch to the game track when
     * background music is playing. Both lists share their first 35 codes; the hard list adds two
     * more before the final one.
     */
    public static void buildLevelData(boolean hard)
    {
        byte[] assetCodes;
        canvas.unloadAssetCodes(new byte[] {});
        if(hard)
        {
            assetCodes = new byte[38];
            assetCodes[0] = 94;
            assetCodes[1] = 91;
            assetCodes[2] = 20;
            assetCodes[3] = 21;
            assetCodes[4] = 22;
            assetCodes[5] = 23;
            assetCodes[6] = 24;
            assetCodes[7] = 25;
            assetCodes[8] = 26;
            assetCodes[9] = 27;
            assetCodes[10] = 28;
            assetCodes[11] = 29;
            assetCodes[12] = 30;
            assetCodes[13] = 31;
            assetCodes[14] = 32;
            assetCodes[15] = 33;
            assetCodes[16] = 34;
            assetCodes[17] = 35;
            assetCodes[18] = 36;
            assetCodes[19] = 37;
            assetCodes[20] = 38;
            assetCodes[21] = 39;
            assetCodes[22] = 40;
            assetCodes[23] = 41;
            assetCodes[24] = 42;
            assetCodes[25] = 43;
            assetCodes[26] = 90;
            assetCodes[27] = 92;
            assetCodes[28] = 16;
            assetCodes[29] = 18;
            assetCodes[30] = 89;
            assetCodes[31] = 88;
            assetCodes[32] = 15;
            assetCodes[33] = 17;
            assetCodes[34] = 87;
            assetCodes[35] = 7;
            assetCodes[36] = 8;
            assetCodes[37] = 10;
        } else
        {
            assetCodes = new byte[36];
            assetCodes[0] = 94;
            assetCodes[1] = 91;
            assetCodes[2] = 20;
            assetCodes[3] = 21;
            assetCodes[4] = 22;
            assetCodes[5] = 23;
            assetCodes[6] = 24;
            assetCodes[7] = 25;
            assetCodes[8] = 26;
            assetCodes[9] = 27;
            assetCodes[10] = 28;
            assetCodes[11] = 29;
            assetCodes[12] = 30;
            assetCodes[13] = 31;
            assetCodes[14] = 32;
            assetCodes[15] = 33;
            assetCodes[16] = 34;
            assetCodes[17] = 35;
            assetCodes[18] = 36;
            assetCodes[19] = 37;
            assetCodes[20] = 38;
            assetCodes[21] = 39;
            assetCodes[22] = 40;
            assetCodes[23] = 41;
            assetCodes[24] = 42;
            assetCodes[25] = 43;
            assetCodes[26] = 90;
            assetCodes[27] = 92;
            assetCodes[28] = 16;
            assetCodes[29] = 18;
            assetCodes[30] = 89;
            assetCodes[31] = 88;
            assetCodes[32] = 15;
            assetCodes[33] = 17;
            assetCodes[34] = 87;
            assetCodes[35] = 10;
        }
        canvas.loadAssetCodesWithProgress(assetCodes);
        menuMusic = false;
        if(musicState == 1)
            musicState = 4;
    }
}
