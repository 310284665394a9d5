/*
 * Tests the fonts MainScreen builds by drawing into a small white-on-black image and comparing its
 * pixels, as rows of '#' and '.', with a 5-by-7 R pattern framed at an expected column. Further
 * tests check where splitString breaks text and how many lines drawWrappedText reports.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class BitmapFontTest {
    /**
     * Expected glyph, one string per pixel row, '#' for a lit pixel.
     */
    private static final String[] R = {"####.", "#...#", "#...#", "####.", "#.#..", "#..#.", "#...#"};
    private static final int WIDTH = 22;
    private static BitmapFont font;

    @BeforeClass
    public static void start() throws Exception {
        // Reads the font field of a started MainScreen, so the tests exercise exactly the fonts
        // configured there.
        font = (BitmapFont) Phone.field(Phone.start(), "font");
    }

    private static String[] draw(String text, int x, int align, int fontIndex) {
        Image image = Image.createImage(WIDTH, 9);
        Graphics g = image.getGraphics();
        g.setColor(0x000000);
        g.fillRect(0, 0, WIDTH, 9);
        g.setColor(0xFFFFFF);
        // Drawn at y 1 with a width of 20, so a blank row stays above and below the 7-row glyph.
        font.drawString(g, text, x, 1, WIDTH - 2, align, fontIndex);
        int[] rgb = new int[WIDTH * 9];
        image.getRGB(rgb, 0, WIDTH, 0, 0, WIDTH, 9);
        String[] rows = new String[9];
        for (int y = 0; y < 9; y++) {
            StringBuffer row = new StringBuffer();
            for (int column = 0; column < WIDTH; column++) {
                // Alpha is masked off and only pure white counts as lit.
                row.append((rgb[y * WIDTH + column] & 0xFFFFFF) == 0xFFFFFF ? '#' : '.');
            }
            rows[y] = row.toString();
        }
        return rows;
    }

    private static String[] framed(String[] glyph, int left) {
        String[] rows = new String[9];
        // A new char array is all '\0', so replacing those gives WIDTH dots.
        String blank = new String(new char[WIDTH]).replace('\0', '.');
        rows[0] = rows[8] = blank;
        for (int y = 0; y < 7; y++) {
            // The glyph covers columns left to left + 4.
            rows[y + 1] = blank.substring(0, left) + glyph[y] + blank.substring(left + 5);
        }
        return rows;
    }

    @Test
    public void imageFontDrawsTheGlyphLeftCentredAndRightAligned() {
        assertArrayEquals(framed(R, 1), draw("R", 1, Graphics.LEFT, 0));
        // The centre is x 1 plus half of 20, which is 11, so the 5-wide glyph is expected to start
        // at column 9.
        assertArrayEquals(framed(R, 9), draw("R", 1, Graphics.HCENTER, 0));
        // With RIGHT, x 21 is the right edge, so the glyph is expected to span columns 16 to 20.
        assertArrayEquals(framed(R, 16), draw("R", 21, Graphics.RIGHT, 0));
    }

    @Test
    public void rectangleFontDrawsTheGlyph() {
        assertArrayEquals(framed(R, 1), draw("R", 1, Graphics.LEFT, 1));
    }

    @Test
    public void characterOutsideTheCharsetStopsTheString() {
        // '~' is expected to end drawing, so only the first R appears.
        assertArrayEquals(framed(R, 1), draw("R~R", 1, Graphics.LEFT, 0));
    }

    @Test
    public void splitStringBreaksPastTheWidthAtTheLastSpaceAndAtDollarAndNewline() {
        assertArrayEquals(new String[]{"AB", "CD", "EF"}, font.splitString("AB CD EF", 20, 0));
        assertArrayEquals(new String[]{"AB", "CD", "EF"}, font.splitString("AB$CD\nEF", 100, 0));
        // A trailing '$' is expected to yield an empty last line.
        assertArrayEquals(new String[]{"AB", "CD", ""}, font.splitString("AB$CD$", 100, 0));
    }

    @Test
    public void drawWrappedTextDrawsNoLineForEmptyTextAndEveryLineOfALongOne() {
        Graphics g = Image.createImage(WIDTH, 9).getGraphics();
        assertEquals(0, font.drawWrappedText(g, "", 0, 0, WIDTH, 9, 0, 8, false));
        // 129 copies of "A$" plus a final "A" make 130 lines; all are expected to be counted
        // although only one fits the 9-pixel height.
        assertEquals(130, font.drawWrappedText(g, new String(new char[129]).replace("\0", "A$") + "A", 0, 0, WIDTH, 9, 0, 8, false));
    }
}
