import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BionicMIDlet extends MIDlet {
    private Display display;
    private MainScreen screen;
    private boolean initialized;

    public BionicMIDlet() {
        this.display = Display.getDisplay(this);
        this.initialized = true;
    }

    public void startApp() {
        if (this.initialized) {
            this.screen = new MainScreen(this);
            this.display.setCurrent(this.screen);
            this.initialized = false;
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
