/*
 * Draws text from per-font glyph tables held in static arrays, so every instance shares the fonts
 * set up after the constructor last allocated them. addFont loads either a PNG glyph sheet (type
 * 0) or a packed rectangle list (type 1), together with a .bmf table of characters and widths.
 * drawString measures and aligns the text, then advances through it one glyph at a time.
 * splitString wraps text into lines by pixel width, and drawWrappedText and drawScrolling combine
 * it with drawString to lay out paragraphs or a single scrolling line.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BitmapFont {
    private static Image[] fontImages;
    private static byte[][] glyphData;
    private static String[] charsets;
    private static byte[][] charWidths; 
    private static short[][] charOffsets; 
    private static byte[] letterSpacing;
    private static byte[] spaceWidths; 
    private static byte[] charHeights; 
    private static short[] imageColumns; 
    private static byte[] fontTypes; 
    private static String[] table;

    /**
     * Allocates one slot per font index, which addFont fills next; a second instance reallocates
     * the shared static arrays and drops fonts already loaded.
     */
    public BitmapFont(int fontCount) {
        try {
            fontImages = new Image[fontCount];
            glyphData = new byte[fontCount][];
            charsets = new String[fontCount];
            charWidths = new byte[fontCount][];
            charOffsets = new short[fontCount][];
            letterSpacing = new byte[fontCount];
            spaceWidths = new byte[fontCount];
            charHeights = new byte[fontCount];
            imageColumns = new short[fontCount];
            fontTypes = new byte[fontCount];
        } catch (Exception e) {
            String str = (new StringBuffer()).append("BitmapFont: ").append(e).toString();
            System.out.println(str);
        }

    }
    
    public final void addFont(int index, String name, byte letterSpacing, byte nominalSpaceWidth, byte charHeight, short imageColumns, byte type)  {
        try {
            if (type == 0) {
                this.fontImages[index] = Image.createImage("/" + name + ".png");
            } else if (type == 1)  {
                this.glyphData[index]=this.readResource("/" + name + ".bin");
            }

            this.letterSpacing[index] = letterSpacing;
            // Space width is set to 7 pixels for every font.
            this.spaceWidths[index] = 7;
            this.charHeights[index] = charHeight;
            this.imageColumns[index] = imageColumns;
            this.fontTypes[index] = type;
            this.loadCharData(index, name);
        } catch (Exception e) {
            String str = (new StringBuffer()).append("addFont: ").append(name).append(" : ").append(e).toString();
            System.out.println(str);
        }

    }
    
    private void loadCharData(int index, String name) {
        try {
            // The .bmf stream holds a modified-UTF-8 string of the font's characters, followed by
            // one signed width byte per character in the same order.
            InputStream is = (this.getClass().getResourceAsStream("/" + name + ".bmf"));
            DataInputStream dis = new DataInputStream(is);
            this.charsets[index] = dis.readUTF();
            // These prints index back from the end, so a charset shorter than five characters
            // throws here, and the catch below leaves this font's width and offset tables unset.
            System.out.println((int)this.charsets[index].charAt(this.charsets[index].length() - 1));
            System.out.println((int)this.charsets[index].charAt(this.charsets[index].length() - 2));
            System.out.println((int)this.charsets[index].charAt(this.charsets[index].length() - 3));
            System.out.println((int)this.charsets[index].charAt(this.charsets[index].length() - 4));
            System.out.println((int)this.charsets[index].charAt(this.charsets[index].length() - 5));
            int length = this.charsets[index].length();
            this.charWidths[index] = new byte[length];
            this.charOffsets[index] = new short[length];
            int offset = 0;

            // Offsets are a running sum of widths, giving each glyph's x position in one long
            // strip: widths 4, 5, 3 give offsets 0, 4, 9.
            for(int i = 0; i < length; ++i) {
                this.charWidths[index][i] = dis.readByte();
                this.charOffsets[index][i] = (short)offset;
                offset += this.charWidths[index][i];
            }

            try {
                dis.close();
            } catch (IOException e) {
                System.out.println((new StringBuffer()).append("addBMF dis.close(): ").append(e).toString());
            }

        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("addBMF: ").append(name).append(": ").append(e).toString());
        }
    }

    /**
     * Adds each glyph's width plus letter spacing, or the space width for space characters, then
     * removes the spacing after the last glyph: widths 4 and 5 with spacing 1 give 5 + 6 - 1 = 10.
     * A character missing from the charset makes indexOf return -1, and the width summed up to
     * that point is returned.
     */
    private static int stringWidth(String text, int font) {
        int width = 0;
        char c = ' ';

        try {
            for(int i = 0; i < text.length(); ++i) {
                c = text.charAt(i);
                // The right single quotation mark is measured and drawn as an ASCII apostrophe, so
                // the charset only needs the apostrophe.
                if (c == '\u2019') {
                    c = '\'';
                }

                if (!isSpace(c)) {
                    width += charWidths[font][charsets[font].indexOf(c)] + letterSpacing[font];
                } else {
                    width += spaceWidths[font];
                }
            }

            width -= letterSpacing[font];
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("stringWidth: c = ").append(c).append(", ").append((int)c).append(" : ").append(e).toString());
            e.printStackTrace();
        }

        return width;
    }

    public static int getHeight(int font) {
        return charHeights[font];
    }

    /**
     * Text narrower than w is centred; wider text is clipped to w by one line height and, once pos
     * is positive, scrolled left by pos. Two copies drawn loopWidth apart let the second follow
     * the first after a 20-pixel gap: width 100 gives loopWidth 120, and pos 130 places the copies
     * at x-5 and x+115.
     */
    public final void drawScrolling(Graphics g, String text, int x, int y, int w, int h, int font, int pos, int align, int topOrBottomY) {
        int width = stringWidth(text, font);
        if (width >= w) {
            g.setClip(x, y, w, charHeights[font]);
            if (pos > 0) {
                int loopWidth = 20 + width;

                for(int i = 0; i < 2; ++i) {
                    drawString(g, text, x + 5 - pos % loopWidth + i * loopWidth, y, w, Graphics.LEFT, font);
                }
            } else {
                drawString(g, text, x + 5, y, w, Graphics.LEFT, font);
            }
        } else {
            drawString(g, text, x, y, w, Graphics.HCENTER, font);
        }

    }

    public final void drawString(Graphics g, String text, int x, int y, int clipWidth, int align, int font) {
        int width = 0;
        char c = 0;

        try {
            // Only centred and right alignment need the width. Centring places the text in the
            // span from x to x + clipWidth, so width 40 in clipWidth 100 starts 30 pixels in;
            // RIGHT treats x as the right edge.
            if (align == Graphics.HCENTER || align == Graphics.RIGHT) {
                width = stringWidth(text, font);
            }

            if (align == Graphics.HCENTER) {
                x += clipWidth / 2 - width / 2;
            } else if (align == Graphics.RIGHT) {
                x -= width;
            }

            for(int i = 0; i < text.length(); ++i) {
                c = text.charAt(i);
                if (c == '\u2019') {
                    c = '\'';
                }

                // Each draw returns the advance, which is either the glyph width plus spacing or
                // the space width; a missing character throws, so the rest of the string is not
                // drawn and the error is printed.
                if (fontTypes[font] == 0) {
                    x += drawBitmapChar(g, c, x, y, font);
                } else if (fontTypes[font] == 1) {
                    x += drawVectorChar(g, c, x, y, font);
                }
            }

        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("drawString: ").append(text).append(", font = ").append(font).append(", ").append(e).toString());
        }
    }

    private int drawBitmapChar(Graphics g, char c, int x, int y, int font) throws Exception {
        if (isSpace(c)) {
            return spaceWidths[font];
        }

        int charIndex;
        if ((charIndex = charsets[font].indexOf(c)) < 0) {
            throw new Exception((new StringBuffer()).append("bitmap char not found: ").append((int)c).toString());
        }

        // The sheet wraps the glyph strip into rows imageColumns pixels wide and charHeight tall:
        // offset 230 with 100 columns and height 12 reads from x 30, y 24.
        g.drawRegion(fontImages[font],
                    charOffsets[font][charIndex] % imageColumns[font],
                    (charOffsets[font][charIndex] / imageColumns[font]) * charHeights[font],
                    charWidths[font][charIndex], charHeights[font],
                    Sprite.TRANS_NONE, x, y, Graphics.LEFT | Graphics.TOP);
        return charWidths[font][charIndex] + letterSpacing[font];
    }

    private int drawVectorChar(Graphics g, char c, int x, int y, int font) throws Exception {
        if (isSpace(c)) {
            return spaceWidths[font];
        }

        int charIndex;
        if ((charIndex = charsets[font].indexOf(c)) < 0) {
            throw new Exception((new StringBuffer()).append("fillrect char not found: ").append((int)c).toString());
        }

        // Each glyph is a list of rectangles packed as (x << 4 | w, y << 4 | h) byte pairs.
        int start = charIndex * 2;
        // The two header bytes at 2 * charIndex hold the glyph's start as a high part shifted by 7
        // plus a low part: bytes 1 and 10 give 138.
        int glyphStart = (glyphData[font][start] << 7) + glyphData[font][start + 1];

        // The byte at glyphStart is the rectangle count, and the rectangles begin two bytes later.
        // For example, bytes 0x23 and 0x14 draw a 3 by 4 rectangle offset 2 right and 1 down, in
        // the color already set on g.
        for(int i = 0; i < glyphData[font][glyphStart]; ++i) {
            start = glyphStart + 2 + i * 2;
            int w = glyphData[font][start] & 15;
            int h = glyphData[font][start + 1] & 15;
            int dx = glyphData[font][start] >> 4 & 15;
            int dy = glyphData[font][start + 1] >> 4 & 15;
            g.fillRect(x + dx, y + dy, w, h);
        }

        return charWidths[font][charIndex] + letterSpacing[font];
    }

    /**
     * Underscore and the no-break space count as spaces, so they advance by the space width and
     * need no glyph.
     */
    private static boolean isSpace(char c) {
        return c == ' ' || c == '\u00a0' || c == '_';
    }

    /**
     * Copies the whole resource one byte at a time until read returns -1; any failure, including a
     * missing resource, is printed and null is returned.
     */
    private byte[] readResource(String name) {
        byte[] retval = null;

        try {
            InputStream is = (this.getClass().getResourceAsStream(name));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            int b;
            for(b = is.read(); b >= 0; b = is.read()) {
                baos.write(b);
            }

            retval = baos.toByteArray();
        } catch (Exception e) {
            String str = (new StringBuffer()).append("getFileAsBytes: ").append(e).toString();
            System.out.println(str);
        }

        return retval;
    }

    /**
     * Word-wraps at spaces and forces breaks at newline or '$'. At each break character it
     * measures the text since start; if that reaches maxWidth, the line ends at the previous
     * break, lastSpace, and the next line starts after it. Null or empty text gives an empty
     * array.
     */
    public final String[] splitString(String text, int maxWidth, int font) {
        String[] result = new String[0];

        try {
            if (text != null && !text.equals("")) {
                int lastSpace = 0;
                int start = 0;
                int i = 0;
                // Sized one entry past the text length as the line bound; this static array is
                // reused across calls, and only its used part is copied into result.
                table = new String[text.length() + 1];

                for(int pos = 0; pos < text.length(); ++pos) {
                    char c;
                    if ((c = text.charAt(pos)) == ' ' || c == '\n' || c == '$') {
                        int segmentWidth;
                        // A newline or '$' first wraps if needed, then always ends the current
                        // line, and the break character itself is dropped.
                        if (text.charAt(pos) == '\n' || text.charAt(pos) == '$') {
                            segmentWidth = stringWidth(text.substring(start, pos), font);
                            if (segmentWidth >= maxWidth) {
                                table[i++] = text.substring(start, lastSpace);
                                start = lastSpace + 1;
                            }

                            table[i++] = text.substring(start, pos);
                            start = pos + 1;
                        } else {
                            segmentWidth = stringWidth(text.substring(start, pos), font);
                            if (segmentWidth >= maxWidth) {
                                table[i++] = text.substring(start, lastSpace);
                                start = lastSpace + 1;
                            }
                        }

                        lastSpace = pos;
                    }
                }

                // The tail after the last break gets the same width check, so an overlong final
                // segment is split once at lastSpace.
                int widthOfRest = stringWidth(text.substring(start), font);
                if (widthOfRest >= maxWidth) {
                    table[i++] = text.substring(start, lastSpace);
                    start = lastSpace + 1;
                }

                table[i++] = text.substring(start);
                result = new String[i];
                System.arraycopy(table, 0, result, 0, result.length);
            }
        } catch (Exception e) {
            String str = (new StringBuffer()).append("splitString: ").append(e).toString();
            System.out.println(str);
        }

        return result;
    }

    /**
     * Wraps to w - x, centres each line within w starting at x, moves down lineHeight per line,
     * and returns the number of lines drawn.
     */
    public final int drawWrappedText(Graphics g, String text, int x, int y, int w, int h, int font, int lineHeight, boolean limitLines) {
        int lineCount = 0;

        String[] lines = splitString(text, w - x, font);

        int i;
        for(i = 0; i < lines.length; ++i) {
            drawString(g, lines[i], x, y + i * lineHeight, w, Graphics.HCENTER, font);
        }
        lineCount = i;

        return lineCount;
    }
}
