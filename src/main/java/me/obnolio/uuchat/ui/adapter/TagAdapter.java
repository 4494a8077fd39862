/*
 * Shows Tag items as square tiles a third of the screen wide. Each tile gets a background picked
 * by position from a fixed palette and the tag's name as its label. Tile
 * clicks go to one OnViewClickListener together with the Tag and its position.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.util.DensityUtil;

public class TagAdapter extends ArrayListAdapter<Tag> {

    public interface OnViewClickListener {
        public void onViewClick(Tag tag, View view, int position);
    }

    private OnViewClickListener mOnViewClickListener;

    /**
     * Kept on the tile's tag by getHolder, so the injection runs once per inflated tile.
     */
    static class Holder {
        @InjectView(R.id.tag_item)
        LinearLayout tagItem;
        @InjectView(R.id.tag_txt)
        TextView tagTxt;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public TagAdapter(Context context) {
        super(context);
    }

    /**
     * Ten entries with repeats; bindView cycles through them by position.
     */
    private static final String[] COLORS = new String[]{"#e8dbb8","#ffca00","#ec5d0f","#f9818d","#01b1e4","#19b248","#e8dbb8","#ffca00","#ec5d0f","#f9818d",};

    @Override
    public View newView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.friend_tag_item, parent, false);
        // Uses integer division: on a 1080 px screen each tile is 360 x 360, so three tiles span
        // the screen width.
        int itemSize = DensityUtil.getScreenWidth(context) / 3;
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemSize, itemSize);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        // Position 13 uses index 13 % 10 = 3, which is "#f9818d". The color depends only on
        // position, so a tile keeps its color when it is rebound.
        view.setBackgroundColor(Color.parseColor(COLORS[position % COLORS.length]));
        Tag tag = mList.get(position);
        holder.tagTxt.setText(tag.getName());
        // The position is captured with the tag, so the receiver knows which tile was clicked even
        // after the view is reused.
        ViewClickListener clickListener = new ViewClickListener(tag, position);
        holder.tagItem.setOnClickListener(clickListener);
    }

    private class ViewClickListener implements View.OnClickListener {

        private Tag mTag;
        private int mPosition;

        public ViewClickListener(Tag tag, int position) {
            mTag = tag;
            mPosition = position;
        }

        public void onClick(View v) {
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mTag, v, mPosition);
            }
        }

    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

}
