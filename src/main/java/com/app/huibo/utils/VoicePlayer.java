/*
 * Plays voice clips and records new ones for the chat through the shared object from
 * getInstance(), though the constructor is also public. Playback reuses one MediaPlayer, which is
 * reset for each clip. Recording builds a fresh MediaRecorder for each take and writes an AMR file
 * in the app cache directory. Callers call startRecord, then stopRecord, and then read
 * getRecordFile and getRecordDuration. The time limit and recording failures are reported to each
 * registered RecordListener.
 */
package com.app.huibo.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;

import com.app.huibo.callback.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one MediaPlayer. play() toggles: calling it while audio is playing stops playback instead
 * of restarting. The chat's voice messages are also recorded here, at most 60 s each.
 */
public class VoicePlayer {
    private static final VoicePlayer instance = new VoicePlayer();
    private MediaPlayer player;
    private MediaRecorder recorder;
    private File recordFile;
    private long recordStartTime;
    private long recordDuration;
    private final List<RecordListener> recordListeners = new ArrayList<>();

    public interface RecordListener {
        void onRecordTooLong();

        void onVoiceError();
    }

    public static VoicePlayer getInstance() {
        return instance;
    }

    public VoicePlayer() {
        ensurePlayer();
    }

    private void ensurePlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    public void release() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public void play(Activity activity, Uri source, boolean loop) {
        // ensurePlayer runs only in the constructor, so after release() has cleared the player,
        // every play call returns at once.
        if (player == null || activity == null || source == null) {
            return;
        }
        try {
            if (player.isPlaying()) {
                stopPlayback();
                return;
            }
            // reset returns the player to the idle state, which setDataSource requires, whether it
            // was stopped, finished or never used.
            player.reset();
            player.setDataSource(activity, source);
            player.setLooping(loop);
            // Preparation runs in the background; playback begins only in onPrepared.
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
                    // Stopping after completion leaves isPlaying false, so the next play call
                    // loads a clip instead of taking the stop branch.
                    stopPlayback();
                }
            });
        } catch (Exception e) {
            // Failures from setDataSource and the other calls surface only as a toast with the
            // exception message.
            ToastUtils.show("播放异常:" + e.getLocalizedMessage());
            e.getLocalizedMessage();
        }

    }

    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    public void addRecordListener(RecordListener listener) {
        recordListeners.add(listener);
    }

    public void removeRecordListener(RecordListener listener) {
        recordListeners.remove(listener);
    }

    /** Records from the microphone to a new file; the 60 s limit stops it and tells the listeners. */
    public void startRecord() {
        // A previous recorder is released without stop, so an unfinished take is abandoned and its
        // file reference replaced.
        releaseRecorder();
        recordFile = new File(AppContextHolder.getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".amr");
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs source, then output format, then encoder and output file before
            // prepare; a wrong order throws and lands in the catch below.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordFile.getPath());
            // 60 * 1000 ms is the 60 s limit.
            recorder.setMaxDuration(60 * 1000);
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecord();
                    // Listeners are iterated over a copy, so one may remove itself inside its
                    // callback.
                    for (RecordListener listener : new ArrayList<>(recordListeners)) {
                        listener.onRecordTooLong();
                    }
                }
            });
            recorder.prepare();
            recorder.start();
            // The start time is taken after start(), so the duration counts from when recording
            // actually began.
            recordStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            releaseRecorder();
            recordFile = null;
            for (RecordListener listener : new ArrayList<>(recordListeners)) {
                listener.onVoiceError();
            }
        }
    }

    /**
     * Ends the recording and keeps its file and length. Called with nothing recording, it drops the
     * last file, so a recording already handed on is not sent twice.
     */
    public void stopRecord() {
        if (recorder == null) {
            recordFile = null;
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example right
            // after start. The file is then dropped and recordDuration keeps its old value, so
            // check getRecordFile for null first.
            recorder.stop();
            recordDuration = System.currentTimeMillis() - recordStartTime;
        } catch (RuntimeException e) {
            recordFile = null;
        }
        releaseRecorder();
    }

    public void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    public File getRecordFile() {
        return recordFile;
    }

    public long getRecordDuration() {
        return recordDuration;
    }

}
