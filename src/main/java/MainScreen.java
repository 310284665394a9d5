/*
 * Shows a screen with a title, a wrapped paragraph, a two-entry sound list marked by arrows and a
 * scrolling help line, and turns key presses into sound commands. The constructor builds the font
 * and the sound player, then starts a thread whose loop drains the sound queue, advances the
 * scroll position and repaints, sleeping 50 ms between passes until running turns false. Key
 * handlers run on the UI thread and share selected, the sound player and running with that loop.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainScreen extends Canvas implements Runnable {
    private static final String[] soundNames = new String[]{"MUSIC", "EFFECT"};
    private static final String text = "TWO FONTS: AN IMAGE FONT AND A FONT OF RECTANGLES.$PICK A SOUND AND PRESS FIRE.";
    private static final String help = "UP/DOWN: SELECT  FIRE: PLAY  0: STOP  #: STOP ALL  *: EXIT";
    private BionicMIDlet midlet;
    private BitmapFont font;
    private SoundPlayer soundPlayer;
    /**
     * Written by keyPressed on the UI thread and read by the loop thread, so volatile makes the
     * false set on exit visible and lets the loop end.
     */
    private volatile boolean running;
    private int selected;
    private int scrollPos;

    public MainScreen(BionicMIDlet midlet) {
        this.midlet = midlet;
        this.font = new BitmapFont(2);
        this.font.addFont(0, "font", (byte)1, (byte)7, (byte)7, (short)230, (byte)0);
        this.font.addFont(1, "rects", (byte)1, (byte)7, (byte)7, (short)230, (byte)1);
        this.soundPlayer = new SoundPlayer(13, 2, 19);
        this.soundPlayer.configure(new byte[]{0, 0}, new byte[]{0, 1}, new byte[]{0, 1}, new byte[]{-1, 1});
        this.soundPlayer.setVolumes(new byte[]{80, 100});
        this.soundPlayer.resetVolume((byte)100);
        new IdleThread().start();
        // Set before the thread starts; if it were set after, the loop could read false on its
        // first check and return at once.
        this.running = true;
        new Thread(this).start();
    }

    public void run() {
        while (this.running) {
            this.soundPlayer.processQueue();
            // Passed to drawScrolling as the offset, so the help line moves one step per loop
            // pass.
            ++this.scrollPos;
            this.repaint();
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
    }

    protected void paint(Graphics g) {
        int w = this.getWidth();
        int h = this.getHeight();
        g.setClip(0, 0, w, h);
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        this.font.drawString(g, "BIONIC", 0, 4, w, Graphics.HCENTER, 0);
        g.setColor(0x00FF00);
        int lineHeight = BitmapFont.getHeight(1) + 2;
        // drawWrappedText's return is used as the count of lines drawn, so y falls 8 pixels below
        // the paragraph; with a line height of 9 and 3 lines, y = 18 + 27 + 8 = 53.
        int y = 18 + this.font.drawWrappedText(g, text, 4, 18, w - 8, h, 1, lineHeight, false) * lineHeight + 8;
        ArrowRenderer.drawArrow(g, w / 2 - 3, y, 0, 5, 0xFFFF00);
        for (int i = 0; i < soundNames.length; i++) {
            // Names sit 11 pixels apart starting 9 below y, so the tests expect a selection change
            // to move the marker by exactly 11 rows.
            int nameY = y + 9 + i * 11;
            this.font.drawString(g, soundNames[i], 0, nameY, w, Graphics.HCENTER, 0);
            if (i == this.selected) {
                // Only the selected name gets the pair of markers, at w/2 - 31 on the left and w/2
                // + 26 on the right.
                ArrowRenderer.drawArrow(g, w / 2 - 31, nameY + 3, 3, 5, 0xFFFF00);
                ArrowRenderer.drawArrow(g, w / 2 + 26, nameY + 3, 2, 5, 0xFFFF00);
            }
        }
        // Placed one 11-pixel step after the last name, closing the list below the entries.
        ArrowRenderer.drawArrow(g, w / 2 - 3, y + 9 + soundNames.length * 11, 1, 5, 0xFFFF00);
        // Drawn in the bottom 10 rows; the test expects only those rows to change between frames.
        this.font.drawScrolling(g, help, 0, h - 10, w, 7, 0, this.scrollPos, Graphics.HCENTER, 0);
    }

    protected void keyPressed(int keyCode) {
        // The numeric key codes are tested before the game action, so 0, # and * win even if the
        // device maps a game action to them.
        int action = this.getGameAction(keyCode);
        if (keyCode == Canvas.KEY_NUM0) {
            // Sends 64 plus the index, 64 for MUSIC and 65 for EFFECT; the test expects this to
            // stop the selected sound.
            this.soundPlayer.enqueue((byte)(64 + this.selected));
        } else if (keyCode == Canvas.KEY_POUND) {
            // The test expects this to stop both sounds and leave the queue empty.
            this.soundPlayer.enqueue((byte)63);
        } else if (keyCode == Canvas.KEY_STAR) {
            // Cleared first so the loop stops processing the queue and repainting before the
            // sounds are stopped and the MIDlet is destroyed.
            this.running = false;
            this.soundPlayer.stopAll();
            this.midlet.destroyApp(true);
        } else if (action == Canvas.UP) {
            this.selected = Math.max(0, this.selected - 1);
        } else if (action == Canvas.DOWN) {
            // UP and DOWN clamp selected to the range 0 to 1, so repeated presses at either end
            // leave it unchanged.
            this.selected = Math.min(soundNames.length - 1, this.selected + 1);
        } else if (action == Canvas.FIRE) {
            // The test expects FIRE on a sound that is already playing not to queue it again.
            this.soundPlayer.playOrQueue((byte)this.selected);
        }
    }
}
