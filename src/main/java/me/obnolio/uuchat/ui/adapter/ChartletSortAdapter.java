/*
 * Shows Chartlet items in a RecyclerView where click handling keeps at most one row marked as
 * focused. A HashMap from position to Boolean holds the marks. setLists seeds it with false before
 * storing the list, and removeFocus resets every mark. On bind, each row loads its image with
 * Glide, shows its name, and shows the focus mark only when its entry is true. A click toggles
 * that row, clears all other rows when selecting, and reports the position and new state to the
 * registered listener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Chartlet;
import me.obnolio.uuchat.ui.widget.DynamicImageView;

public class ChartletSortAdapter extends RecyclerView.Adapter<ChartletSortAdapter.ViewHolder> {

    private List<Chartlet> mLists;
    private LayoutInflater mInflater;
    /**
     * Keys are list positions rather than item identities, so a mark stays with an index when the
     * list contents change.
     */
    private HashMap<Integer, Boolean> isCheckedStickers = new HashMap<Integer, Boolean>();

    private OnItemClickLitener mOnItemClickLitener;
    private Context mContext;

    public ChartletSortAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Puts a false entry for each index of the new list before storing it, so a 3-item list sets
     * keys 0, 1 and 2.
     */
    public void setLists(List<Chartlet> mLists) {
        for (int i = 0; i < mLists.size(); i++) {
            isCheckedStickers.put(i, false);
        }
        setList(mLists);
    }

    public void removeFocus() {
        for (int i = 0; i < mLists.size(); i++) {
            isCheckedStickers.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without touching the focus map, so existing marks carry over by position.
     */
    public void setList(List<Chartlet> mLists) {
        this.mLists = mLists;
        notifyDataSetChanged();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        View view = mInflater.inflate(R.layout.sticker_sort_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Chartlet chartlet = mLists.get(position);
        // An image value of 0 skips loading and clears whatever the recycled view last showed.
        if (chartlet.getImage() != 0) {
            Glide.with(mContext)
                    .load(chartlet.getImage())
                    .into(holder.stickerImage);
        } else {
            Glide.clear(holder.stickerImage);
        }
        holder.stickerName.setText(chartlet.getName());
        // Boolean.TRUE.equals treats a position with no entry the same as false.
        boolean checked = Boolean.TRUE.equals(isCheckedStickers.get(position));
        holder.focusedMark.setVisibility(checked ? View.VISIBLE : View.GONE);

        // The listener captures the bound position. Clicking an unmarked row first sets every
        // index to false and then marks this one, so selecting row 2 while row 0 is marked leaves
        // only row 2 true. notifyDataSetChanged then rebinds all rows so the old mark disappears.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isCheckedStickers.get(position)) {
                    isCheckedStickers.put(position, false);
                    mOnItemClickLitener.onItemClick(position, false);
                } else {
                    for (int i = 0; i < mLists.size(); i++) {
                        isCheckedStickers.put(i, false);
                    }
                    isCheckedStickers.put(position, true);
                    mOnItemClickLitener.onItemClick(position, true);
                }
                notifyDataSetChanged();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.dynamic_iv)
        DynamicImageView stickerImage;

        @InjectView(R.id.focused_mark)
        TextView focusedMark;

        @InjectView(R.id.sticker_name_tv)
        TextView stickerName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * Receives the clicked position and whether that row is now marked after the click.
     */
    public interface OnItemClickLitener {
        void onItemClick(int position, boolean isChecked);
    }
}
