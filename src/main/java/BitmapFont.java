import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text drawn in one of the phone's fonts. A font file holds the face, style and size (the MIDP
// Font constants), the line height and the spacing between lines (a byte each) and the colour
// (int, 0xRRGGBB).
// Anchors are placed here, since drawChars takes no VCENTER, and each line sets its own clip.
public class BitmapFont
{
    public int height;
    public int spacing;
    private Font font;
    private int colour;

    public BitmapFont(byte[] data)
    {
        DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
        try
        {
            // The fields are read in file order: face, style and size for Font.getFont, then line
            // height, spacing and colour. A file shorter than these 9 bytes fails with the
            // RuntimeException below.
            font = Font.getFont(input.readUnsignedByte(), input.readUnsignedByte(), input.readUnsignedByte());
            height = input.readUnsignedByte();
            spacing = input.readUnsignedByte();
            colour = input.readInt();
        }
        catch(IOException e)
        {
            throw new RuntimeException("bad font data");
        }
    }

    public int measure(char[] text)
    {
        return font.charsWidth(text, 0, text.length);
    }

    // How many lines fit in the height
    public int maxLines(int boxHeight)
    {
        // n lines take n * height + (n - 1) * spacing, and adding one spacing to the box makes
        // that n * (height + spacing). With height 10 and spacing 2, a 34-pixel box holds 3 lines
        // and a 33-pixel box holds 2.
        return (boxHeight + spacing) / (height + spacing);
    }

    // The text broken at its line breaks and between words so that each line fits the width
    public char[][] wrap(char[] text, int width)
    {
        // Empty text gives one empty line, and text ending in '\n' ends with an empty line. A
        // single character wider than the width still gets a line of its own, so the loop always
        // moves on.
        Vector lines = new Vector();
        int lineStart = 0;
        int lastSpace = -1;
        int i = 0;
        // Running up to text.length flushes the last line through the same branch as a line break.
        while(i <= text.length)
        {
            if(i == text.length || text[i] == '\n')
            {
                addLine(lines, text, lineStart, i);
                lineStart = i + 1;
                lastSpace = -1;
                i++;
            } else
            if(text[i] != ' ' && i > lineStart && font.charsWidth(text, lineStart, i + 1 - lineStart) > width)
            {
                // The line breaks after the last space past its start, and that space is dropped.
                // With no such space it breaks mid-word before this character, and i stays put so
                // the character is measured again on the new line.
                int end = lastSpace > lineStart ? lastSpace : i;
                addLine(lines, text, lineStart, end);
                lineStart = end == i ? i : end + 1;
                lastSpace = -1;
            } else
            {
                // Spaces never cause a break, so a line may end in spaces that run past the width.
                if(text[i] == ' ')
                    lastSpace = i;
                i++;
            }
        }

        char[][] result = new char[lines.size()][];
        lines.copyInto(result);
        return result;
    }

    private static void addLine(Vector lines, char[] text, int start, int end)
    {
        char[] line = new char[end - start];
        System.arraycopy(text, start, line, 0, line.length);
        lines.addElement(line);
    }

    // One line placed on the anchor point
    public void drawText(Graphics g, char[] text, int x, int y, int anchor)
    {
        // With w and h zero the box is the anchor point itself. RIGHT ends the text at x, and
        // BOTTOM puts its top at y - height.
        drawLines(g, new char[][] { text }, 0, 1, x, y, 0, 0, anchor);
    }

    // The text wrapped to the box and placed in it by the anchor
    public void drawText(Graphics g, char[] text, int x, int y, int w, int h, int anchor)
    {
        char[][] lines = wrap(text, w);
        drawLines(g, lines, 0, lines.length, x, y, w, h, anchor);
    }

    // Only lineCount of the wrapped lines, from firstLine on
    public void drawText(Graphics g, char[] text, int x, int y, int w, int h, int anchor, int firstLine, int lineCount)
    {
        drawLines(g, wrap(text, w), firstLine, lineCount, x, y, w, h, anchor);
    }

    private void drawLines(Graphics g, char[][] lines, int first, int count, int x, int y, int w, int h, int anchor)
    {
        // A window past the end is cut to the lines that exist. A first line beyond them leaves a
        // count of zero or less, and nothing is drawn.
        if(first + count > lines.length)
            count = lines.length - first;

        int top = y;
        // Spacing goes only between lines: 3 lines of height 10 with spacing 2 take 34 pixels.
        // BASELINE is placed like BOTTOM.
        int blockHeight = count * (height + spacing) - spacing;
        if((anchor & Graphics.VCENTER) != 0)
            top += (h - blockHeight) / 2;
        else
        if((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
            top += h - blockHeight;

        int previousColour = g.getColor();
        Font previousFont = g.getFont();
        g.setColor(colour);
        g.setFont(font);
        for(int i = first; i < first + count; i++)
        {
            int width = measure(lines[i]);
            int left = x;
            if((anchor & Graphics.HCENTER) != 0)
                left += (w - width) / 2;
            else
            if((anchor & Graphics.RIGHT) != 0)
                left += w - width;

            // Each line sets its own clip, so whatever clip the caller left cannot hide the text.
            // The clip stays on the last line afterwards, while colour and font are restored.
            g.setClip(left, top, width, font.getHeight());
            // Placement is already worked out, so the glyphs are always drawn from the top left.
            g.drawChars(lines[i], 0, lines[i].length, left, top, Graphics.TOP | Graphics.LEFT);
            top += height + spacing;
        }
        g.setColor(previousColour);
        g.setFont(previousFont);
    }
}
