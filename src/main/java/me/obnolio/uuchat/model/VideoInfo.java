/*
 * Carries the description of a video entry: an id, a location string, a thumbnail reference, and
 * the data length, play count and duration as long values. Its numeric fields are long, unlike the
 * int fields of VideoContent, so values beyond the int range fit. Only the implicit no-argument
 * constructor exists, so callers fill every field through setters.
 */
package me.obnolio.uuchat.model;

public class VideoInfo extends Content {

    private String videoId;
    private String videoUrl;
    private String thumbnailImage;
    /**
     * Because this is a long, sizes above 2,147,483,647 bytes are held without overflow.
     */
    private long dataLength;
    private long playTimes;
    private long duration;

    public long getPlayTimes() {
        return playTimes;
    }

    public void setPlayTimes(long playTimes) {
        this.playTimes = playTimes;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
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

    public long getDataLength() {
        return dataLength;
    }

    public void setDataLength(long dataLength) {
        this.dataLength = dataLength;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    @Override
    public String toString() {
        return "VideoInfo{" +
                "videoId='" + videoId + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", thumbnailImage='" + thumbnailImage + '\'' +
                ", dataLength=" + dataLength +
                ", playTimes=" + playTimes +
                ", duration=" + duration +
                '}';
    }
}
