import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Image;

// Loads the images, data files and animations kept at the root of the jar
public class ResourceLoader
{
    public Image loadImage(String name)
    {
        try
        {
            // Names are relative to the jar root, and the leading slash is added here.
            return Image.createImage("/" + name);
        }
        catch(IOException e)
        {
            throw new RuntimeException("missing image " + name);
        }
    }

    public byte[] loadData(String name)
    {
        return SaveStorage.readResource("/" + name);
    }

    // An animation file holds its animation count, then for each animation its frame count and
    // for each frame its duration in ms (short), width and height (unsigned bytes) and colour
    // (int, 0xRRGGBB). Each animation becomes one row of duration, width, height, colour per frame.
    public int[][] loadAnimationData(String name)
    {
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(loadData(name)));
        try
        {
            int[][] animations = new int[input.readUnsignedByte()][];
            for(int i = 0; i < animations.length; i++)
            {
                // Each frame takes four ints, so frame k sits at k * 4 to k * 4 + 3; two frames
                // give a row of 8.
                animations[i] = new int[input.readUnsignedByte() * 4];
                for(int j = 0; j < animations[i].length; j += 4)
                {
                    // readShort is signed, so durations go up to 32767 ms.
                    animations[i][j] = input.readShort();
                    animations[i][j + 1] = input.readUnsignedByte();
                    animations[i][j + 2] = input.readUnsignedByte();
                    animations[i][j + 3] = input.readInt();
                }
            }
            return animations;
        }
        catch(IOException e)
        {
            // A file that ends early throws EOFException, which is an IOException, and ends up
            // here.
            throw new RuntimeException("bad animation " + name);
        }
    }
}
