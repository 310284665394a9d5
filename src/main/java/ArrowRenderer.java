/*
 * Draws a small filled triangle in the given color with one fillRect per row or column; direction
 * 0 points up, 1 down, 2 left, 3 right, and any other value draws nothing.
 */
import javax.microedition.lcdui.Graphics;

public final class ArrowRenderer {
    public static void drawArrow(Graphics graphics, int x, int y, int direction, int size, int color) {
        graphics.setColor(color);
        // Each strip grows by 2 and starts 1 pixel earlier so it stays centred: direction 0 draws
        // widths 1, 3, 5, 7, 9 starting at x+3 down to x-1.
        int step = 1;
        int offset = 3;
        if (direction == 0) {
            for (int i = 0; i < 5; i++) {
                graphics.fillRect(x + offset, y + i, step, 1);
                step += 2;
                --offset;
            }
        } else if (direction == 1) {
            for (int i = 4; i >= 0; i--) {
                graphics.fillRect(x + offset, y + i, step, 1);
                step += 2;
                --offset;
            }
        } else if (direction == 2) {
            for (int i = 0; i < 5; i++) {
                graphics.fillRect(x + i, y + offset - 3, 1, step);
                step += 2;
                --offset;
            }
        } else if (direction == 3) {
            for (int i = 5; i > 0; i--) {
                graphics.fillRect(x + i, y + offset - 3, 1, step);
                step += 2;
                --offset;
            }
        }
    }
}
