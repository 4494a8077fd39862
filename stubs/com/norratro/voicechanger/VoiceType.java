/*
 * Stand-in for VoiceType of the voice changer library com.norratro.voicechanger (an outside
 * library: no file of it is in the project, no registry serves it). The voices
 * AudioRecorderFragment offers: unchanged, a girl's (higher) and an uncle's (lower).
 */
package com.norratro.voicechanger;

public enum VoiceType {
    VT_NONE(1f),
    VT_ROSE(1.4f),
    VT_UNCLE(0.75f);

    /** How much faster the voice is played back; above 1 raises it, below 1 lowers it. */
    final float rate;

    VoiceType(float rate) {
        this.rate = rate;
    }
}
