/*
 * Starts a normal match and checks that Phone's record of phases ends in the loading sequence,
 * with phase 28 allowed twice, and that the last sprite is loaded.
 */
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class LoadingTest
{
    @Test
    public void theLoadingBarShowsWhileAGamesAssetsLoad()
    {
        Phone.start(false);
        Phone.startMatch(false, 0);

        String shown = Phone.phases.toString();
        assertTrue(shown, shown.endsWith("4, 6, 24, 28, 5, 15]") || shown.endsWith("4, 6, 24, 28, 5, 28, 15]"));
        assertTrue(Phone.canvas().characterSprites[23] != null);
    }
}
