/*
 * Exercises SoundPlayer on its own, built with the same settings as MainScreen, and checks its
 * queue and player slots through reflection. The tests cover enqueueing past the queue's size,
 * requeueing a sound when its media ends, and closing a slot's old player when another sound takes
 * that slot.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundPlayerTest {
    // MainScreen's table: sound 0 the looping music, sound 1 the one-shot effect
    private static SoundPlayer soundPlayer() {
        // Mirrors MainScreen's constructor so that results carry over to the real screen.
        SoundPlayer soundPlayer = new SoundPlayer(13, 2, 19);
        soundPlayer.configure(new byte[]{0, 0}, new byte[]{0, 1}, new byte[]{0, 1}, new byte[]{-1, 1});
        soundPlayer.setVolumes(new byte[]{80, 100});
        soundPlayer.resetVolume((byte)100);
        return soundPlayer;
    }

    @Test
    public void enqueuePastTheQueueKeepsTheNewestLast() throws Exception {
        SoundPlayer soundPlayer = soundPlayer();
        soundPlayer.enqueue((byte)5);
        soundPlayer.enqueue((byte)6);
        soundPlayer.enqueue((byte)7);
        // The queue holds two entries; the third enqueue is expected to replace the last one,
        // leaving 5 then 7 with the tail at index 1.
        assertArrayEquals(new byte[]{5, 7}, (byte[]) Phone.field(soundPlayer, "queue"));
        assertEquals((byte)1, Phone.field(soundPlayer, "queueTail"));
    }

    @Test
    public void endOfMediaRequeuesTheEndedSoundOnly() throws Exception {
        SoundPlayer soundPlayer = soundPlayer();
        soundPlayer.enqueue((byte)1);
        // A single processQueue call is expected to start sound 1 at once.
        soundPlayer.processQueue();
        Player effect = ((Player[]) Phone.field(soundPlayer, "players"))[1];
        assertEquals(Player.STARTED, effect.getState());
        // Waits up to about 3 seconds for the effect to end and its player to close.
        for (int i = 0; i < 150 && effect.getState() != Player.CLOSED; i++) {
            Thread.sleep(20L);
        }
        // Once it ends, sound 1 is expected to be back in the queue at index 0.
        assertEquals((byte)0, Phone.field(soundPlayer, "queueTail"));
        assertEquals((byte)1, ((byte[]) Phone.field(soundPlayer, "queue"))[0]);

        // Neither a "stopped" event nor endOfMedia from a player outside any slot should change
        // the queue.
        soundPlayer.playerUpdate(effect, "stopped", null);
        soundPlayer.playerUpdate(Manager.createPlayer(SoundPlayer.class.getResourceAsStream("/0.mid"), "audio/midi"), "endOfMedia", null);
        assertEquals((byte)0, Phone.field(soundPlayer, "queueTail"));
    }

    @Test
    public void anotherSoundInTheSlotClosesTheOldPlayer() throws Exception {
        SoundPlayer soundPlayer = soundPlayer();
        // The third table now gives 0 for both sounds, which the test name treats as both sounds
        // sharing one slot.
        soundPlayer.configure(new byte[]{0, 0}, new byte[]{0, 1}, new byte[]{0, 0}, new byte[]{-1, 1});
        soundPlayer.enqueue((byte)0);
        soundPlayer.processQueue();
        Player music = ((Player[]) Phone.field(soundPlayer, "players"))[0];
        soundPlayer.stopSound((byte)0);
        soundPlayer.enqueue((byte)1);
        soundPlayer.processQueue();
        // Starting sound 1 in that slot should close the stopped music player.
        assertEquals(Player.CLOSED, music.getState());
    }
}
