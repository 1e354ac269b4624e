/*
 * Checks start-up: the logo animation handing over to the select screen, and frames going on after
 * the MIDlet is paused and resumed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void logoThenSelectScreenWhenNothingIsSaved() throws Exception {
        GameCanvas canvas = Phone.start(true).canvas;
        int lastFrame = 0;
        // Polls every 10 ms and keeps the highest logo frame seen, which must be 3.
        while (canvas.state == Phone.LOGO) {
            lastFrame = Math.max(lastFrame, canvas.logoFrame);
            Thread.sleep(10);
        }
        assertEquals(3, lastFrame);
        assertEquals(Phone.SELECT, canvas.state);
        Phone.assertPainting(canvas);
    }

    // What MicroEmulator does when its window is minimised and restored
    @Test
    public void gameGoesOnAfterPauseAndResume() throws Exception {
        MidletGenerico midlet = Phone.start(false);
        Thread.sleep(200);
        // Pauses and restarts the MIDlet through its MIDletAccess, then requires frames to advance
        // again.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        Thread.sleep(100);
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Phone.assertPainting(midlet.canvas);
        Phone.waitWhile(midlet.canvas, Phone.LOGO);
    }
}
