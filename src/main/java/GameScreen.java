import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// The music: one MIDI player for each track
public class GameScreen
{
    // The track last played, -1 when none
    public int currentTrack = -1;
    private Vector players = new Vector();

    // Makes a track of the MIDI data that starts at offset, and gives its number
    public int loadSound(byte[] data, int offset)
    {
        try
        {
            // Track numbers are positions in players. A failed load adds nothing and returns -1,
            // which play, stop and isPlaying cannot take.
            Player player = Manager.createPlayer(new ByteArrayInputStream(data, offset, data.length - offset), "audio/midi");
            players.addElement(player);
            return players.size() - 1;
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    // Plays the track from its start, stopping the one before it
    public void play(int track)
    {
        // Replaying the current track skips this stop, since the track is rewound below instead.
        if(currentTrack != -1 && currentTrack != track)
            stop(currentTrack);

        Player player = (Player) players.elementAt(track);
        try
        {
            // Stopping and rewinding first makes a track that is still playing restart from its
            // beginning. Player errors are dropped, and the track becomes current all the same.
            player.stop();
            player.setMediaTime(0);
            player.start();
        }
        catch(Exception e)
        {
        }
        currentTrack = track;
    }

    public void stop(int track)
    {
        try
        {
            ((Player) players.elementAt(track)).stop();
        }
        catch(Exception e)
        {
        }

        if(currentTrack == track)
            currentTrack = -1;
    }

    public boolean isPlaying(int track)
    {
        return ((Player) players.elementAt(track)).getState() == Player.STARTED;
    }
}
