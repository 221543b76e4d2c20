/*
 * Stand-in for the phone's media part (MMAPI), in place of the emulator's Manager on the classpath,
 * whose players have no VolumeControl: createPlayer gives a player that plays a sampled clip
 * through javax.sound.sampled, with a VolumeControl that sets the clip's gain. Where no audio
 * line can be had, that is a MediaException, as on a phone. Only the members the game calls.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

public final class Manager {

    private Manager() {
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new ClipPlayer(stream, type);
    }

    private static final class ClipPlayer implements Player, VolumeControl {

        private final InputStream stream;
        private final String type;
        private Clip clip;
        private int state = UNREALIZED;
        private int loopCount = 1;
        private int level = 100;
        private boolean muted;

        ClipPlayer(InputStream stream, String type) {
            this.stream = stream;
            this.type = type;
        }

        public void realize() throws MediaException {
            if (state == CLOSED) {
                throw new MediaException("closed");
            }
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        /**
         * Opens the clip on the machine's audio line.
         */
        public void prefetch() throws MediaException {
            realize();
            if (clip == null) {
                try {
                    clip = AudioSystem.getClip();
                    clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(stream)));
                } catch (Exception e) {
                    clip = null;
                    throw new MediaException(e.toString());
                }
                applyGain();
                state = PREFETCHED;
            }
        }

        /**
         * Plays the clip loopCount times, or forever at -1.
         */
        public void start() throws MediaException {
            prefetch();
            clip.loop(loopCount < 0 ? Clip.LOOP_CONTINUOUSLY : loopCount - 1);
            state = STARTED;
        }

        public void stop() {
            if (state == STARTED) {
                clip.stop();
                state = PREFETCHED;
            }
        }

        /**
         * Releases the audio line; a later prefetch cannot open it again, as the clip is read.
         */
        public void deallocate() {
            if (clip != null) {
                clip.close();
                clip = null;
                state = REALIZED;
            }
        }

        public void close() {
            deallocate();
            state = CLOSED;
        }

        public long setMediaTime(long now) {
            clip.setMicrosecondPosition(now);
            return clip.getMicrosecondPosition();
        }

        public long getMediaTime() {
            return clip == null ? TIME_UNKNOWN : clip.getMicrosecondPosition();
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return clip == null ? TIME_UNKNOWN : clip.getMicrosecondLength();
        }

        public String getContentType() {
            return type;
        }

        public void setLoopCount(int count) {
            loopCount = count;
        }

        public void addPlayerListener(PlayerListener listener) {
        }

        public void removePlayerListener(PlayerListener listener) {
        }

        public Control[] getControls() {
            return new Control[] {this};
        }

        public Control getControl(String name) {
            return name.endsWith("VolumeControl") ? this : null;
        }

        public void setMute(boolean mute) {
            muted = mute;
            applyGain();
        }

        public boolean isMuted() {
            return muted;
        }

        public int setLevel(int level) {
            this.level = Math.max(0, Math.min(100, level));
            applyGain();
            return this.level;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Level 0..100 is linear in amplitude: 50 gives about -6 dB; 0 or mute the least gain.
         */
        private void applyGain() {
            if (clip != null && clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
                float db = muted || level == 0 ? gain.getMinimum() : (float) (20 * Math.log10(level / 100.0));
                gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
            }
        }
    }
}
