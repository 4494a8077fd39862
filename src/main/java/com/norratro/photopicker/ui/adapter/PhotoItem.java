/*
 * Grid cell for one photo with a selectable check mark. setPhoto loads the image through Glide
 * from the photo's original path and mirrors its checked flag as a grey multiply tint and a
 * checked or unchecked box drawable; setPosition records which adapter entry the cell shows. Taps
 * are routed by view id: a tap on the check box goes to OnCheckBoxClickListener with the current
 * selected flag, and any other tap on the cell goes to OnPhotoItemClickListener.
 */
package com.norratro.photopicker.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.norratro.photopicker.model.PhotoInfo;

import me.obnolio.uuchat.R;

public class PhotoItem extends LinearLayout implements View.OnClickListener {

    private ImageView mPhotoImg;
    private ImageView mPhotoChk;
    private OnCheckBoxClickListener mOnCheckBoxClickListener;
    private OnPhotoItemClickListener mOnPhotoItemClickListener;
    /**
     * Copy of the checked flag from the last setPhoto; onCheckBoxClick receives it, so it holds
     * the state from before the tap is handled.
     */
    private boolean isSelected;
    private PhotoInfo mPhoto;
    private int mPosition;

    private PhotoItem(Context context) {
        super(context);
    }

    public PhotoItem(Context context, OnCheckBoxClickListener photoItemCheckedListener,
                     OnPhotoItemClickListener photoItemClickListener) {
        this(context);
        init(context, photoItemCheckedListener, photoItemClickListener);
    }

    private void init(Context context, OnCheckBoxClickListener photoItemCheckedListener,
                      OnPhotoItemClickListener photoItemClickListener) {
        mOnCheckBoxClickListener = photoItemCheckedListener;
        mOnPhotoItemClickListener = photoItemClickListener;
        LayoutInflater.from(context).inflate(R.layout.layout_photo_item, this, true);
        mPhotoImg = (ImageView) findViewById(R.id.photo_img);
        mPhotoChk = (ImageView) findViewById(R.id.photo_chk);
        // The check box and the whole cell share this listener; onClick tells them apart by id.
        mPhotoChk.setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setPhoto(PhotoInfo photo) {
        // When a recycled cell already shows an equal photo, the Glide load is skipped; the
        // checked state below is still refreshed on every call.
        if (mPhoto == null || !mPhoto.equals(photo)) {
            String photoPath = photo.getOriginalPath();
            setImageDrawable(photoPath);
        }
        mPhoto = photo;
        isSelected = photo.isChecked();
        setColorFilter(photo.isChecked());
        setChecked(photo.isChecked());
    }

    private void setImageDrawable(String photoPath) {
        loadImage(photoPath);
    }

    private void loadImage(String path) {
        Glide.with(getContext())
                .load(path)
                .into(mPhotoImg);
    }

    private void setColorFilter(boolean isChecked) {
        if (isChecked) {
            setDrawingCache();
            // MULTIPLY with GRAY darkens every colour channel, which dims the selected photo.
            mPhotoImg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            mPhotoImg.clearColorFilter();
        }
    }

    private void setDrawingCache() {
        mPhotoImg.setDrawingCacheEnabled(true);
        mPhotoImg.buildDrawingCache();
    }

    private void setChecked(boolean isChecked) {
        if (isChecked) {
            mPhotoChk.setImageResource(R.drawable.ic_checkbox_pressed);
        } else {
            mPhotoChk.setImageResource(R.drawable.ic_checkbox_normal);
        }
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        // Clicks from the cell itself carry the cell's own id, so anything other than the check
        // box counts as a photo tap.
        if (v.getId() == R.id.photo_chk) {
            if (mOnCheckBoxClickListener != null) {
                mOnCheckBoxClickListener.onCheckBoxClick(this, mPosition, isSelected);
            }
        } else {
            if (mOnPhotoItemClickListener != null) {
                mOnPhotoItemClickListener.onPhotoItemClick(this, mPosition);
            }
        }
    }

    public interface OnCheckBoxClickListener {
        public void onCheckBoxClick(PhotoItem photoItem, int position, boolean isSelected);
    }

    public interface OnPhotoItemClickListener {
        public void onPhotoItemClick(PhotoItem photoItem, int position);
    }
}
