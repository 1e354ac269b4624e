/*
 * Drives the MIDlet in MicroEmulator through Phone to check the character select screen, that a
 * chosen character is stored in RMS when the game exits and is read back on the next start, and
 * how the two fonts measure and draw text. Tests that need the select screen pass true to
 * Phone.start, which deletes the "GameData" record store first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class CharacterTest {
    @Test
    public void okBeforeChoosingDoesNothingAndBackExitsUnsaved() throws Exception {
        GameCanvas canvas = Phone.start(true).canvas;
        Phone.waitFor(canvas, Phone.SELECT);
        // No LEFT or RIGHT has been pressed yet, so OK has no character to confirm and the state
        // must still be SELECT after 100 ms.
        Phone.press(Phone.OK);
        Thread.sleep(100);
        assertEquals(Phone.SELECT, canvas.state);
        Phone.press(Phone.BACK);
        // BACK destroys the MIDlet, so the emulator's current MIDlet is no longer a
        // MidletGenerico.
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MidletGenerico);

        // This start keeps the record store, and reaching SELECT again shows that the earlier exit
        // saved nothing.
        canvas = Phone.start(false).canvas;
        Phone.waitFor(canvas, Phone.SELECT);
    }

    @Test
    public void chosenCharacterIsSavedOnExitAndRemembered() throws Exception {
        GameCanvas canvas = Phone.start(true).canvas;
        Phone.waitFor(canvas, Phone.SELECT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.OK);
        Phone.waitFor(canvas, Phone.INFO);
        Phone.waitFor(canvas, Phone.MENU);
        Phone.press(Phone.BACK);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MidletGenerico);

        // Clearing the field in memory means the check on variant can only pass if loadGame read 1
        // back from the store.
        GameData.variant = 0;
        canvas = Phone.start(false).canvas;
        Phone.waitWhile(canvas, Phone.LOGO);
        // With a saved character the logo leads straight to INFO and skips SELECT.
        assertEquals(Phone.INFO, canvas.state);
        assertEquals(1, GameData.variant);
    }

    // The bubble types a hint one line at a time: each hint is written to be one line
    @Test
    public void everyHintOfTheBubbleIsOneLine() throws Exception {
        Phone.menu();
        // wrapText returns one entry per wrapped line, so a length of 1 means the hint fits 140
        // pixels in the small font, or 150 in the brown font below.
        for (int hint : new int[] {1, 2, 8})
            assertEquals(1, GameCanvas.smallFont.wrapText(GameData.hints[hint][0], 140).length);
        for (int hint : new int[] {9, 10})
            assertEquals(1, GameCanvas.brownFont.wrapText(GameData.hints[hint][0], 150).length);
    }

    // A glyph drawn near the top of the screen keeps its whole height
    @Test
    public void fontDrawsWholeGlyphsNearTheTop() throws Exception {
        Phone.menu();
        Image screen = Image.createImage(20, 20);
        GameCanvas.brownFont.drawString(screen.getGraphics(), "а", 0, 2);
        int pixel[] = new int[1];
        // Reads the one pixel at (1, 10), eight rows below the top the glyph is drawn at, and the
        // alpha byte is masked off before comparing.
        screen.getRGB(pixel, 0, 1, 1, 10, 1, 1);
        assertEquals(0x5a3214, pixel[0] & 0xffffff);
    }

    @Test
    public void boldFontDrawsTheCyrillicA() throws Exception {
        Phone.menu();
        // "а" is the Cyrillic letter; a width above that of a space shows the font has a glyph for
        // it.
        assertTrue(GameCanvas.smallFont.stringWidth("а") > GameCanvas.smallFont.stringWidth(" "));
    }
}
