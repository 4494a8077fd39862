package com.norratro.photopicker.model;

import java.io.Serializable;

/**
 * One picture of the picker grid, or the camera entry at its head. Two photos are equal when
 * their paths are, so a fresh load can find the photos already selected.
 */
public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mOriginalPath;
    private boolean mIsCamera;
    private boolean mIsChecked;

    public PhotoInfo(boolean isCamera) {
        mIsCamera = isCamera;
    }

    public PhotoInfo(String originalPath) {
        mOriginalPath = originalPath;
    }

    public String getOriginalPath() {
        return mOriginalPath;
    }

    public boolean isCamera() {
        return mIsCamera;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoInfo)) {
            return false;
        }
        PhotoInfo other = (PhotoInfo) o;
        return mIsCamera == other.mIsCamera && (mOriginalPath == null
                ? other.mOriginalPath == null : mOriginalPath.equals(other.mOriginalPath));
    }

    @Override
    public int hashCode() {
        return mOriginalPath == null ? (mIsCamera ? 1 : 0) : mOriginalPath.hashCode();
    }
}
