/*
 * Keeps at most one MediaPlayer per sound channel in players, indexed by channel number 0 to 2.
 * play releases the channel's previous player first, so a new track replaces the old one rather
 * than overlapping it. stop, stopall and stopVoice all go through the same release-and-null step.
 */
package net.torrario.avg.idea_gp;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Sound channels 0 BGM, 1 SE, 2 voice, each playing a file of the files folder.
 */
public class TMediaPlayer {
    private Context context;
    /**
     * A slot is null when nothing plays on that channel; the tests read this array directly.
     */
    MediaPlayer[] players = new MediaPlayer[3];

    TMediaPlayer(Context c) {
        context = c;
    }

    // a null name or a missing file plays nothing
    public void play(int channel, String name, boolean loop, int kind) {
        // Stopping comes before the null check, so play(channel, null, ...) acts as a stop; the
        // script's "@bgm stop" relies on this.
        stop(channel, true);
        if (name == null) {
            return;
        }
        File f = new File(context.getFilesDir(), name);
        if (!f.exists()) {
            return;
        }
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(f.getPath());
            mp.setLooping(loop);
            mp.prepare();
            mp.start();
            // The player is stored only after start returns, so a player whose prepare failed
            // never reaches the array.
            players[channel] = mp;
        } catch (IOException e) {
            mp.release();
        }
    }

    public void stop(int channel, boolean b) {
        if (players[channel] != null) {
            players[channel].release();
            // Nulling after release keeps isPlayingVoice and a second stop from touching a
            // released player.
            players[channel] = null;
        }
    }

    public void stopall(boolean b) {
        for (int i = 0; i < players.length; i++) {
            stop(i, b);
        }
    }

    public void stopVoice(boolean b) {
        stop(2, b);
    }

    public boolean isPlayingVoice() {
        return players[2] != null && players[2].isPlaying();
    }
}
