/*
 * Checks that pausing and then resuming the MIDlet leaves the same MainScreen instance on the
 * display.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class BionicMIDletTest {
    @Test
    public void startShowsMainScreenAndKeepsItOverPause() throws Exception {
        MainScreen screen = Phone.start();
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(screen, Phone.current());
    }
}
