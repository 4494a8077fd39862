/*
 * Backs a three-per-row grid in which each entry becomes a camera cell or a photo cell, chosen by
 * the entry's isCamera flag, and both kinds are square views sized from the screen width. The
 * adapter holds the three click listeners and passes them to each cell it creates. It reuses
 * convertView when that view is of the matching class, and it rebinds photo cells with their entry
 * and position on every call.
 */
package com.norratro.photopicker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.norratro.photopicker.model.PhotoInfo;

import java.util.List;

import me.obnolio.uuchat.R;

public class PhotoAdapter extends ArrayListAdapter<PhotoInfo> {

    /**
     * Two view types whose ids, 0 and 1, stay inside the 0..count-1 range the list view uses to
     * sort recycled views.
     */
    private final static int VIEW_TYPE_COUNT = 2;
    private final static int VIEW_TYPE_CAMERA = 0;
    private final static int VIEW_TYPE_PHOTO = 1;

    private CameraItem.OnCameraClickListener mOnCameraClickListener;
    private PhotoItem.OnCheckBoxClickListener mOnCheckBoxClickListener;
    private PhotoItem.OnPhotoItemClickListener mOnPhotoItemClickListener;
    private int mHorizentalNum = 3;
    private int mItemWidth;
    private AbsListView.LayoutParams mItemParams;

    private PhotoAdapter(Context context, List<PhotoInfo> list) {
        super(context, list);
    }

    public PhotoAdapter(Context context, List<PhotoInfo> list, int screenWidth,
                        PhotoItem.OnCheckBoxClickListener photoItemCheckedListener,
                        PhotoItem.OnPhotoItemClickListener photoItemClickListener,
                        CameraItem.OnCameraClickListener cameraClickListener) {
        this(context, list);
        setItemWidth(screenWidth);
        mOnCheckBoxClickListener = photoItemCheckedListener;
        mOnPhotoItemClickListener = photoItemClickListener;
        mOnCameraClickListener = cameraClickListener;
    }

    public void setItemWidth(int screenWidth) {
        int horizentalSpace = mContext.getResources().getDimensionPixelSize(R.dimen.photo_item_horizontal_spacing);
        // Screen width minus the gaps between columns, shared evenly; integer division drops any
        // remainder. With a 1080 px screen and 6 px spacing: (1080 - 2*6) / 3 = 356 px.
        mItemWidth = (screenWidth - (mHorizentalNum - 1) * horizentalSpace) / mHorizentalNum;
        // Cells are square, so the width is also the height. Cells already created keep the params
        // they were built with.
        mItemParams = new AbsListView.LayoutParams(mItemWidth, mItemWidth);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int viewType = getItemViewType(position);

        CameraItem cameraItem;
        PhotoItem photoItem;
        switch (viewType) {
            case VIEW_TYPE_CAMERA:
                // The instanceof check keeps a recycled view of the other type from being cast.
                if ((convertView == null) || !(convertView instanceof CameraItem)) {
                    cameraItem = new CameraItem(mContext, mOnCameraClickListener);
                    cameraItem.setLayoutParams(mItemParams);
                    view = cameraItem;
                } else {
                    cameraItem = (CameraItem) convertView;
                }
                // Camera cells carry no per-position data, so a reused one is returned unchanged.
                break;
            case VIEW_TYPE_PHOTO:
                if ((convertView == null) || !(convertView instanceof PhotoItem)) {
                    photoItem = new PhotoItem(mContext, mOnCheckBoxClickListener, mOnPhotoItemClickListener);
                    photoItem.setLayoutParams(mItemParams);
                    view = photoItem;
                } else {
                    photoItem = (PhotoItem) convertView;
                }

                PhotoInfo photo = mList.get(position);
                photoItem.setPhoto(photo);
                // The position is stored so the cell's click callbacks can report which entry was
                // tapped.
                photoItem.setPosition(position);
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).isCamera() ? VIEW_TYPE_CAMERA : VIEW_TYPE_PHOTO;
    }
}
