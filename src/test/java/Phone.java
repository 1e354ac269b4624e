import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletEntry;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

// MidletGenerico in MicroEmulator without a window, and the keys of its default phone
final class Phone {
    static final int OK = -6, BACK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    /**
     * These must equal the values of GameCanvas.state.
     */
    static final int INFO = 0, MENU = 1, LIST = 2, ABOUT = 3, HELP = 4, MESSAGE = 6, SENDING = 9,
        RECIPIENT = 11, OWN_NUMBER = 12, FAILED = 13, SENT = 14, LOGO = 15, SELECT = 25;

    // Starts the MIDlet, the first time through Headless, then again from the emulator's launcher
    static MidletGenerico start(boolean forgetCharacter) throws Exception {
        Object running = MIDletBridge.getCurrentMIDlet();
        if (running == null) {
            Headless.main(new String[] {"--usesystemclassloader", "MidletGenerico"});
            // Registered so that later starts can pick it from the launcher's list.
            Launcher.addMIDletEntry(new MIDletEntry("MidletGenerico", MidletGenerico.class));
            return (MidletGenerico) MIDletBridge.getCurrentMIDlet();
        }
        if (running instanceof MidletGenerico) {
            ((MidletGenerico) running).notifyDestroyed();
            ((MidletGenerico) running).paused = true;
        }
        // The store is closed first: RMS refuses to delete a record store that is still open.
        if (forgetCharacter) {
            GameData.shutdown();
            try {
                RecordStore.deleteRecordStore("GameData");
            } catch (RecordStoreNotFoundException e) {
            }
        }
        // Waits up to 100 × 20 ms = 2 s for the launcher list.
        for (int i = 0; i < 100 && (display() == null || !(display().getCurrent() instanceof List)); i++)
            Thread.sleep(20);
        display().commandAction(List.SELECT_COMMAND, display().getCurrent());
        // On a timeout the cast below fails or the method returns null.
        for (int i = 0; i < 100 && !(MIDletBridge.getCurrentMIDlet() instanceof MidletGenerico); i++)
            Thread.sleep(20);
        return (MidletGenerico) MIDletBridge.getCurrentMIDlet();
    }

    // A fresh start that reaches the menu, choosing the character on the select screen if none is saved
    static GameCanvas menu() throws Exception {
        GameCanvas canvas = start(false).canvas;
        waitWhile(canvas, LOGO);
        if (canvas.state == SELECT) {
            press(RIGHT);
            press(OK);
        }
        waitFor(canvas, MENU);
        return canvas;
    }

    // The message that the message screen shows, 0 to 23
    static int selected(GameCanvas canvas) {
        // Five messages a page, e.g. page 4 item 3 is message 23.
        return canvas.savedPage * 5 + canvas.itemIndex;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int key) throws InterruptedException {
        DisplayAccess display = display();
        display.keyPressed(key);
        display.keyReleased(key);
        // Gives the game time to handle the key.
        Thread.sleep(40);
    }

    static void type(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++)
            press(digits.charAt(i));
    }

    // Then a few frames more, for the new screen's first paint to set it up
    static void waitWhile(GameCanvas canvas, int state) throws InterruptedException {
        // Polls for up to 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && canvas.state == state; i++)
            Thread.sleep(20);
        Thread.sleep(100);
    }

    static void waitFor(GameCanvas canvas, int state) throws InterruptedException {
        for (int i = 0; i < 500 && canvas.state != state; i++)
            Thread.sleep(20);
        // Fails when the state is not reached within 10 s.
        assertEquals(state, canvas.state);
        Thread.sleep(100);
    }

    // The screen is painted through: each frame that ends steps blinkTimer
    static void assertPainting(GameCanvas canvas) throws InterruptedException {
        int blink = canvas.blinkTimer;
        for (int i = 0; i < 50 && canvas.blinkTimer == blink; i++)
            Thread.sleep(20);
        assertTrue("frames go on", canvas.blinkTimer != blink);
    }
}
