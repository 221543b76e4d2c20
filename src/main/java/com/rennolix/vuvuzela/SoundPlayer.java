/*
 * Plays one looping WAV through a shared MMAPI Player whose volume starts at 0 and is then set
 * through setVolume. stop() releases the player. The playing flag gates setVolume and turns a
 * repeated stop() into a no-op.
 */
package com.rennolix.vuvuzela;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    private static final SoundPlayer instance = new SoundPlayer();
    private Player player;
    private VolumeControl volume;
    private boolean playing;

    private SoundPlayer() {
    }

    public static SoundPlayer getInstance() {
        return instance;
    }

    public final void start() {
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/res/sound/vuvuzela.wav"), "audio/x-wav");
            
            player.prefetch();
            // A loop count of -1 repeats the clip indefinitely.
            player.setLoopCount(-1);
                        
            volume = (VolumeControl) player.getControl("VolumeControl");
            if (volume != null) {
                volume.setLevel(0);
            }
            
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }        
        // playing becomes true even if setup threw; with volume or player still null, setVolume
        // and stop skip them.
        playing = true;
    }

    public final void stop() {
        if (!playing)
            return;
        
        playing = false;

        if (volume != null) {
            volume.setLevel(0);
            volume = null;
        }

        if (player != null) {
            // deallocate releases the prefetched resources before close shuts the player down.
            player.deallocate();
            player.close();
            player = null;
        }
    }

    public final void setVolume(int level) {
        if (playing && volume != null) {
            // Levels are clamped to 0 to 100; for example, 5 active moles give 125, which is
            // played at 100.
            if (level < 0) {
                volume.setLevel(0);
            } else if (level > 100) {
                volume.setLevel(100);
            } else {
                volume.setLevel(level);
            }
        }
    }
}
