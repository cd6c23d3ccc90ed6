package com.app.huibo.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

/**
 * Wraps one MediaPlayer. play() toggles: calling it while audio is playing stops playback instead
 * of restarting.
 */
public class VoicePlayer {
    private MediaPlayer player;

    public VoicePlayer() {
        ensurePlayer();
    }

    private void ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    /**
     * After release the player stays null. play() then returns immediately, because ensurePlayer
     * runs only in the constructor.
     */
    public void release() {
        if (player != null) {
            player.stop();
            player = null;
        }
    }

    public void play(Activity activity, Uri source, boolean loop) {
        if (player == null || activity == null || source == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                stopPlayback();
                return;
            }
            player.reset();
            player.setDataSource(activity, source);
            player.setLooping(loop);
            // Playback starts from onPrepared once asynchronous preparation finishes.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    player.start();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayback();
                }
            });
        } catch (Exception e) {
            // Any setup error is shown as a toast, and play() returns normally.
            ToastUtils.show("播放异常:" + e.getLocalizedMessage());
            e.getLocalizedMessage();
        }

    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

}
