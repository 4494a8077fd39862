/*
 * Stand-in for VoicePlayer of the voice changer library com.norratro.voicechanger (an outside
 * library: no file of it is in the project, no registry serves it). Plays one voice file at a time
 * with MediaPlayer. newInstance gives the one player of the app, so the chat list sees what the
 * chat screen plays and a new recording stops any playing voice.
 */
package com.norratro.voicechanger;

import android.media.MediaPlayer;
import android.util.Log;

public class VoicePlayer {

    private static VoicePlayer sInstance;

    private MediaPlayer mPlayer;
    private String mCurrentPath;

    private VoicePlayer() {
    }

    public static synchronized VoicePlayer newInstance() {
        if (sInstance == null) {
            sInstance = new VoicePlayer();
        }
        return sInstance;
    }

    /** Stops what is playing and plays the file at path; a file that can't be played is skipped. */
    public void startPlaying(String path) {
        stopPlaying();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (Exception e) {
            Log.e("VoicePlayer", "cannot play " + path, e);
            player.release();
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mPlayer) {
                    stopPlaying();
                }
            }
        });
        mPlayer = player;
        mCurrentPath = path;
        player.start();
    }

    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mCurrentPath = null;
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /** The file being played, null when none. */
    public String getCurrentPath() {
        return mCurrentPath;
    }

    /** Milliseconds played of the current file, 0 when none. */
    public int getCurrentPosition() {
        return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
    }
}
