/*
 * Wins a one-win, a three-win and a five-win match in turn and reads the stored record straight
 * from the RMS after each. It then reloads the record with loadSave and checks which main-menu
 * entries it opens. The in-memory store lasts for the whole emulator run, so each record builds on
 * the one before.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProgressTest
{
    // The game's one record store, as saveProgress wrote it
    static String storedRecord() throws IOException, RecordStoreException
    {
        // Exactly one store holding one record is expected, and readUTF needs that record to hold
        // a length-prefixed UTF string.
        String[] stores = RecordStore.listRecordStores();
        assertEquals(1, stores.length);
        RecordStore store = RecordStore.openRecordStore(stores[0], false);
        assertEquals(1, store.getNumRecords());
        String record = new DataInputStream(new java.io.ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord())).readUTF();
        store.closeRecordStore();
        return record;
    }

    // Wins rounds until the match is over, and leaves its last message showing
    static void winMatch()
    {
        // Each pass wins a round and presses past two screens, and mode 7 or 10 means the match is
        // over.
        do
        {
            Phone.winRound();
            Phone.press(Phone.FIRE, Phone.FIRE);
        }
        while(GameEngine.mode != 7 && GameEngine.mode != 10);
        assertEquals(Phone.engine().winsNeeded, Phone.engine().playerWins);
    }

    @Test
    public void wonMatchesAreStoredReadBackAndOpenTheAdvancedGame() throws Exception
    {
        Phone.start(false);
        assertEquals(null, SaveStorage.read("none"));

        Phone.startMatch(false, 0);
        winMatch();
        // loadSave reads "1100" back as version 1 with flags {true, false, false}, so the first
        // digit is the version and each later digit is one flag.
        assertEquals("1100", storedRecord());
        // what the start reads
        Phone.engine().loadSave();
        assertArrayEquals(new boolean[] {true, false, false}, GameEngine.solvedFlags);
        assertEquals(1, GameEngine.saveVersion);
        Phone.confirm(false);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);

        // the advanced entry is still skipped
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN);
        // A single DOWN that lands on step 3 shows that entry 2 was jumped over.
        assertEquals(3, GameEngine.step);
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(4, GameEngine.phase);
        Phone.startMatch(false, 1);
        winMatch();
        assertEquals(7, GameEngine.mode);
        assertEquals("1110", storedRecord());
        Phone.confirm(false);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);

        Phone.startMatch(false, 2);
        winMatch();
        // The five-win match sets the last flag and shows mode 10 before the usual mode 7.
        assertEquals(10, GameEngine.mode);
        assertEquals("1111", storedRecord());
        Phone.press(Phone.FIRE);
        assertEquals(7, GameEngine.mode);
        Phone.confirm(false);
        Phone.waitFor("the main menu", () -> GameEngine.phase == 4);
        Phone.engine().loadSave();
        assertTrue(GameEngine.advancedOpen);

        // the advanced entries can be chosen, and the message does not show again
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.DOWN);
        // With advancedOpen set, the same keys now stop on entry 2.
        assertEquals(2, GameEngine.step);
        Phone.press(Phone.UP, Phone.FIRE);
        assertEquals(28, GameEngine.phase);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the board", () -> GameEngine.mode == 46);
        winMatch();
        // Mode 7 comes straight away, so the mode 10 message does not show a second time.
        assertEquals(7, GameEngine.mode);
        assertFalse(GameEngine.hardMode);
    }
}
