/*
 * Chat content holding an audio path or URL and its duration, serialized to JSON through Content.
 */
package me.obnolio.uuchat.model;

public class AudioContent extends Content {
	private String audio;
	private int duration;

	public AudioContent(String audio, int duration) {
		this.audio = audio;
		this.duration = duration;
	}

	public String getAudio() {
		return audio;
	}

	public int getDuration() {
		return duration;
	}

	public boolean startsWithHttp() {
		boolean startWithHttp = false;
		// A null audio throws inside the try and is caught, so the method returns false instead of
		// failing.
		try {
			if (audio.startsWith("http://") || audio.startsWith("https://")) {
				startWithHttp = true;
			}
		} catch (Exception e) {
		}
		return startWithHttp;
	}

	@Override
	public String toString() {
		return "AudioContent [audio=" + audio + ", duration=" + duration + "]";
	}
}
