import javax.microedition.lcdui.Graphics;

// A strip of glyphs side by side: glyph 0 is ' ', and char c is glyph c - ' '; drawn as a BitmapFont over that map
public final class SpriteFont {
    private BitmapFont font;

    public SpriteFont(String path, byte glyphWidths[]) throws Exception {
        char chars[] = new char[glyphWidths.length];
        // One edge more than glyphs: glyph i spans offsets[i] to offsets[i+1], e.g. widths {3, 5}
        // give {0, 3, 8}.
        int offsets[] = new int[glyphWidths.length + 1];
        for (int glyph = 0; glyph < glyphWidths.length; glyph++) {
            chars[glyph] = (char) (' ' + glyph);
            offsets[glyph + 1] = offsets[glyph] + glyphWidths[glyph];
        }
        // no spacing, and one line a text
        font = new BitmapFont(path, chars, offsets, 0, 0);
    }

    public final void drawCenteredString(Graphics g, String s, int y) {
        font.drawCenteredString(g, s, y);
    }
}
