import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class CharacterTest {
    @Test
    public void okBeforeChoosingDoesNothingAndBackExitsUnsaved() throws Exception {
        GameCanvas canvas = Phone.start(true).canvas;
        Phone.waitFor(canvas, Phone.SELECT);
        Phone.press(Phone.OK);
        Thread.sleep(100);
        assertEquals(Phone.SELECT, canvas.state);
        Phone.press(Phone.BACK);
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MidletGenerico);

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

        GameData.variant = 0;
        canvas = Phone.start(false).canvas;
        Phone.waitWhile(canvas, Phone.LOGO);
        assertEquals(Phone.INFO, canvas.state);
        assertEquals(1, GameData.variant);
    }

    // The bubble keeps its line from screen to screen: each hint it shows must be one line
    @Test
    public void everyHintOfTheBubbleIsOneLine() throws Exception {
        Phone.menu();
        for (int hint : new int[] {1, 2, 8})
            assertEquals(1, GameCanvas.smallFont.wrapText(GameData.hints[hint][0], 140).length);
        for (int hint : new int[] {9, 10})
            assertEquals(1, GameCanvas.brownFont.wrapText(GameData.hints[hint][0], 150).length);
    }

    @Test
    public void boldFontDrawsTheCyrillicA() throws Exception {
        Phone.menu();
        assertTrue(GameCanvas.smallFont.stringWidth("а") > GameCanvas.smallFont.stringWidth(" "));
    }
}
