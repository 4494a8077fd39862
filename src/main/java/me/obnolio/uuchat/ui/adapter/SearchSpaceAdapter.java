/*
 * Lists spaces found by search. Each row shows the cover in a circular image, with the default
 * avatar shown while loading and on failure, plus the name, the author's real name and a member
 * count. A click on the row forwards the space and its position to the registered
 * OnViewClickListener, if one is set.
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
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class SearchSpaceAdapter extends ArrayListAdapter<Space> {

    private OnViewClickListener mOnViewClickListener;

    public SearchSpaceAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.search_space_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        final Space space = mList.get(position);
        Glide.with(context).load(space.getCover()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_avatar_default).error(R.drawable.ic_avatar_default).into(holder.image);
        holder.name.setText(space.getName());
        User user = space.getAuthor();
        // With no author the leader text is cleared, so a recycled row does not show the
        // previous space's owner.
        if (user != null) {
            // The text is a fixed label, two spaces, then getRealName().
            String text = "圈主  " + user.getRealName();
            holder.leader.setText(text);
        } else {
            holder.leader.setText("");
        }
        // The count and a suffix are joined as text. For example, a count of 12 gives "12成员".
        holder.member.setText(space.getMembersCount() + "成员");
        holder.name.setText(space.getName());
        // A new listener is made on every bind, capturing this space and position. It replaces the
        // listener a recycled row held before.
        ViewClickListener clickListener = new ViewClickListener(space, position);
        holder.layout.setOnClickListener(clickListener);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    private class ViewClickListener implements View.OnClickListener {

        private Space mSpace;
        private int mPosition;

        public ViewClickListener(Space space, int position) {
            mSpace = space;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored until setOnViewClickListener supplies a listener. The stored
            // position is passed as which.
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mSpace, v, mPosition);
            }
        }
    }

    private Holder getHolder(View view) {
        // The tag must be null or a Holder. A null tag means a new view, so a holder is built and
        // cached.
        Holder holder = (Holder) view.getTag();

        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }

        return holder;
    }

    static class Holder {

        @InjectView(R.id.space_item_layout)
        LinearLayout layout;
        @InjectView(R.id.space_img)
        CircularImageView image;
        @InjectView(R.id.name_txt)
        TextView name;
        @InjectView(R.id.member_num)
        TextView member;
        @InjectView(R.id.leader_tv)
        TextView leader;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public interface OnViewClickListener {
        void onViewClick(Space space, View v, int which);
    }
}
