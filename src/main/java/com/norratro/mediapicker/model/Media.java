package com.norratro.mediapicker.model;

import java.io.Serializable;

/**
 * A picked picture or video: its file path and its MediaType.
 */
public class Media implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mData;
    private final int mMediaType;

    public Media(String data, int mediaType) {
        mData = data;
        mMediaType = mediaType;
    }

    public String getData() {
        return mData;
    }

    public int getMediaType() {
        return mMediaType;
    }
}
