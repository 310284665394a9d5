/*
 * Plays sounds identified by byte index through a small pool of MMAPI players. configure supplies
 * per-sound tables for format (an index into the MIME and extension lists), numeric file name,
 * player slot and loop count, so a sound named 5 with format 0 loads "/5.mid". Requests enter a
 * two-entry queue, and each processQueue call handles the head, starting it only when its slot is
 * idle. activeSounds records which sound each slot last started, so a slot can reuse its player
 * and end-of-media events can re-queue that sound.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    private Player[] players = new Player[13];
    private byte[] formats;
    private byte[] fileNames;
    private byte[] playerSlots = new byte[19];
    private byte[] loopCounts = new byte[19];
    private byte[] activeSounds = new byte[13];
    private byte[] queue = new byte[2];
    private byte queueTail = 0;
    private byte[] volumes = new byte[19];
    private byte masterVolume;
    private static final String[] mimeTypes = new String[]{"audio/midi", "audio/x-wav", "audio/amr"};
    private static final String[] fileExtensions = new String[]{".mid", ".wav", ".amr"};
    
    public SoundPlayer(int playerCount, int queueSize, int soundCount) {
        // Needed because the queue array starts as zeros with queueTail 0, which would read as one
        // queued sound 0.
        this.clearQueue();
    }

    public final void configure(byte[] formats, byte[] fileNames, byte[] playerSlots, byte[] loopCounts) {
        this.formats = formats;
        this.fileNames = fileNames;
        this.playerSlots = playerSlots;
        this.loopCounts = loopCounts;
    }

    public final void setVolumes(byte[] volumes) {
        this.volumes = volumes;
    }

    public final void resetVolume(byte volume) {
        // Master volume is a percentage applied to each sound's own volume in processQueue.
        this.masterVolume = 100;
    }
    
    public final void enqueue(byte sound) {
        // queueTail is the index of the last entry and -1 when empty; it stops at the last index,
        // so with two entries a third request overwrites the second.
        this.queueTail = (byte)(this.queueTail + 1 > this.queue.length - 1 ? this.queue.length - 1 : this.queueTail + 1);
        this.queue[this.queueTail] = sound;
    }
    
    public final void playOrQueue(byte sound) {
        // Queues only if this sound is not already the one playing in its slot, so repeated
        // requests do not restart it.
        if (!(this.isPlaying(sound) && this.activeSounds[this.playerSlots[sound]] == sound)) {
            this.enqueue(sound);
        }
        
    }
    
    // Queue entry 63 stops everything, entries from 64 up stop sound (entry - 64), others are played.
    public final void processQueue() {
        // queueTail >= 0 means the queue is not empty; a head whose slot is busy stays queued
        // until a later call.
        if (this.queueTail >= 0 && this.queue[0] == 63) {
            this.dequeue();
            this.stopAll();
        } else if (this.queueTail >= 0 && this.queue[0] >= 64) {
            this.stopSound((byte)(this.dequeue() - 64));
        } else if (this.queueTail >= 0 && !this.isPlaying(this.queue[0])) {
            byte sound = this.dequeue();

            try {
                this.preparePlayer(sound);
                VolumeControl volumeControl = (VolumeControl)this.players[this.playerSlots[sound]].getControl("VolumeControl");
                // The level is the sound's volume scaled by the master percentage: volume 80 at
                // master 50 sets level 40.
                volumeControl.setLevel(this.volumes[sound] * this.masterVolume / 100);
                this.startPlayer(sound);
            } catch (Exception e) {
                System.out.println("playSound: ");
            }

        }
    }

    private void clearQueue() {
        for(int i = 0; i < this.queue.length; ++i) {
            this.queue[i] = -1;
        }

        this.queueTail = -1;
    }
    
    /**
     * Stops every created player and also discards pending requests.
     */
    public final void stopAll() {
        for(int i = 0; i < this.players.length; ++i) {
            if (this.players[i] != null) {
                this.stopPlayer(i);
            }
        }

        this.clearQueue();
    }
    
    public final void stopSound(byte sound) {
        this.stopPlayer(this.playerSlots[sound]);
    }
    
    private void stopPlayer(int player) {
        try {
            // Stop is polled for up to 11 one-millisecond waits. After that, deallocate returns
            // the player to REALIZED, and a later start prefetches it again.
            if (this.players[player] != null && this.players[player].getState() == Player.STARTED) {
                this.players[player].stop();
                int i = 0;

                while(i <= 10 && this.players[player].getState() == Player.STARTED) {
                    Thread.sleep(1L);
                    if (i == 10) {
                        String str = (new StringBuffer()).append("stopPlayer failed ").append(player).toString();
                        System.out.println(str);
                    }

                    ++i;
                }
            }

            this.players[player].deallocate();
        } catch (Exception e) {
            System.out.println("stopPlayer: ");
        }

    }
    
    private byte dequeue() {
        // Removes and returns the head by shifting each entry one place toward index 0 and filling
        // the last place with -1.
        byte retval = this.queue[0];

        for(int i = 0; i < this.queue.length - 1; ++i) {
            this.queue[i] = this.queue[i + 1];
        }

        this.queue[this.queue.length - 1] = -1;
        this.queueTail = (byte)(this.queueTail - 1 < -1 ? -1 : this.queueTail - 1);
        return retval;
    }


    private boolean preparePlayer(int sound) {
        try {
            // The slot's player is reused only when it last started this same sound; otherwise it
            // is closed and replaced by a new player for this sound's file.
            if (this.players[this.playerSlots[sound]] == null || sound != this.activeSounds[this.playerSlots[sound]]) {
                if (this.players[this.playerSlots[sound]] != null) {
                    this.players[this.playerSlots[sound]].close();
                }
                this.players[this.playerSlots[sound]] = this.createPlayer("/" + this.fileNames[sound] + "" + fileExtensions[this.formats[sound]], mimeTypes[this.formats[sound]]);
                this.players[this.playerSlots[sound]].realize();
                int i = 0;

                // Polls for REALIZED about once per millisecond and prefetches once it is reached;
                // after 11 checks without it, returns false.
                while(i <= 10) {
                    if (this.players[this.playerSlots[sound]].getState() == Player.REALIZED) {
                        this.players[this.playerSlots[sound]].prefetch();
                        break;
                    }

                    if (i == 10) {
                        return false;
                    }

                    Thread.sleep(1L);
                    ++i;
                }
            }

            this.players[this.playerSlots[sound]].setMediaTime(0L);
            return true;
        } catch (Exception e) {
            System.out.println("preparePlayer: ");
            return false;
        }
    }

    private boolean startPlayer(byte sound) {
        try {
            // A loop count of 1 is the player default, so it is set only for other values; in
            // MMAPI, -1 loops without end.
            if (this.loopCounts[sound] != 1) {
                this.players[this.playerSlots[sound]].setLoopCount(this.loopCounts[sound]);
            }

            this.players[this.playerSlots[sound]].start();
            int i = 0;

            // activeSounds is updated only once the player reports STARTED within about 50 ms;
            // otherwise false is returned and the slot's record stays unchanged.
            while(i <= 50) {
                if (this.players[this.playerSlots[sound]].getState() == Player.STARTED) {
                    this.activeSounds[this.playerSlots[sound]] = sound;
                    return true;
                }

                if (i == 50) {
                    return false;
                }

                Thread.sleep(1L);
                ++i;
            }
        } catch (Exception e) {
            String str = (new StringBuffer()).append("startPlayer : ").append(sound).append(" : ").toString();
            System.out.println(str);
            return false;
        }

        return false;
    }

    private Player createPlayer(String resourceName, String mimeType) {
        try {
            InputStream is = this.getClass().getResourceAsStream(resourceName);
            Player p = Manager.createPlayer(is, mimeType);
            p.addPlayerListener(this);
            return p;
        } catch (Exception e) {
            System.out.println("createPlayer: ");
            return null;
        }
    }

    /**
     * Checks the slot, not the sound, so any sound sharing the slot that is still playing counts.
     */
    private boolean isPlaying(int sound) {
        return this.players[this.playerSlots[sound]] != null && this.players[this.playerSlots[sound]].getState() == Player.STARTED;
    }

    public final void playerUpdate(Player player, String event, Object evtData) {
        try {
            // When a player ends, the sound its slot last started is queued again, so it plays
            // again once processQueue reaches it.
            if (event == PlayerListener.END_OF_MEDIA) {
                byte index = -1;
                for(byte i = 0; i < this.players.length; ++i) {
                    if (this.players[i] == player) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    this.enqueue(this.activeSounds[index]);
                }
            }
        } catch (Exception e) {
        }
    }
}
