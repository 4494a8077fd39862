/*
 * Stand-in for VoiceChanger of the voice changer library com.norratro.voicechanger (an outside
 * library: no file of it is in the project, no registry serves it). Written from
 * AudioRecorderFragment: it records the microphone (16-bit mono PCM through AudioRecord), can
 * pause and stop, and changeVoice writes the recording as a WAV file, played faster for a higher
 * voice or slower for a lower one. Every step is told to the listener on the main thread as an
 * Event: 1 recording started, 2 recording failed, 3 volume (a Double from 0 to 10), 4 paused,
 * 5 stopped, 6 change started, 7 change failed, 8 change done (the file's path).
 */
package com.norratro.voicechanger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class VoiceChanger {

    public interface OnVoiceChangeListener {
        void onChangeEvent(Event event);
    }

    public static class Event {
        private final int mType;
        private final Object mObject;

        Event(int type, Object object) {
            mType = type;
            mObject = object;
        }

        public int getType() {
            return mType;
        }

        public Object getObject() {
            return mObject;
        }
    }

    private static final int SAMPLE_RATE = 8000;
    /** Longest recording kept, in seconds; the app pauses at 60 s. */
    private static final int MAX_SECONDS = 60;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnVoiceChangeListener mListener;
    /** The recording so far, 16-bit little-endian samples. */
    private final ByteArrayOutputStream mPcm = new ByteArrayOutputStream();
    private Thread mRecordThread;
    private volatile boolean mRecording;

    public void setOnVoiceChangeListener(OnVoiceChangeListener listener) {
        mListener = listener;
    }

    /** Starts a new recording; the one before is dropped. */
    public void startRecording() {
        endRecordThread();
        synchronized (mPcm) {
            mPcm.reset();
        }
        mRecording = true;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "voice-recorder");
        mRecordThread.start();
    }

    /** Stops taking sound in and keeps what was recorded. */
    public void pauseRecording() {
        endRecordThread();
        post(4, null);
    }

    /** Ends the recording; changeVoice then works on it. */
    public void stopRecording() {
        endRecordThread();
        post(5, null);
    }

    /** Writes the recording in the voice type to a new WAV file (event 8 with its path). */
    public void changeVoice(final VoiceType type) {
        final byte[] pcm;
        synchronized (mPcm) {
            pcm = mPcm.toByteArray();
        }
        post(6, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (pcm.length < 2) {
                    post(7, null);
                    return;
                }
                short[] samples = resample(toSamples(pcm), type.rate);
                String path = Utils.generateFilePath("voice_" + System.currentTimeMillis(), "wav");
                try {
                    writeWav(path, samples);
                    post(8, path);
                } catch (IOException e) {
                    post(7, null);
                }
            }
        }, "voice-changer").start();
    }

    private void record() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minSize, SAMPLE_RATE * 2));
            recorder.startRecording();
        } catch (RuntimeException e) {
            mRecording = false;
            post(2, null);
            return;
        }
        if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            recorder.release();
            mRecording = false;
            post(2, null);
            return;
        }
        post(1, null);
        short[] buffer = new short[SAMPLE_RATE / 10];
        long total = 0;
        while (mRecording && total < (long) SAMPLE_RATE * MAX_SECONDS) {
            int read = recorder.read(buffer, 0, buffer.length);
            if (read < 0) {
                break;
            }
            double sum = 0;
            synchronized (mPcm) {
                for (int i = 0; i < read; i++) {
                    mPcm.write(buffer[i] & 0xff);
                    mPcm.write((buffer[i] >> 8) & 0xff);
                    sum += (double) buffer[i] * buffer[i];
                }
            }
            total += read;
            if (read > 0) {
                double rms = Math.sqrt(sum / read);
                // 0 for silence up to 10 for the loudest sound, on a log scale.
                post(3, 10 * Math.log10(1 + rms) / Math.log10(1 + Short.MAX_VALUE));
            }
        }
        recorder.stop();
        recorder.release();
    }

    private void endRecordThread() {
        mRecording = false;
        if (mRecordThread != null) {
            try {
                mRecordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
    }

    private void post(final int type, final Object object) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onChangeEvent(new Event(type, object));
                }
            }
        });
    }

    private static short[] toSamples(byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
        }
        return samples;
    }

    /** The samples played rate times as fast, by linear interpolation. */
    private static short[] resample(short[] in, float rate) {
        if (rate == 1f) {
            return in;
        }
        short[] out = new short[Math.max(1, (int) (in.length / rate))];
        for (int i = 0; i < out.length; i++) {
            float pos = i * rate;
            int index = Math.min((int) pos, in.length - 1);
            int next = Math.min(index + 1, in.length - 1);
            float fraction = pos - index;
            out[i] = (short) (in[index] + (in[next] - in[index]) * fraction);
        }
        return out;
    }

    private static void writeWav(String path, short[] samples) throws IOException {
        int dataSize = samples.length * 2;
        byte[] header = new byte[44];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, 36 + dataSize);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, 1);                  // PCM
        putShort(header, 22, 1);                  // mono
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, SAMPLE_RATE * 2);      // bytes per second
        putShort(header, 32, 2);                  // bytes per frame
        putShort(header, 34, 16);                 // bits per sample
        putAscii(header, 36, "data");
        putInt(header, 40, dataSize);
        byte[] data = new byte[dataSize];
        for (int i = 0; i < samples.length; i++) {
            putShort(data, 2 * i, samples[i]);
        }
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(header);
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static void putAscii(byte[] b, int offset, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[offset + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int offset, int value) {
        putShort(b, offset, value);
        putShort(b, offset + 2, value >> 16);
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }
}
