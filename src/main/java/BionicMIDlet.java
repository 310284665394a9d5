/*
 * MIDlet entry point that builds the MainScreen on the first startApp and makes it current; later
 * startApp calls, as after a pause, keep that screen, and destroyApp drops references before
 * telling the platform it is done.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BionicMIDlet extends MIDlet {
    private Display display;
    private MainScreen screen;
    private boolean firstStart;

    public BionicMIDlet() {
        this.display = Display.getDisplay(this);
        this.firstStart = true;
    }

    public void startApp() {
        if (this.firstStart) {
            this.screen = new MainScreen(this);
            this.display.setCurrent(this.screen);
            this.firstStart = false;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        this.display = null;
        this.screen = null;
        System.gc();
        this.notifyDestroyed();
    }
}
