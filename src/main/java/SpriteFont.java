import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A strip of glyphs side by side: glyph 0 is ' ', and char c is glyph c - ' '
public final class SpriteFont {
    private Image image;
    private byte widths[];
    private int offsets[];

    public SpriteFont(String path, byte glyphWidths[]) throws Exception {
        image = Image.createImage(path);
        widths = glyphWidths;
        offsets = new int[widths.length];
        for (int glyph = 1; glyph < widths.length; glyph++)
            offsets[glyph] = offsets[glyph - 1] + widths[glyph - 1];
    }

    // Returns the glyph index of the character, or 0 if the font lacks it
    private int indexOf(char c) {
        int index = c - ' ';
        if (index < 0 || index >= widths.length)
            return 0;
        return index;
    }

    private int stringWidth(String s) {
        int width = 0;
        for (int pos = 0; pos < s.length(); pos++)
            width += widths[indexOf(s.charAt(pos))];
        return width;
    }

    private void drawString(Graphics g, String s, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int pos = 0; pos < s.length(); pos++) {
            int index = indexOf(s.charAt(pos));
            g.setClip(x, y, widths[index], image.getHeight());
            g.drawImage(image, x - offsets[index], y, Graphics.TOP | Graphics.LEFT);
            x += widths[index];
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawCenteredString(Graphics g, String s, int y) {
        drawString(g, s, 88 - (stringWidth(s) >> 1), y);
    }
}
