import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SoundTest
{
    static void assertPlaying(String what, int track)
    {
        // The track the game records and the player's own state must both agree.
        Phone.waitFor(what, () -> GameEngine.music.currentTrack == track && GameEngine.music.isPlaying(track));
    }

    static void assertSilent()
    {
        // -1 means no track. All four tracks are checked as stopped.
        Phone.waitFor("silence", () -> GameEngine.music.currentTrack == -1);
        for(int track = 0; track < 4; track++)
            assertFalse(GameEngine.music.isPlaying(track));
    }

    @Test
    public void soundAnswersAndSoundEntriesSwitchTheMusicThatFitsTheScreen()
    {
        Phone.start(true);
        assertPlaying("the menu track", GameEngine.menuTrack);

        // main menu, Sound, No
        Phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(4, GameEngine.phase);
        assertSilent();

        // silent into a match, then the pause menu's Sound, Yes: the game track
        Phone.startMatch(false, 0);
        // Silence chosen in the main menu carries into the match.
        assertSilent();
        // In the sound question Yes is first, so fire alone turns the music on.
        Phone.press(Phone.RIGHT_SOFT, Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertEquals(16, GameEngine.phase);
        assertPlaying("the game track", GameEngine.gameTrack);
        Phone.press(Phone.FIRE);

        Phone.winRound();
        assertEquals(GameEngine.winTrack, GameEngine.music.currentTrack);
        Phone.press(Phone.FIRE, Phone.FIRE);
        // the pause menu has stored every match as won: the message that opens the advanced game
        assertEquals(10, GameEngine.mode);
        Phone.press(Phone.FIRE);
        // Plays again, so the lost round below belongs to a new match.
        Phone.confirm(true);

        Phone.loseRound();
        assertEquals(GameEngine.loseTrack, GameEngine.music.currentTrack);
        Phone.press(Phone.FIRE, Phone.FIRE);
        // Declining to play again leads back to the main menu.
        Phone.confirm(false);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);
        assertPlaying("the menu track again", GameEngine.menuTrack);

        // quitting from the pause menu while the jingle plays brings the menu track back too
        Phone.startMatch(false, 0);
        Phone.winRound();
        // UP wraps from Continue round to Quit, and DOWN picks Yes in the quit question.
        Phone.press(Phone.RIGHT_SOFT, Phone.UP, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);
        assertPlaying("the menu track after quitting", GameEngine.menuTrack);
    }
}
