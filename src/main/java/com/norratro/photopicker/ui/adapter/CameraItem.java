/*
 * Clickable grid cell that inflates the camera layout and forwards any tap on itself to the
 * OnCameraClickListener given at construction; with a null listener, taps do nothing.
 */
package com.norratro.photopicker.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import me.obnolio.uuchat.R;

public class CameraItem extends LinearLayout implements View.OnClickListener {

    private OnCameraClickListener mOnCameraClickListener;

    /**
     * Private, so each instance comes through the public constructor and gets its layout and
     * listener.
     */
    private CameraItem(Context context) {
        super(context);
    }

    public CameraItem(Context context, OnCameraClickListener cameraClickListener) {
        this(context);
        init(context, cameraClickListener);
    }

    private void init(Context context, OnCameraClickListener cameraClickListener) {
        mOnCameraClickListener = cameraClickListener;
        LayoutInflater.from(context).inflate(R.layout.layout_camera_item, this, true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnCameraClickListener != null) {
            mOnCameraClickListener.onCameraClick();
        }
    }


    /**
     * Callback a host implements to react to taps on the camera cell.
     */
    public interface OnCameraClickListener {
        public void onCameraClick();
    }
}
