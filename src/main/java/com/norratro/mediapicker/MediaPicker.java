package com.norratro.mediapicker;

import com.norratro.mediapicker.data.MediaType;

/**
 * Settings of the next MediaPickerActivity, made through static calls before it starts: which
 * media it lists, whether it offers the camera, how many items may be picked in all and how many
 * of those are picked already.
 */
public class MediaPicker {

    private static int sMediaType = MediaType.MEDIA_TYPE_IMAGE;
    private static boolean sShowCamera;
    private static int sSelectionLimit = 1;
    private static int sSelectedMediaCount;

    private MediaPicker() {
    }

    public static void showImage() {
        sMediaType = MediaType.MEDIA_TYPE_IMAGE;
    }

    public static void showAll() {
        sMediaType = MediaType.MEDIA_TYPE_ALL;
    }

    public static void showCamera(boolean show) {
        sShowCamera = show;
    }

    public static void setSelectionLimit(int limit) {
        sSelectionLimit = limit;
    }

    public static void setSelectedMediaCount(int count) {
        sSelectedMediaCount = count;
    }

    public static int getMediaType() {
        return sMediaType;
    }

    public static boolean isShowCamera() {
        return sShowCamera;
    }

    /**
     * How many more items may be picked now.
     */
    public static int getRemaining() {
        return sSelectionLimit - sSelectedMediaCount;
    }
}
