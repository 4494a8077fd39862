/*
 * Holds the description of one video message body: a location string, a thumbnail reference, a
 * duration, a data length and a ratio. Two checks classify the location by its scheme prefix.
 * Values are set through the constructor and the setters and read back with the getters, and
 * nothing in the class links them to each other.
 */
package me.obnolio.uuchat.model;

/**
 * 视频内容
 *
 */
public class VideoContent extends Content {
    private String videoUrl;
    private String thumbnailImage;
    private int duration;
    private int dataLength;
    private float ratio;

    /**
     * Only the location is set here. The other fields keep their Java defaults (null, 0, 0.0f)
     * until their setters run.
     */
    public VideoContent(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDataLength() {
        return dataLength;
    }

    public void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public boolean startsWithHttp() {
        boolean result = false;
        try {
            if (videoUrl.startsWith("http://") || videoUrl.startsWith("https://")) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    public boolean startsWithFile() {
        boolean result = false;
        try {
            result = videoUrl.startsWith("file://");
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public String toString() {
        return "VideoContent [videoUrl=" + videoUrl + ", thumbnailImage=" + thumbnailImage + ", duration=" + duration + ", dataLength=" + dataLength + ", ratio=" + ratio + "]";
    }
}
