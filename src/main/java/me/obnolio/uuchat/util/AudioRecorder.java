/*
 * Records microphone audio as AMR narrow-band through one static MediaRecorder and tracks whether
 * recording is under way. generateFilePath creates the audio folder under external storage and
 * returns a new file name in it; start stops any current recorder, then configures, prepares and
 * starts a new one; stop releases it even when stopping throws.
 */
package me.obnolio.uuchat.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AudioRecorder {

	private AudioRecorder() {
	}

	private static final String TAG = "AudioRecorder";

	private static final String AUDIO_DIR = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/me.obnolio.uuchat/Audio/";

	private static final String AUDIO_PATH = "/Android/data/me.obnolio.uuchat/Audio/";

	private static MediaRecorder sMediaRecorder = null;

	private static boolean sRecording = false;

	public static String generateFilePath() {
		File dir = new File(AUDIO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A clock reading of 1234 ms gives audio_1234.a inside AUDIO_DIR.
		String audioName = "audio_" + String.valueOf(System.currentTimeMillis())
				+ ".a";
		return AUDIO_DIR + audioName;
	}

	public static void start(String filePath) {
		try {
			stop();
			sMediaRecorder = new MediaRecorder();
			sMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			sMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			sMediaRecorder.setOutputFile(filePath);
			sMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			sMediaRecorder.prepare();
			sMediaRecorder.start();
			// Set only after start returns, so a failed start leaves the flag as stop left it,
			// false.
			sRecording = true;
		} catch (Exception e) {
			Log.e(TAG, "start failed");
			if (sMediaRecorder != null) {
				sMediaRecorder.release();
				sMediaRecorder = null;
			}
		}
	}

	public static void stop() {
		try {
			if (sMediaRecorder == null) {
				sRecording = false;
			} else {
				// MediaRecorder.stop can throw, for instance right after start; finally still
				// releases the recorder and resets the flag, and the outer catch only logs.
				try {
					sMediaRecorder.stop();
				} finally {
					sMediaRecorder.release();
					sMediaRecorder = null;
					sRecording = false;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "stop failed");
		}
	}

	public static boolean isRecording() {
		return sRecording;
	}

	public static double getAmplitude() {
		return (sMediaRecorder == null) ? 0 : sMediaRecorder.getMaxAmplitude();
	}

	public static void deleteAudioFile(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}
}
