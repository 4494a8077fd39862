/*
 * Stand-in for Utils of the voice changer library com.norratro.voicechanger (an outside library:
 * no file of it is in the project, no registry serves it). Gives the path of a voice file; the
 * chat keeps downloaded voice clips there and VoiceChanger writes its voices there.
 */
package com.norratro.voicechanger;

import android.os.Environment;

import java.io.File;

public class Utils {

    private Utils() {
    }

    /** The path of the file name.extension in the voice folder, which is created. */
    public static String generateFilePath(String name, String extension) {
        File dir = new File(Environment.getExternalStorageDirectory(), "VoiceChanger");
        dir.mkdirs();
        return new File(dir, name + "." + extension).getAbsolutePath();
    }
}
