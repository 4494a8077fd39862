/*
 * Builds the argument string, without the executable name, for an ffmpeg run that re-encodes a
 * source video to H.264 baseline video and AAC audio, optionally forcing a frame size at a 16:9
 * aspect. A missing target file is created empty first.
 */
package me.obnolio.uuchat.util;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class FFmpegCommandBuilder {

	private FFmpegCommandBuilder() {
	}

	public static String build(String sourcePath, String targetPath, String videoSize) {
		File targetFile = new File(targetPath);
		// Creation failures are ignored and the command is still returned.
		if (!targetFile.exists()) {
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
			}
		}
		StringBuilder stringBuilder = new StringBuilder();
		// overwrite
		stringBuilder.append("-y");
		stringBuilder.append(" ").append("-i");
		stringBuilder.append(" ").append(sourcePath);
		// Without a size ffmpeg keeps the source dimensions.
		if (!TextUtils.isEmpty(videoSize)) {
			stringBuilder.append(" ").append("-s").append(" ").append(videoSize).append(" ").append("-aspect 16:9");
		}
		stringBuilder.append(" ").append("-c:v libx264 -preset ultrafast -profile:v baseline -level 3.0 -movflags +faststart -c:a aac -strict -2");
		stringBuilder.append(" ").append(targetPath);
		return stringBuilder.toString();
	}
}
