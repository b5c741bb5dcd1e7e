/*
 * Keeps saved data in MIDP record stores, loads whole files from the jar into byte arrays, and
 * splits or rewrites text read from them. read and write each open the named store and close it
 * again, so no store stays open between calls. Failures in the record store are swallowed: read
 * gives null and write and delete do nothing. A missing or unreadable jar file is thrown as a
 * RuntimeException instead, since ResourceLoader.loadData depends on it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.rms.RecordStore;

// The record store, the jar's data files and the text helpers that read them
public class SaveStorage
{
    // The stored record of the named store, or null when there is none
    public static DataInputStream read(String name)
    {
        try
        {
            // Opened with create set to false, so a store that does not exist throws and read
            // returns null instead of making an empty store.
            RecordStore store = RecordStore.openRecordStore(name, false);
            try
            {
                // An empty store makes nextRecord throw, which also ends in null; the stream wraps
                // the record's own bytes, so it stays usable after the store is closed.
                return new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
            }
            finally
            {
                // In finally, so the store is closed even when no record can be read.
                store.closeRecordStore();
            }
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public static void write(String name, ByteArrayOutputStream data)
    {
        try
        {
            // Creates the store when it is missing; each call adds one more record and leaves any
            // earlier ones in place.
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] bytes = data.toByteArray();
            store.addRecord(bytes, 0, bytes.length);
            store.closeRecordStore();
        }
        catch(Exception e)
        {
        }
    }

    public static void delete(String name)
    {
        try
        {
            // Any failure, such as a store that does not exist, is ignored.
            RecordStore.deleteRecordStore(name);
        }
        catch(Exception e)
        {
        }
    }

    public static byte[] readResource(String path)
    {
        // getResourceAsStream gives null for a path not in the jar, which is turned into an
        // exception here.
        InputStream input = SaveStorage.class.getResourceAsStream(path);
        if(input == null)
            throw new RuntimeException("missing resource " + path);

        try
        {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int count;
            // read returns -1 at the end of the stream, which stops the copy.
            while((count = input.read(chunk)) > 0)
                buffer.write(chunk, 0, count);

            input.close();
            return buffer.toByteArray();
        }
        catch(IOException e)
        {
            throw new RuntimeException("unreadable resource " + path);
        }
    }

    // The ISO-8859-1 strings between the separator bytes
    public static String[] splitRecords(byte[] data, int separator)
    {
        Vector records = new Vector();
        StringBuffer record = new StringBuffer();
        for(int i = 0; i < data.length; i++)
        {
            // The byte is masked to 0..255 so that it compares with a separator above 127.
            if((data[i] & 0xFF) == separator)
            {
                records.addElement(record.toString());
                record.setLength(0);
            } else
            {
                record.append((char) (data[i] & 0xFF));
            }
        }
        // The last record is added after the loop even when empty, so "a,b," split at ',' gives
        // "a", "b" and "", and empty data gives one empty string.
        records.addElement(record.toString());

        String[] result = new String[records.size()];
        records.copyInto(result);
        return result;
    }

    public static String replaceText(String text, String find, String replacement)
    {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int found;
        // Each match is replaced and the search resumes after it: replaceText("a%sb%s", "%s", "x")
        // finds index 1, appends "ax", resumes at 3, finds 4, appends "bx", resumes at 6, and
        // returns "axbx".
        while((found = text.indexOf(find, start)) >= 0)
        {
            result.append(text.substring(start, found)).append(replacement);
            start = found + find.length();
        }
        return result.append(text.substring(start)).toString();
    }
}
