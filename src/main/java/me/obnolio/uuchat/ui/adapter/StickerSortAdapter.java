/*
 * Shows stickers in a RecyclerView, each row with the sticker's images, its name and a focus mark,
 * and lets at most one row be focused at a time. Focus lives in a map from row position to flag
 * rather than on the stickers, so it follows positions, not items. A row tap toggles that flag,
 * calls the registered OnItemClickLitener with the position and new state, and redraws every row
 * so the marks match the map.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Sticker;
import me.obnolio.uuchat.ui.widget.DynamicImageView;

public class StickerSortAdapter extends RecyclerView.Adapter<StickerSortAdapter.ViewHolder>{
	private LayoutInflater mInflater;
	private List<Sticker> mLists = new ArrayList<Sticker>();

	/**
	 * Focus flags indexed by row position; keys are only ever added, so entries past the current
	 * list size can remain from an earlier, longer list.
	 */
	private HashMap<Integer, Boolean> isCheckedStickers = new HashMap<Integer, Boolean>();
	private OnItemClickLitener mOnItemClickLitener;

	public StickerSortAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Puts a false flag for each index of the new list before storing it, so a fresh list starts
	 * with nothing focused.
	 */
	public void setLists(List<Sticker> list) {
		for (int i = 0; i < list.size(); i++) {
			isCheckedStickers.put(i, false);
		}
		setList(list);
	}

	public void removeFocus() {
		for (int i = 0; i < mLists.size(); i++) {
			isCheckedStickers.put(i, false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Stores the given list object itself, without copying, and leaves the focus flags untouched;
	 * clear later empties this same object.
	 */
	public void setList(List<Sticker> list) {
		this.mLists = list;
		this.notifyDataSetChanged();
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
		this.mOnItemClickLitener = mOnItemClickLitener;
	}

	@Override
	public int getItemCount() {
		return mLists.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, int position) {
		View view = mInflater.inflate(R.layout.sticker_sort_item, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		Sticker sticker = mLists.get(position);

		// A sticker with no images hides the image view with INVISIBLE, which keeps its space in
		// the row.
		if (sticker.getImages_() != null && sticker.getImages_().size() != 0) {
			holder.stickerImage.setmImages(sticker.getImages_());
			holder.stickerImage.setPosition(0);
			holder.stickerImage.setVisibility(View.VISIBLE);
		} else {
			holder.stickerImage.setVisibility(View.INVISIBLE);
		}

		holder.stickerName.setText(sticker.getName());
		// A position with no entry counts as unfocused, since get returns null and
		// Boolean.TRUE.equals(null) is false.
		boolean checked = Boolean.TRUE.equals(isCheckedStickers.get(position));
		holder.focusedMark.setVisibility(checked ? View.VISIBLE : View.GONE);

		// The listener captures the position this holder was bound at; the full refresh after each
		// tap rebinds every row, so every listener gets its current position again.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: row 0 focused, user taps row 2: all flags go false, flag 2 goes true
				// and the listener hears (2, true); tapping row 2 again sets it false and reports
				// (2, false). A listener must be set through setOnItemClickLitener before any tap.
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
	 * Empties the list last passed to setList, which the caller also holds, but leaves the focus
	 * flags in place.
	 */
	public void clear() {
		mLists.clear();
		notifyDataSetChanged();
	}

	/**
	 * onItemClick gets the tapped position and whether that row is now focused.
	 */
	public interface OnItemClickLitener {
		void onItemClick(int position, boolean isChecked);
	}
}
