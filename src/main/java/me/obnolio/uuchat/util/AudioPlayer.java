/*
 * Plays one audio clip at a time through a single static MediaPlayer, from a file path or an asset
 * descriptor. Each start stops and releases the current player, then sets the source, prepares
 * synchronously and starts; any exception is logged and the partial player released. On completion
 * the player is released before the one static listener is told.
 */
package me.obnolio.uuchat.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

public class AudioPlayer {

	private static final String TAG = "AudioPlayer";

	private static MediaPlayer sMediaPlayer = null;

	private static OnPlayCompletedListener sListener = null;

	public interface OnPlayCompletedListener {
		void onCompleted();
	}

	public static void start(String audioPath) {
		try {
			// Stopping first means a new start replaces the clip in progress instead of adding a
			// second player.
			stop();
			sMediaPlayer = new MediaPlayer();
			sMediaPlayer.setDataSource(audioPath);
			sMediaPlayer.prepare();
			sMediaPlayer.start();
			sMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							AudioPlayer.stop();
							if (sListener != null) {
								sListener.onCompleted();
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "start failed");
			if (sMediaPlayer != null) {
				// Nulling the field keeps isPlaying and stop from touching a released player.
				sMediaPlayer.release();
				sMediaPlayer = null;
			}
		}
	}

	public static void start(AssetFileDescriptor afd) {
		try {
			stop();
			sMediaPlayer = new MediaPlayer();
			sMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			sMediaPlayer.prepare();
			sMediaPlayer.start();
			sMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							AudioPlayer.stop();
							if (sListener != null) {
								sListener.onCompleted();
							}
						}
					});
		} catch (Exception e) {
			Log.e(TAG, "start failed");
			if (sMediaPlayer != null) {
				sMediaPlayer.release();
				sMediaPlayer = null;
			}
		}
	}

	public static void stop() {
		try {
			if (sMediaPlayer != null) {
				sMediaPlayer.stop();
				sMediaPlayer.release();
				sMediaPlayer = null;
			}
		} catch (Exception e) {
			Log.e(TAG, "stop failed");
		}
	}

	public static boolean isPlaying() {
		// False when nothing has been started, or the last clip finished or failed.
		return sMediaPlayer == null ? false : sMediaPlayer.isPlaying();
	}

	public static void setOnPlayCompletedListener(OnPlayCompletedListener l) {
		sListener = l;
	}

}
