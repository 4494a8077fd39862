/*
 * Shows one photo in a zoomable GestureImageView, loaded by Glide from the photo's original file
 * path, and forwards taps on that image to a listener set from outside.
 */
package com.norratro.photopicker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norratro.photopicker.model.PhotoInfo;
import com.polites.GestureImageView;

import me.obnolio.uuchat.R;

public class PhotoPreview extends LinearLayout implements View.OnClickListener {

    private GestureImageView mImageView;
    private OnClickListener mOnClickListener;

    /**
     * Every constructor delegates to the one-argument form, so XML attributes and styles are
     * ignored.
     */
    public PhotoPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context);
    }

    public PhotoPreview(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.photo_preview, this, true);

        mImageView = (GestureImageView) findViewById(R.id.image_view);
        mImageView.setOnClickListener(this);
    }

    public PhotoPreview(Context context, AttributeSet attrs) {
        this(context);
    }

    public void loadImage(PhotoInfo photo) {
        // The file scheme turns the local path into a URI for Glide.
        loadImage("file://" + photo.getOriginalPath());
    }

    private void loadImage(String uri) {
        Glide.with(getContext()).load(uri)
                .into(mImageView);
    }

    /**
     * Stores the listener instead of attaching it to this layout; it is called only for taps on
     * the inner image, which is passed as the view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_view) {
            if (mOnClickListener != null) {
                mOnClickListener.onClick(mImageView);
            }
        }
    }
}
