/*
 * Stand-in for VideoObject of the video converter library com.norratro.videoconverter (an outside
 * library: no file of it is in the project, no registry serves it). One conversion job: the video,
 * where the result goes, and the caller's extra (RealStatusFragment's upload id).
 */
package com.norratro.videoconverter;

public class VideoObject {

    private String mVideoPath;
    private String mOutPath;
    private String mExtra;

    public String getVideoPath() {
        return mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
    }

    public String getOutPath() {
        return mOutPath;
    }

    public void setOutPath(String outPath) {
        mOutPath = outPath;
    }

    public String getExtra() {
        return mExtra;
    }

    public void setExtra(String extra) {
        mExtra = extra;
    }
}
