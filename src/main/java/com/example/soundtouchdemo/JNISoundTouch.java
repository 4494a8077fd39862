/*
 * Wraps native audio-sample processing: setters pass format and parameters, putSamples hands
 * samples in, and receiveSamples returns samples as a short array.
 */
package com.example.soundtouchdemo;

public class JNISoundTouch {
    static{
        // Runs once at class initialization; if the library cannot be loaded it throws, and no
        // native method here can be called.
        System.loadLibrary("soundtouch");
    }

    public native void setChannels(int numChannels);

    public native void setSampleRate(int sampleRate);

    public native void setRate(float newRate);

    public native void setTempoChange(float newTempo);

    public native void setRateChange(float newRate);

    public native void setPitch(float newPitch);

    public native void setPitchSemiTones(int newPitch);

    public native void putSamples(short[] samples, int numSamples);

    public native short[] receiveSamples();
}
