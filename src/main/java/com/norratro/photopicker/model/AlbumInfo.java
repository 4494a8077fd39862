package com.norratro.photopicker.model;

/**
 * One entry of the album list: a folder of pictures (or all recent ones) with its photo count
 * and the path of its newest photo as cover.
 */
public class AlbumInfo {

    private String mName;
    private int mSize;
    private String mCover;
    private boolean mIsChecked;

    public AlbumInfo(String name, int size, String cover) {
        mName = name;
        mSize = size;
        mCover = cover;
    }

    public String getName() {
        return mName;
    }

    public int getSize() {
        return mSize;
    }

    public String getCover() {
        return mCover;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }
}
