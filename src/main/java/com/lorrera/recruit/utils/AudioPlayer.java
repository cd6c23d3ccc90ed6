/*
 * Plays voice clips through one shared MediaPlayer and animates the tapped bubble while the clip
 * plays. play records the path and the bubble, starts the animation and prepares the player
 * asynchronously. Completion, a failed source and the next play call all go through stop, which
 * releases the player and resets the bubble to its first frame. This state is shared only through
 * the instance that getInstance returns.
 */
package com.lorrera.recruit.utils;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.app.huibo.utils.ToastUtils;
import com.lorrera.recruit.R;

import java.io.File;

/**
 * Plays chat voice messages one at a time and holds the last recording. Playing the clip that is
 * playing stops it; a new clip stops the old one first.
 */
public class AudioPlayer {

    private static AudioPlayer instance;

    private MediaPlayer player;
    private String playingPath;
    private ImageView animView;
    private File recordFile;
    private long recordDuration;

    public static synchronized AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** The last recording, null when there is none. */
    public File getRecordFile() {
        return recordFile;
    }

    /** Length of the last recording in ms. */
    public long getRecordDuration() {
        return recordDuration;
    }

    /** side 1 = own message, 2 = the other side's; it picks the bubble's animation. */
    public void play(String path, ImageView anim, int side) {
        // Taken before stop, because stop clears playingPath; a second tap on the clip that is
        // playing then only stops it.
        boolean same = path != null && path.equals(playingPath);
        stop();
        if (same) {
            return;
        }
        playingPath = path;
        animView = anim;
        // anim must be non-null; any side other than 1 gets the other side's animation.
        anim.setImageResource(side == 1 ? R.drawable.enp_voice_play_self : R.drawable.enp_voice_play_other);
        if (anim.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) anim.getDrawable()).start();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> stop());
        // prepareAsync returns at once, and playback starts only when this listener hears that the
        // clip is ready.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (Exception e) {
            ToastUtils.show("播放失败");
            // setDataSource can fail on a bad path; stop then undoes the animation started above.
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (animView != null && animView.getDrawable() instanceof AnimationDrawable) {
            AnimationDrawable drawable = (AnimationDrawable) animView.getDrawable();
            drawable.stop();
            // Going back to frame 0 leaves the bubble showing its idle icon.
            drawable.selectDrawable(0);
        }
        animView = null;
        playingPath = null;
    }
}
