/*
 * Shows profile photo URLs as square images whose side is a quarter of the screen width.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norratro.widget.adapter.ViewHolder;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.util.DensityUtil;

public class ProfilePhotoAdapter extends com.norratro.widget.adapter.ArrayListAdapter<String> {

    private int mAvatarWidth;

    public ProfilePhotoAdapter(Context context) {
        super(context, R.layout.profile_photo_item);

        int screenWidth = DensityUtil.getScreenWidth(context);
        // Integer division drops any remainder: a screen width of 1080 gives 270, and 1083 also
        // gives 270.
        mAvatarWidth = screenWidth / 4;
    }

    private int getPixelSize(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    @Override
    protected void bindView(ViewHolder holder, String url) {
        ImageView imageView = (ImageView) holder.getView(R.id.image_iv);

        // Width and height are both set to that quarter width on every bind, making each cell
        // square whatever the layout declares.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = mAvatarWidth;
        params.height = mAvatarWidth;
        imageView.setLayoutParams(params);

        holder.setImageUrl(R.id.image_iv, url, true);
    }
}
