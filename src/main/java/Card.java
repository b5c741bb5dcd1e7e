// One face on a board: the character it shows, its traits and whether it is still up
public class Card
{
    // Index of the character shown
    public byte index;
    // Traits by question group and question, set by BoardCanvas.initCharacters
    public boolean[][] flags;
    // Face up (or the token still standing)
    public boolean marked;
    // The character's name
    public String label;

    /**
     * Only the index is set here; flags and label stay null and marked stays false until filled
     * in.
     */
    public Card(byte index)
    {
        this.index = index;
    }
}
