/*
 * Rows are AlbumItem views, reused when the list passes one back, and each is refreshed from its
 * album.
 */
package com.norratro.photopicker.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norratro.photopicker.model.AlbumInfo;

import java.util.List;

/**
 * Album list: one AlbumItem row per album.
 */
public class AlbumAdapter extends ArrayListAdapter<AlbumInfo> {

    public AlbumAdapter(Context context, List<AlbumInfo> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on every recycled row having been made here as an AlbumItem.
        AlbumItem albumItem = convertView == null ? new AlbumItem(mContext) : (AlbumItem) convertView;
        albumItem.update(mList.get(position));
        return albumItem;
    }
}
