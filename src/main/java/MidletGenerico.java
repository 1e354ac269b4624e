/*
 * On the first startApp, creates a GameCanvas bound to this MIDlet, makes it the current display
 * and runs it on a new thread. After pauseApp sets the flag, the next startApp only starts a fresh
 * thread on the same canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MidletGenerico extends MIDlet {
    public GameCanvas canvas;
    public boolean paused;
    public Display display;

    public MidletGenerico()  {
        paused = false;
    }


    public void startApp() {
        if (paused) {
            paused = false;
            new Thread(canvas).start();
            return;
        }

        display = Display.getDisplay(this);
        canvas = new GameCanvas(this);
        display.setCurrent(canvas);

        new Thread(canvas).start();
    }

    public void pauseApp() {
        paused = true;
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

}
