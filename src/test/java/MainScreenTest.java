/*
 * Drives a running MainScreen: paints it into a 176-pixel square image, searches rows for white
 * title, green paragraph and yellow arrow pixels, and presses keys by game action. The sound test
 * reads the sound player's private players array and queueTail through reflection and polls until
 * a slot's player reaches or leaves STARTED. Both tests share one screen, so each first presses UP
 * to start from sound 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainScreenTest {
    private static final int WHITE = 0xFFFFFF;
    private static final int GREEN = 0x00FF00;
    private static final int YELLOW = 0xFFFF00;
    private static MainScreen screen;

    @BeforeClass
    public static void start() throws Exception {
        screen = Phone.start();
    }

    /**
     * Scans rows from top, inclusive, to bottom, exclusive, by pixel index.
     */
    private static boolean lit(int[] rgb, int color, int top, int bottom) {
        for (int i = top * Phone.SIZE; i < bottom * Phone.SIZE; i++) {
            if ((rgb[i] & 0xFFFFFF) == color) {
                return true;
            }
        }
        return false;
    }

    // the first row of the arrow before the selected name
    private static int selectedRow(int[] rgb) {
        for (int i = 0; i < rgb.length; i++) {
            // The left marker of the selected name sits at column 57 (176/2 - 31); the other
            // arrows lie right of column 68 (176/2 - 20), so the first yellow pixel left of that
            // is the marker.
            if ((rgb[i] & 0xFFFFFF) == YELLOW && i % Phone.SIZE < Phone.SIZE / 2 - 20) {
                return i / Phone.SIZE;
            }
        }
        return -1;
    }

    private static void press(int gameAction) {
        screen.keyPressed(screen.getKeyCode(gameAction));
    }

    @Test
    public void paintShowsTitleParagraphListAndMovingHelpLine() throws Exception {
        // UP clamps at 0, so the selection is sound 0 whatever an earlier test left behind.
        press(Canvas.UP);
        int[] first = Phone.paint(screen);
        assertTrue(lit(first, WHITE, 0, 12));
        assertTrue(!lit(first, GREEN, 0, 12) && lit(first, GREEN, 12, 60));
        int row = selectedRow(first);
        assertTrue(row > 60);
        press(Canvas.DOWN);
        assertEquals(row + 11, selectedRow(Phone.paint(screen)));
        press(Canvas.UP);
        // Lets the loop make about six 50 ms passes so the help line has scrolled.
        Thread.sleep(300L);
        int[] later = Phone.paint(screen);
        int changed = 0;
        for (int i = 0; i < first.length; i++) {
            if (first[i] != later[i]) {
                // Any pixel that changed must lie in the bottom 10 rows, where the help line is
                // drawn.
                assertTrue("pixel " + i, i / Phone.SIZE >= Phone.SIZE - 10);
                changed++;
            }
        }
        assertTrue(changed > 0);
    }

    private static Player player(int slot) throws Exception {
        return ((Player[]) Phone.field(Phone.field(screen, "soundPlayer"), "players"))[slot];
    }

    private static byte queueTail() throws Exception {
        return (Byte) Phone.field(Phone.field(screen, "soundPlayer"), "queueTail");
    }

    private static void await(int slot, boolean started) throws Exception {
        // Polls up to 100 times at 20 ms, about 2 seconds, for the slot to have a player in the
        // wanted state.
        for (int i = 0; i < 100 && (player(slot) == null || (player(slot).getState() == Player.STARTED) != started); i++) {
            Thread.sleep(20L);
        }
        assertEquals(started, player(slot) != null && player(slot).getState() == Player.STARTED);
    }

    @Test
    public void keysPlayAndStopTheSelectedSoundAndAll() throws Exception {
        // Treated as the emulator's audio output and deleted first, so only bytes from this run
        // are checked.
        File raw = new File("target/sound.raw");
        raw.delete();
        press(Canvas.UP);
        press(Canvas.FIRE);
        await(0, true);
        Thread.sleep(1000L);
        boolean heard = false;
        for (byte b : Files.readAllBytes(raw.toPath())) {
            heard |= b != 0;
        }
        assertTrue("nothing reached the sound card", heard);

        press(Canvas.FIRE);
        Thread.sleep(200L);
        // -1 means the queue is empty.
        assertEquals("a playing sound is queued again", -1, queueTail());

        screen.keyPressed(Canvas.KEY_NUM0);
        await(0, false);

        press(Canvas.FIRE);
        await(0, true);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        await(1, true);
        // # is expected to stop both slots and empty the queue.
        screen.keyPressed(Canvas.KEY_POUND);
        await(0, false);
        await(1, false);
        assertEquals(-1, queueTail());

        // Playing again after a stop-all checks that slot 0 still works.
        press(Canvas.UP);
        press(Canvas.FIRE);
        await(0, true);
    }
}
