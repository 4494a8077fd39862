/*
 * Shows phone-book contacts, each with an avatar, a name and an action button. The button's label,
 * colours and enabled state come from the contact's state. The signed-in account, once set through
 * setAccount, is drawn as a plain row without the button. bindView picks one branch per row,
 * reading the local User table for states 2 and 3. One listener per row reports both row and
 * button taps with the contact and position.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.graphics.Color;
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
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class PhoneAddressAdapter extends ArrayListAdapter<Contact> {

    private OnViewClickListener mOnViewClickListener;

    private User mAccount;

    public PhoneAddressAdapter(Context context) {
        super(context);
    }

    /**
     * Until this is called, no row is treated as the account's own.
     */
    public void setAccount(User account) {
        mAccount = account;
    }

    @Override
    public View newView(Context context, int i, ViewGroup viewGroup) {
        return LayoutInflater.from(context).inflate(R.layout.contact_item, viewGroup, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        Contact contact = mList.get(position);

        // The own-account check comes first, so a contact with the account's uid is never shown
        // with a button, whatever its state.
        if (mAccount != null && contact.getUid().equals(mAccount.getUid())) {
            Glide.with(context)
                    .load(mAccount.getAvatar())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.avatarImage);

            holder.name.setText(mAccount.getNickname());
            holder.reqFriendTxt.setText("");
            holder.reqFriendTxt.setVisibility(View.GONE);
        } else if (contact.getState() == 0) {
            Glide.with(context)
                    .load(R.drawable.ic_contact)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.avatarImage);

            holder.name.setText(contact.getName());
            holder.reqFriendTxt.setTextColor(Color.parseColor("#ffffff"));
            holder.reqFriendTxt.setBackgroundResource(R.drawable.green_button);
            holder.reqFriendTxt.setText("邀请");
            holder.reqFriendTxt.setVisibility(View.VISIBLE);
            // setEnabled is written in every branch that shows the button, because a reused view
            // may still carry an earlier row's enabled state.
            holder.reqFriendTxt.setEnabled(true);
        } else if (1 == contact.getState()) {
            Glide.with(context)
                    .load(R.drawable.ic_contact)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.avatarImage);

            holder.name.setText(contact.getName());
            holder.reqFriendTxt.setTextColor(Color.parseColor("#ffffff"));
            holder.reqFriendTxt.setBackgroundResource(R.drawable.green_button);
            holder.reqFriendTxt.setText("已邀请");
            holder.reqFriendTxt.setVisibility(View.VISIBLE);
            holder.reqFriendTxt.setEnabled(false);
        } else if (2 == contact.getState()) {
            // 优U用户
            User user = User.getUser(contact.getUid());

            // When the user is not stored locally the model is null, and the default avatar shows,
            // since both placeholder and error are that drawable.
            Glide.with(context)
                    .load(user != null ? user.getAvatar() : null)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.avatarImage);

            // The stored nickname is preferred; without a local user, the phone-book name is
            // shown.
            holder.name.setText(user != null ? user.getNickname() : contact.getName());
            holder.reqFriendTxt.setTextColor(Color.parseColor("#f25b12"));
            holder.reqFriendTxt.setBackgroundResource(R.drawable.btn_new_friend_bg);
            holder.reqFriendTxt.setText("添加");
            holder.reqFriendTxt.setVisibility(View.VISIBLE);
            holder.reqFriendTxt.setEnabled(true);
        } else if (3 == contact.getState()) {
            // 待验证好友
            User user = User.getUser(contact.getUid());

            Glide.with(context)
                    .load(user != null ? user.getAvatar() : null)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.avatarImage);

            holder.name.setText(user != null ? user.getNickname() : contact.getName());
            holder.reqFriendTxt.setTextColor(Color.parseColor("#ffc1a0"));
            holder.reqFriendTxt.setBackgroundResource(R.drawable.btn_new_friend_bg);
            holder.reqFriendTxt.setText("等待验证");
            holder.reqFriendTxt.setVisibility(View.VISIBLE);
            holder.reqFriendTxt.setEnabled(false);
        } else if (6 == contact.getState()) {
            // 已经添加为好友
            Glide.with(context)
                    .load(R.drawable.ic_contact)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(holder.avatarImage);

            holder.name.setText(contact.getName());
            holder.reqFriendTxt.setTextColor(Color.parseColor("#ffc1a0"));
            holder.reqFriendTxt.setBackgroundResource(R.drawable.btn_new_friend_bg);
            holder.reqFriendTxt.setText("已添加");
            holder.reqFriendTxt.setVisibility(View.VISIBLE);
            // A state outside 0, 1, 2, 3 and 6 matches no branch, so the avatar, name and button
            // stay as the reused view last showed them.
            holder.reqFriendTxt.setEnabled(false);
        }

        // Row and button share one listener, and the receiver tells them apart by the view
        // argument. A disabled button takes no taps, so in states 1, 3 and 6 only the row reports.
        ViewClickListener clickListener = new ViewClickListener(contact, position);
        holder.friendItem.setOnClickListener(clickListener);
        holder.reqFriendTxt.setOnClickListener(clickListener);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    /**
     * Caches the ButterKnife holder in the view's tag, so the lookups run once per inflated view.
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
        @InjectView(R.id.contact_item)
        LinearLayout friendItem;
        @InjectView(R.id.space_img)
        CircularImageView avatarImage;
        @InjectView(R.id.name_txt)
        TextView name;
        @InjectView(R.id.req_friend_txt)
        TextView reqFriendTxt;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    private class ViewClickListener implements View.OnClickListener {

        private Contact mContact;
        private int mPosition;

        public ViewClickListener(Contact contact, int position) {
            mContact = contact;
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Read when tapped, so a listener set after binding still gets taps from existing
            // rows. With none set, the tap is ignored.
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mContact, view, mPosition);
            }
        }
    }

    public interface OnViewClickListener {
        public void onViewClick(Contact user, View view, int position);
    }
}
