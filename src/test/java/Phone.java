/*
 * Test helper shared by every test: the emulator runs on its own thread while callers poll its
 * display, render screens offscreen and read private fields by reflection.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts BionicMIDlet in MicroEmulator's headless mode and reads what it shows. */
final class Phone {
    static final int SIZE = 176;

    static MainScreen start() throws Exception {
        new Thread(() -> Headless.main(new String[]{"--usesystemclassloader", "BionicMIDlet"})).start();
        // Polls 200 times at 50 ms, about 10 seconds, before giving up.
        for (int i = 0; i < 200; i++) {
            if (current() instanceof MainScreen) {
                return (MainScreen) current();
            }
            Thread.sleep(50L);
        }
        throw new AssertionError("MainScreen is not shown");
    }

    static Displayable current() {
        // Gives null until the emulator has a MIDlet and a display, so polling before startup is
        // harmless.
        return MIDletBridge.getMIDletAccess() == null || MIDletBridge.getMIDletAccess().getDisplayAccess() == null
                ? null : MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    static int[] paint(MainScreen screen) {
        Image image = Image.createImage(SIZE, SIZE);
        // Calls paint directly, so the pixels show the screen's state at the moment of the call
        // rather than a frame queued by repaint.
        screen.paint(image.getGraphics());
        int[] rgb = new int[SIZE * SIZE];
        image.getRGB(rgb, 0, SIZE, 0, 0, SIZE, SIZE);
        return rgb;
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so the field must be declared
        // there and not inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
