/*
 * Compound row view for one photo album: it inflates its own layout and fills a cover image, a
 * name, a count and a selection marker from an AlbumInfo through update. Glide loads the cover
 * from a path string. The marker is shown or removed from layout by the album's checked flag.
 */
package com.norratro.photopicker.ui.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norratro.photopicker.model.AlbumInfo;

import me.obnolio.uuchat.R;

public class AlbumItem extends LinearLayout {

    private ImageView mCoverImg;
    private ImageView mIndexImg;
    private TextView mNameTxt;
    private TextView mSizeTxt;

    public AlbumItem(Context context) {
        this(context, null);
    }

    public AlbumItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views are inflated and found whichever way the
     * view is created, XML included.
     */
    public AlbumItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_album_item, this, true);
        mCoverImg = (ImageView) findViewById(R.id.cover_img);
        mIndexImg = (ImageView) findViewById(R.id.index_img);
        mNameTxt = (TextView) findViewById(R.id.name_txt);
        mSizeTxt = (TextView) findViewById(R.id.size_txt);
    }

    public void setCover(String path) {
        loadImage(path);
    }

    private void loadImage(String path) {
        Glide.with(getContext())
                .load(path)
                .into(mCoverImg);
    }

    public void update(AlbumInfo album) {
        setName(album.getName());
        setSize(album.getSize());
        setCover(album.getCover());
        isChecked(album.isChecked());
    }

    public void setName(String name) {
        mNameTxt.setText(name);
    }

    public void setSize(int size) {
        // The count goes into the hint, not the text, followed by 张; a size of 12 gives the hint
        // 12张.
        mSizeTxt.setHint(size + "张");
    }

    public void isChecked(boolean isChecked) {
        if (isChecked) {
            mIndexImg.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an unchecked row gives up the marker's space.
            mIndexImg.setVisibility(GONE);
        }
    }
}
