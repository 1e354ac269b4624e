/*
 * Draws text from one strip image in which glyph i covers the columns from charOffsets[i] up to
 * charOffsets[i+1], so the offsets array needs one more entry than chars. indexOf maps a character
 * to its glyph, and the widths come from the gaps between offsets. drawString shows one glyph at a
 * time by clipping to its cell. wrapText splits text into lines no wider than a limit, and
 * drawWrappedString draws them lineHeight apart.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private char chars[];
    private int charOffsets[];
    private int charCount;
    public Image image;
    public int spacing;
    public int lineHeight;

    public BitmapFont(String path, char fontChars[], int offsets[], int charSpacing, int height)
            throws Exception {
        image = Image.createImage(path);
        spacing = charSpacing;
        lineHeight = height;
        chars = fontChars;
        charOffsets = offsets;
        charCount = fontChars.length;
    }

    // Returns the glyph index of the character, or 0 if the font lacks it
    private int indexOf(char c) {
        int index = 0;
        while (c != chars[index]) {
            index++;
            if (index >= charCount)
                break;
        }

        // Reaching charCount means no match, so a missing character uses glyph 0's width and
        // image.
        if (index == charCount) {
            return 0;
        }
        return index;
    }

    public final int charWidth(char c) {
        int index = indexOf(c);
        // Width is the gap to the next offset: with offsets {0, 7, 14}, glyph 1 is 14 - 7 = 7
        // pixels wide.
        return charOffsets[index + 1] - charOffsets[index];
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final int stringWidth(String s) {
        // Spacing is added after every character, the last one included, and a newline is measured
        // like any other glyph.
        int width = 0;
        for (int pos = 0; pos < s.length(); pos++)
            width += charWidth(s.charAt(pos)) + spacing;
        return width;
    }

    public final void drawString(Graphics g, String s, int x, int y) {
        // The clip is saved because each glyph narrows it, and it is put back once all characters
        // are drawn.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int startX = x;
        short pos = 0;
        do {
            if (pos >= s.length())
                break;
            char c;
            if ((c = s.charAt(pos)) == '\n') {
                x = startX;
                y += lineHeight;
            } else {
                int index = indexOf(c);
                int width = charOffsets[index + 1] - charOffsets[index];
                // The whole strip is drawn shifted left by the glyph's offset so only its cell
                // shows: a glyph at offset 14 drawn at x = 20 places the image at 6 and clips to
                // 20 up to 20 + width.
                g.setClip(x, y, width, getHeight());
                g.drawImage(image, x - charOffsets[index], y, Graphics.TOP | Graphics.LEFT);
                x += width + spacing;
            }
        } while (++pos < s.length());
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawWrappedString(Graphics g, String s, int x, int y, int maxWidth) {
        String lines[] = wrapText(s, maxWidth);
        for (short line = 0; line < lines.length; line++)
            drawString(g, lines[line], x, y + lineHeight * line);

    }

    public final String[] wrapText(String s, int maxWidth) {
        String lines[] = null;
        int length = s.length();
        // The first pass counts the lines, the second one fills them in
        for (int pass = 1; pass >= 0; pass--) {
            int lineStart = 0;
            int lineCount = 0;
            int lineWidth = 0;
            int lastSpace = -1;
            int limit = maxWidth;
            for (int pos = 0; pos < length; pos++) {
                char c;
                if ((c = s.charAt(pos)) == ' ')
                    lastSpace = pos;
                // Both '\n' and '^' end the current line, but a line is only emitted if something
                // was measured, so repeated breaks give no empty lines.
                if (c != '\n' && c != '^') {
                    int charW = charWidth(c) + spacing;
                    if (lineWidth + charW <= limit) {
                        lineWidth += charW;
                    } else {
                        // On overflow the line breaks at the last space after lineStart and drops
                        // that space; with no such space it breaks just before the overflowing
                        // character. With each glyph 4 wide, spacing 1 and maxWidth 20, "ab cd"
                        // reaches 25 at 'd' and yields "ab" then "cd".
                        if (lastSpace != -1 && lastSpace > lineStart) {
                            if (pass == 0) {
                                lines[lineCount] = s.substring(lineStart, lastSpace);
                            }
                            lineStart = lastSpace + 1;
                        } else {
                            if (pass == 0) {
                                lines[lineCount] = s.substring(lineStart, pos);
                            }
                            lineStart = pos;
                        }
                        // Rewinding pos makes the loop increment resume at lineStart, so the
                        // carried-over characters are measured again for the new line.
                        pos = lineStart - 1;
                        lineCount++;
                        lineWidth = 0;
                        limit = maxWidth;
                    }
                } else {
                    if (lineWidth != 0) {
                        if (pass == 0) {
                            lines[lineCount] = s.substring(lineStart, pos);
                        }
                        lineCount++;
                        lineWidth = 0;
                        limit = maxWidth;
                    }
                    lineStart = pos + 1;
                    lastSpace = pos;
                }
            }

            // Text after the last break becomes the final line; an empty string gives a
            // zero-length array.
            if (lineWidth > 0) {
                if (pass == 0) {
                    lines[lineCount] = s.substring(lineStart, length);
                }
                lineCount++;
            }
            if (pass == 1)
                lines = new String[lineCount];
        }

        return lines;
    }


    public final void drawCenteredString(Graphics g, String s, int y) {
        // Centres the string on x = 88 by starting half its width to the left.
        drawString(g, s, 88 - (stringWidth(s) >> 1), y);
    }
}
