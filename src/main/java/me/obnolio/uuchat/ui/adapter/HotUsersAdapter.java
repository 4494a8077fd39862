/*
 * Shows users as rows inflated from hot_user_item with a Glide-loaded avatar and the user's real
 * name. Each row's Holder is filled once by ButterKnife and cached in the view tag. Clicks on the
 * row and on its secondary text are forwarded with the user and position to OnViewClickListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class HotUsersAdapter extends ArrayListAdapter<User> {

    private OnViewClickListener mOnViewClickListener;

    public HotUsersAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // attachToRoot is false so the parent's layout params apply while the list itself adds the
        // row.
        return LayoutInflater.from(context).inflate(R.layout.hot_user_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        User user = mList.get(position);
        // Null entries are skipped with no binding at all.
        if (null != user) {
            // Caches all sizes on disk and shows the default avatar while loading and on error.
            Glide.with(context)
                    .load(user.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.avatarImage);

            holder.name.setText(user.getRealName());
            holder.newFriendTxt.setVisibility(View.GONE);

            // One listener serves both views and carries the user and position of this bind; each
            // bind installs a fresh one.
            ViewClickListener clickListener = new ViewClickListener(user, position);
            holder.friendItem.setOnClickListener(clickListener);
            holder.newFriendTxt.setOnClickListener(clickListener);
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    private Holder getHolder(View view) {
        // A fresh view has a null tag, so a Holder is created and injected only once per row view.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    private class ViewClickListener implements View.OnClickListener {
        private User mUser;
        private int mPosition;

        public ViewClickListener(User user, int position) {
            mUser = user;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is set.
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mUser, v, mPosition);
            }
        }

    }

    public static interface OnViewClickListener {
        public void onViewClick(User friend, View v, int position);
    }

    static class Holder {
        @InjectView(R.id.friend_item)
        LinearLayout friendItem;
        @InjectView(R.id.space_img)
        CircularImageView avatarImage;
        @InjectView(R.id.name_txt)
        TextView name;
        @InjectView(R.id.hot_user_txt)
        TextView newFriendTxt;


        /**
         * Fills the annotated fields through the injector class for Holder, which fails if any of
         * the four ids is missing from the view.
         */
        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
