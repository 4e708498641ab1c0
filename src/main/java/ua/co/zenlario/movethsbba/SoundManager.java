package ua.co.zenlario.movethsbba;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Process-wide holder for the looping ambient music player, reference-counted by acquire and
 * release, and for the music and sound effects switches.
 */
public final class SoundManager {
    private static SoundManager instance = null;
    private final Context context;
    private boolean effectsOn = false;
    private MediaPlayer player = null;
    private boolean musicOn = false;
    private int soundStack = 0;

    private SoundManager(Application theContext) {
        this.context = theContext;
    }

    /**
     * Returns null until init has been called.
     */
    public static SoundManager getInstance() {
        return instance;
    }

    public static SoundManager init(Application theContext) {
        // Later init calls return the first instance, whatever context they pass.
        if (instance == null) {
            instance = new SoundManager(theContext);
        }
        return instance;
    }

    private void setPlaying(boolean playing) {
        // The player is created only when none exists, so repeated true calls do not stack
        // players.
        if (playing && this.player == null) {
            this.player = MediaPlayer.create(this.context, R.raw.ambient);
            this.player.setLooping(true);
            this.player.start();
        }
        if (!playing && this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    public final void setMusicEnabled(boolean enable) {
        // Turning music on starts the player at once, and turning it off releases it, whatever the
        // count.
        setPlaying(enable);
        this.musicOn = enable;
    }

    public final void setEffectsEnabled(boolean enable) {
        this.effectsOn = enable;
    }

    public final boolean isEffectsEnabled() {
        return this.effectsOn;
    }

    public final boolean isMusicEnabled() {
        return this.musicOn;
    }

    public final void acquire() {
        // Playback starts only on the first acquire and only while music is on.
        if (this.soundStack == 0 && this.musicOn) {
            setPlaying(true);
        }
        this.soundStack++;
        Log.i(getClass().getName(), "Sound stack (on) " + this.soundStack);
    }

    public final void release() {
        this.soundStack--;
        Log.i(getClass().getName(), "Sound stack (off) " + this.soundStack);
        // The player is released when the count falls back to zero.
        if (this.soundStack == 0 && this.musicOn) {
            setPlaying(false);
        }
    }
}
