/*
 * Shows one image tile per Status, picking the URL to load from its content type.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.norratro.widget.adapter.ViewHolder;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;

public class GroupSpacePhotoAdapter extends com.norratro.widget.adapter.ArrayListAdapter<Status> {

    public GroupSpacePhotoAdapter(Context context) {
        super(context, R.layout.group_space_photo_item);
    }

    @Override
    protected void bindView(ViewHolder holder, Status status) {
        // Normal statuses prefer the thumbnail and fall back to the full image when the thumbnail
        // is null or empty.
        if (status.getContentType() == Status.STATUS_CONTENT_TYPE_NORMAL) {
            String image = status.getThumbnailImage();
            if (TextUtils.isEmpty(image)) {
                image = status.getImage();
            }
            holder.setImageUrl(R.id.image_iv, image);
        } else if (status.getContentType() == Status.STATUS_CONTENT_TYPE_VIDEO) {
            String image = status.getThumbnailImage();
            if (TextUtils.isEmpty(image)) {
                image = status.getVideoContent().getThumbnailImage();
            }
            holder.setImageUrl(R.id.image_iv, image);
        } else {
            holder.setImageUrl(R.id.image_iv, status.getThumbnailImage());
        }
    }
}
