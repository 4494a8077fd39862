/*
 * Shows UIFriend items in a ListView as contact rows grouped under section title rows, with a
 * pinned header. Rows whose indexes are in mListSectionPos are disabled title rows, and their text
 * is the item's nickname. Every other row is a contact row, and getState decides how it looks. On
 * each scroll the first visible index goes to PinnedHeaderListView.configureHeaderView. The header
 * methods find a row's section by comparing the first letter of its sort key with the section
 * titles, and find the next section through mListSectionPos. Row clicks go to an optional
 * OnViewClickListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.PinnedHeaderListView;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;

public class ContactAdapter extends ArrayListAdapter<UIFriend> implements AbsListView.OnScrollListener,
        IPinnedHeader {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    /**
     * getItemViewType returns only TYPE_ITEM or TYPE_SECTION, and Android requires every type
     * value to be below this count.
     */
    private static final int TYPE_MAX_COUNT = 2;
    private User mAccount;
    private OnViewClickListener mOnViewClickListener;
    LayoutInflater mLayoutInflater;
    ArrayList<Integer> mListSectionPos;
    /**
     * mCurrentSectionPosition and mNextSectionPostion are scratch values. Each
     * getPinnedHeaderState or configurePinnedHeader call overwrites them.
     */
    int mCurrentSectionPosition = 0;
    int mNextSectionPostion = 0;
    /**
     * These are color resource ids, not color values. State 3 picks one by the name's first char
     * modulo the list size, so adding or reordering entries changes which color each name gets.
     */
    ArrayList<Integer> mColors = new ArrayList<Integer>();

    public ContactAdapter(Context context) {
        super(context);
        mColors.add(R.color.color1_orange_normal);
        mColors.add(R.color.color2_yellow_normal);
        mColors.add(R.color.color3_pink_normal);
        mColors.add(R.color.color4_blue_normal);
        mColors.add(R.color.color5_green_normal);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // A row is disabled only when its index is in mListSectionPos. contains is a linear scan
        // of that list.
        if (mListSectionPos == null || !mListSectionPos.contains(position)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getViewTypeCount() {
        // type count must return as two when we have two view type
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // With no section positions set, every row is a contact row.
        if (mListSectionPos != null && mListSectionPos.contains(position)) {
            return TYPE_SECTION;
        } else {
            return TYPE_ITEM;
        }
    }

    public void setList(List<UIFriend> list, ArrayList<Integer> listSectionPos) {
        // listSectionPos holds indexes into list of the rows that act as section titles.
        mListSectionPos = listSectionPos;
        super.setList(list);
    }

    @Override
    public long getItemId(int position) {
        // The id is the element's hashCode rather than its index.
        return mList.get(position).hashCode();
    }

    public void setAccount(User account) {
        mAccount = account;
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // The layout is chosen by the same type that bindView switches on, so a row's layout
        // always matches the branch that fills it.
        int type = getItemViewType(position);
        View convertView = null;
        switch (type) {
            case TYPE_ITEM:
                convertView = LayoutInflater.from(context).inflate(R.layout.contact_item, parent,
                        false);
                break;
            case TYPE_SECTION:
                convertView = LayoutInflater.from(context).inflate(R.layout.section_row_view,
                        parent, false);
                break;
        }
        return convertView;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        UIFriend contact = mList.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                Holder holder = getHolder(view);
                holder.friendItem.setOnClickListener(new ViewClickListener(contact, position));
                // States 0 to 2 show the avatar image, and state 3 shows a colored initial
                // instead. Each branch sets all three visibilities because a recycled view may
                // come from a row in the other mode.
                switch (contact.getState()) {
                    case 0:
                        holder.roundLayout.setVisibility(View.GONE);
                        holder.headName.setVisibility(View.GONE);
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        // Glide caches both the source and the resized image on disk, and shows
                        // the default avatar while loading or on error.
                        Glide.with(context).load(contact.getAvatar())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_avatar_default)
                                .error(R.drawable.ic_avatar_default).into(holder.avatarImage);
                        // An empty or null alias falls back to the nickname.
                        if (TextUtils.isEmpty(contact.getAlias())) {
                            holder.name.setText(contact.getNickname());
                        } else {
                            holder.name.setText(contact.getAlias());
                        }
                        holder.from.setText("手机联系人：" + contact.getName());
                        break;
                    case 1:
                        holder.roundLayout.setVisibility(View.GONE);
                        holder.headName.setVisibility(View.GONE);
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        Glide.with(context).load(contact.getAvatar())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_avatar_default)
                                .error(R.drawable.ic_avatar_default).into(holder.avatarImage);
                        if (TextUtils.isEmpty(contact.getAlias())) {
                            holder.name.setText(contact.getNickname());
                        } else {
                            holder.name.setText(contact.getAlias());
                        }
                        holder.from.setText("来自哟哟好友");
                        break;
                    case 2:
                        holder.roundLayout.setVisibility(View.GONE);
                        holder.headName.setVisibility(View.GONE);
                        holder.avatarImage.setVisibility(View.VISIBLE);
                        Glide.with(context).load(contact.getAvatar())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .placeholder(R.drawable.ic_avatar_default)
                                .error(R.drawable.ic_avatar_default).into(holder.avatarImage);
                        if (TextUtils.isEmpty(contact.getAlias())) {
                            holder.name.setText(contact.getNickname());
                        } else {
                            holder.name.setText(contact.getAlias());
                        }
                        holder.from.setText("手机联系人：" + contact.getName());
                        break;
                    case 3:
                        // phone contact only: show a colored initial instead of an avatar
                        holder.name.setText(contact.getName());
                        holder.roundLayout.setVisibility(View.VISIBLE);
                        holder.headName.setVisibility(View.VISIBLE);
                        holder.avatarImage.setVisibility(View.GONE);
                        // An empty or null name shows no initial and uses the first color.
                        String contactName = contact.getName();
                        holder.headName.setText(TextUtils.isEmpty(contactName) ? "" : contactName.substring(0, 1));
                        // getColor turns the resource id into a color int. The same value goes to
                        // the letter and the circle so they match.
                        int colorId = mContext.getResources().getColor(
                                mColors.get(TextUtils.isEmpty(contactName) ? 0 : contactName.charAt(0) % mColors.size()));
                        holder.headName.setTextColor(colorId);
                        holder.roundImage.setCricleColor(colorId);
                        holder.from.setText("来自手机联系人：" + contact.getName());
                        break;
                }
                break;
            case TYPE_SECTION:
                TitleHolder titleHolder = getTitleHolder(view);
                // Section rows carry their title in the nickname field, which is also the field
                // getCurrentSectionPosition matches against.
                titleHolder.name.setText(contact.getNickname());
                break;
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    private Holder getHolder(View view) {
        Holder holder = null;
        // A view with no tag, or with a tag of another type, gets a new Holder stored as its tag.
        // Later binds of the same view reuse that Holder and skip the view lookups.
        if (view.getTag() == null || !(view.getTag() instanceof Holder)) {
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        return holder;
    }

    private TitleHolder getTitleHolder(View view) {
        TitleHolder holder = null;
        // Uses the same tag reuse as getHolder, for section rows.
        if (view.getTag() == null || !(view.getTag() instanceof TitleHolder)) {
            holder = new TitleHolder(view);
            view.setTag(holder);
        } else {
            holder = (TitleHolder) view.getTag();
        }
        return holder;
    }

    public interface OnViewClickListener {
        /**
         * position is the row index at the time the row was bound.
         */
        void onViewClick(UIFriend contact, View view, int position);
    }

    static class Holder {
        @InjectView(R.id.contact_item)
        LinearLayout friendItem;
        @InjectView(R.id.space_img)
        CircularImageView avatarImage;
        @InjectView(R.id.contact_head)
        RoundProgressBar roundImage;
        @InjectView(R.id.contact_layout)
        RelativeLayout roundLayout;
        @InjectView(R.id.contact_head_tv)
        TextView headName;
        @InjectView(R.id.name_txt)
        TextView name;
        @InjectView(R.id.from_txt)
        TextView from;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    static class TitleHolder {
        @InjectView(R.id.row_title)
        TextView name;

        public TitleHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * A new instance is made on every bind, so a recycled view reports the contact and position it
     * currently shows.
     */
    private class ViewClickListener implements View.OnClickListener {

        private UIFriend mContact;
        private int mPosition;

        public ViewClickListener(UIFriend contact, int position) {
            mContact = contact;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The adapter's listener is read at click time, so a listener set after binding still
            // gets clicks. When none is set, the click is ignored.
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mContact, v, mPosition);
            }
        }

    }

    // 0: header gone, 1: header visible, 2: header pushed up by the next section
    @Override
    public int getPinnedHeaderState(int position) {
        // An empty list or a negative position gets no header.
        if (getCount() == 0 || position < 0) {
            return 0;
        }

        // A section row already shows its own title, so no pinned header is drawn over it.
        if (mListSectionPos.indexOf(position) != -1) {
            return 0;
        }

        // Example: with sections at [0, 5, 9], row 8 finds section 5 and next section 9. Since 8
        // == 9 - 1 it returns 2, so the next title pushes the header up. Row 6 gives 1. Row 10 is
        // in the last section and gets 9 back as its next section, so it also gives 1.
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);

        if (mNextSectionPostion != -1 && position == mNextSectionPostion - 1) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * The section is found by its title, not by position. The uppercased first char of the sort
     * key is compared with each item's nickname, and the first match's index is returned, or -1 if
     * nothing matches. Example: the sort key "zhang" gives "Z", which finds the section row whose
     * nickname is "Z".
     */
    public int getCurrentSectionPosition(int position) {
        String listChar = mList.get(position).getSortKey().substring(0, 1)
                .toUpperCase(Locale.getDefault());
        // Sort keys starting with '!' belong to the group with the fixed title, so they are
        // matched against that title instead of '!'.
        if (listChar.equals("!")) {
            listChar = "常联系的人";
        }
        int i = 0;
        while (i < mList.size()) {
            if (listChar.equals(mList.get(i).getNickname())) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public int getNextSectionPosition(int currentSectionPosition) {
        // Finds the current section's slot in mListSectionPos and returns the following entry. For
        // the last section it returns that section's own index instead.
        int i = mListSectionPos.indexOf(currentSectionPosition);
        if (i + 1 < mListSectionPos.size()) {
            return mListSectionPos.get(i + 1);
        } else {
            return mListSectionPos.get(i);
        }
    }

    @Override
    public void configurePinnedHeader(View v, int position) {

        // The header view is cast to TextView, and it is hidden when the row's first letter
        // matches no section title.
        TextView header = (TextView) v;

        mCurrentSectionPosition = getCurrentSectionPosition(position);
        if (mCurrentSectionPosition == -1) {
            header.setVisibility(View.GONE);
        } else {
            header.setText(mList.get(mCurrentSectionPosition).getNickname());
            header.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Only a PinnedHeaderListView gets its header updated, and firstVisibleItem is passed to
        // it unchanged.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

}
