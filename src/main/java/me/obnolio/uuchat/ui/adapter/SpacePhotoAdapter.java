/*
 * Lays out a flat list of Status items as a grid of rows, each space_photo_item row holding three
 * square image views. getCount turns the item count into a row count. bindView maps row pos to the
 * flat indexes pos*3, pos*3+1 and pos*3+2, filling the slots that exist and hiding the rest. Image
 * taps report the flat index to an OnImageClickListener, so the listener can index straight into
 * the adapter's data.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norratro.widget.adapter.ViewHolder;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.util.DensityUtil;

/**
 * 动态图片列表，每行显示三张
 */
public class SpacePhotoAdapter extends com.norratro.widget.adapter.ArrayListAdapter<Status> {
    private OnImageClickListener mImageClickListener;

    public SpacePhotoAdapter(Context context) {
        super(context, R.layout.space_photo_item);
    }

    @Override
    public int getCount() {
        int size = getData().size();
        // Rounds up to whole rows: 7 items give 7/3 + 1 = 3 rows, 6 items give 2, and an empty
        // list gives 0.
        return (size % 3 == 0) ? (size / 3) : (size / 3 + 1);
    }

    @Override
    protected void bindView(ViewHolder holder, Status status) {
        // Each cell's side is the screen width minus the grid spacing, split three ways; for
        // example, 1080 px wide with 30 px spacing gives (1080 - 30) / 3 = 350 px squares. The
        // sizes are applied on every bind, before any image is set.
        int itemSize = (DensityUtil.getScreenWidth(getContext())
                - getPixelSize(R.dimen.grid_view_spacing)) / 3;
        ImageView imageView0 = (ImageView) holder.getView(R.id.image0_iv);
        ViewGroup.LayoutParams params0 = imageView0.getLayoutParams();
        params0.width = itemSize;
        params0.height = itemSize;
        imageView0.setLayoutParams(params0);
        ImageView imageView1 = (ImageView) holder.getView(R.id.image1_iv);
        ViewGroup.LayoutParams params1 = imageView1.getLayoutParams();
        params1.width = itemSize;
        params1.height = itemSize;
        imageView1.setLayoutParams(params1);
        ImageView imageView2 = (ImageView) holder.getView(R.id.image2_iv);
        ViewGroup.LayoutParams params2 = imageView2.getLayoutParams();
        params2.width = itemSize;
        params2.height = itemSize;
        imageView2.setLayoutParams(params2);

        // Row index from the holder; together with the data size it decides which of the three
        // slots are filled. With 7 items, row 2 fills only slot 0 (index 6).
        final int pos = holder.getPosition();
        final int size = getData().size();

        if (pos * 3 < size) {
            holder.setImageUrl(R.id.image0_iv, getData().get(pos * 3).getImage());
            holder.setVisible(R.id.image0_iv, true);
        } else {
            // Clearing the drawable as well as hiding the view keeps an image from an earlier
            // binding out of an empty slot.
            holder.setImageDrawable(R.id.image0_iv, null);
            holder.setVisible(R.id.image0_iv, false);
        }

        if (pos * 3 + 1 < size) {
            holder.setImageUrl(R.id.image1_iv, getData().get(pos * 3 + 1).getImage());
            holder.setVisible(R.id.image1_iv, true);
        } else {
            holder.setImageDrawable(R.id.image1_iv, null);
            holder.setVisible(R.id.image1_iv, false);
        }

        if (pos * 3 + 2 < size) {
            holder.setImageUrl(R.id.image2_iv, getData().get(pos * 3 + 2).getImage());
            holder.setVisible(R.id.image2_iv, true);
        } else {
            holder.setImageDrawable(R.id.image2_iv, null);
            holder.setVisible(R.id.image2_iv, false);
        }


        // pos and size are captured at bind time; the bounds check repeats the slot test, so a
        // hidden, empty slot never reports an index.
        holder.setOnClickListener(R.id.image0_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageClickListener != null && pos * 3 < size) {
                    mImageClickListener.onImageClick(v, pos * 3);
                }
            }
        });
        holder.setOnClickListener(R.id.image1_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageClickListener != null && pos * 3 + 1 < size) {
                    mImageClickListener.onImageClick(v, pos * 3 + 1);
                }
            }
        });
        holder.setOnClickListener(R.id.image2_iv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageClickListener != null && pos * 3 + 2 < size) {
                    mImageClickListener.onImageClick(v, pos * 3 + 2);
                }
            }
        });
    }

    /**
     * Converts a dimension resource to whole pixels for the current display.
     */
    private int getPixelSize(int id) {
        return getContext().getResources().getDimensionPixelSize(id);
    }

    public interface OnImageClickListener {
        void onImageClick(View v, int index);
    }

    public void setOnImageClickListener(OnImageClickListener l) {
        this.mImageClickListener = l;
    }
}
