/*
 * Keeps a list of chosen users and shows each one as a round avatar that Glide loads, with a
 * default picture until the image arrives. Adding or removing a user redraws the list. Each row
 * view keeps its holder in its tag, so later binds reuse the injected image view.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class SelectedFriendAdapter1 extends ArrayListAdapter<User> {
	
	public SelectedFriendAdapter1(Context context) {
		super(context);
	}
	
	/**
	 * Null users are ignored. No duplicate check is made here, so adding the same user twice adds
	 * a second entry.
	 */
	public void addSelectedFriend(User user) {
		if (user != null) {
			mList.add(user);
			notifyDataSetChanged();
		}
	}
	
	public void removeSelectedFriend(User user) {
		if (user != null) {
			// The redraw only happens when something was actually removed; a user not in the list
			// changes nothing.
			if (mList.remove(user)) {
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View newView(Context context, ViewGroup parent) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.friend_selected_item, parent, false);
		return view;
	}

	@Override
	public void bindView(Context context, int position, View view) {
		Holder holder = getHolder(view);
		User user = mList.get(position);
		Glide.with(context)
			.load(user.avatar)
			.placeholder(R.drawable.ic_avatar_default)
			.into(holder.avatarImage);
	}
	
	/**
	 * The first bind of a view creates the holder and stores it in the tag, and later binds of the
	 * same recycled view reuse it.
	 */
	private Holder getHolder(View view) {
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
	}
	
	static class Holder {
		@InjectView(R.id.avatar_img)
		CircularImageView avatarImage;
		
		public Holder(View view) {
			ButterKnife.inject(this, view);
		}
	}
	
}
