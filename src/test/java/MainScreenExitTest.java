/*
 * Presses * on a started MainScreen and, 300 ms later, expects the screen to have left the display
 * and no thread stack to still hold a frame of MainScreen.run.
 */
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainScreenExitTest {
    @Test
    public void starDestroysTheMidletAndEndsTheLoop() throws Exception {
        MainScreen screen = Phone.start();
        screen.keyPressed(Canvas.KEY_STAR);
        Thread.sleep(300L);
        assertFalse(Phone.current() instanceof MainScreen);
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                assertFalse(frame.toString(), frame.getClassName().equals("MainScreen") && frame.getMethodName().equals("run"));
            }
        }
    }
}
