/*
 * Lists tags, showing a check mark on each tag whose id is in a selection map, using
 * ArrayListAdapter's newView and bindView split. Selection changes only through the set, add and
 * remove methods, each of which refreshes the list when given non-null input. Tapping a row does
 * not select it; it passes the tag and the tapped view to the OnViewClickListener, which can then
 * call those methods. Row views keep their Holder in the view tag so the id lookups run once per
 * view.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Tag;

public class TagsAdapter extends ArrayListAdapter<Tag> {

	/**
	 * Selected tags keyed by tag id, so two tags with the same id count as one selection and a
	 * later put replaces the earlier tag.
	 */
	private HashMap<String, Tag> mSelectedTags = new HashMap<String, Tag>();
	private OnViewClickListener mOnViewClickListener;

	public TagsAdapter(Context context) {
		super(context);
	}

	/**
	 * Returns the live map, so changes the caller makes to it show up on the next bind.
	 */
	public HashMap<String, Tag> getSelectedFriends() {
		return mSelectedTags;
	}

	/**
	 * Adds to the current selection rather than replacing it; a null list is ignored and triggers
	 * no refresh.
	 */
	public void setSelectedFriends(ArrayList<Tag> selectedFriends) {
		if (selectedFriends != null) {
			for (Tag friend : selectedFriends) {
				mSelectedTags.put(friend.getTagId(), friend);
			}
			notifyDataSetChanged();
		}
	}

	public void addSelectedFriend(Tag friend) {
		if (friend != null) {
			mSelectedTags.put(friend.getTagId(), friend);
			notifyDataSetChanged();
		}
	}

	public void removeSelectedFriend(Tag friend) {
		if (friend != null) {
			mSelectedTags.remove(friend.getTagId());
			notifyDataSetChanged();
		}
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.tags_item, parent, false);
	}

	@Override
	public void bindView(Context context, int position, View view) {
		Holder holder = getHolder(view);
		Tag friend = mList.get(position);

		// Matching is by tag id, not by object, so a different Tag instance with a selected id
		// still shows the mark.
		if (mSelectedTags.containsKey(friend.getTagId())) {
			holder.friendChk.setVisibility(View.VISIBLE);
		} else {
			holder.friendChk.setVisibility(View.GONE);
		}

		holder.name.setText(friend.getName());
		// A new listener per bind captures this row's tag, so a recycled view reports the tag it
		// now shows.
		holder.tagItem.setOnClickListener(new ViewClickListener(friend));
	}

	private Holder getHolder(View view) {
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
	}

	public void setOnViewClickListener(OnViewClickListener listener) {
		this.mOnViewClickListener = listener;
	}

	static class Holder {
		@InjectView(R.id.tag_chk)
		ImageView friendChk;
		@InjectView(R.id.tag_item)
		LinearLayout tagItem;
		@InjectView(R.id.name_txt)
		TextView name;
		public Holder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	private class ViewClickListener implements View.OnClickListener {
		private Tag mTag;

		public ViewClickListener(Tag tag) {
			this.mTag = tag;
		}

		@Override
		public void onClick(View v) {
			// With no listener registered, a tap does nothing.
			if (mOnViewClickListener != null) {
				mOnViewClickListener.onViewClick(mTag, v);
			}
		}
	}

	public interface OnViewClickListener {
		public void onViewClick(Tag tag, View view);
	}
}
