/*
 * Adapter for a list of users that mixes friend rows with section title rows and supplies the
 * pinned section header. A list of positions, given to setList, marks which entries are titles.
 * Those entries are disabled, use a second view type, and show their nickname as the title text.
 * On each scroll it asks a PinnedHeaderListView to reconfigure its header. The header state and
 * text come from getPinnedHeaderState and configurePinnedHeader, which find an item's section by
 * matching the first letter of its sort key against the nicknames of the title entries.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.PinnedHeaderListView;

public class FriendsAdapter extends ArrayListAdapter<User> implements AbsListView.OnScrollListener, IPinnedHeader {
    public interface OnViewClickListener {

        void onViewClick(User user, View view, int position);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SECTION = 1;
    /**
     * getViewTypeCount reports this value, so both type constants must stay below it for rows to
     * be reused by type.
     */
    private static final int TYPE_MAX_COUNT = TYPE_SECTION + 1;

    LayoutInflater mLayoutInflater;
    /**
     * Positions in mList that hold section title entries rather than friends. isEnabled and
     * getItemViewType treat null as meaning there are no titles.
     */
    ArrayList<Integer> mListSectionPos;
    /**
     * Both section fields are overwritten by the header methods on each call and read only within
     * those same calls.
     */
    int mCurrentSectionPosition = 0;
    int mNextSectionPostion = 0;

    public FriendsAdapter(Context context) {
        super(context);
    }


    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(mListSectionPos != null && mListSectionPos.contains(position));
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return mListSectionPos != null && mListSectionPos.contains(position) ? TYPE_SECTION : TYPE_ITEM;
    }

    /**
     * Replaces the positions and the list together. The positions must index into the new list.
     */
    public void setList(List<User> list, ArrayList<Integer> listSectionPos) {
        mListSectionPos = listSectionPos;
        super.setList(list);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's hashCode, so equal items share an ID.
        return mList.get(position).hashCode();
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // The layout is picked by type, so title and friend views are inflated separately and
        // reused only within their own type.
        int type = getItemViewType(position);
        View convertView = null;
        switch (type) {
            case TYPE_ITEM:
                convertView = LayoutInflater.from(context).inflate(R.layout.friend_item, parent, false);
                break;
            case TYPE_SECTION:
                convertView = LayoutInflater.from(context).inflate(R.layout.section_row_view, parent, false);
                break;
        }
        return convertView;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        // Title entries are User objects as well, and their nickname carries the title text.
        User user = mList.get(position);

        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ITEM:
                Holder holder = getHolder(view);

                holder.avatarImage.setVisibility(View.VISIBLE);

                Glide.with(context)
                        .load(user.getAvatar())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_avatar_default)
                        .error(R.drawable.ic_avatar_default)
                        .into(holder.avatarImage);

                holder.name.setText(user.getRealName());
                break;
            case TYPE_SECTION:
                TitleHolder titleHolder = getTitleHolder(view);
                titleHolder.name.setText(user.getNickname());
                break;
        }


    }

    private Holder getHolder(View view) {
        Holder holder;
        // The instanceof check makes a tag of the other holder type get replaced instead of cast.
        if (view.getTag() != null && view.getTag() instanceof Holder) {
            holder = (Holder) view.getTag();
        } else {
            holder = new Holder(view);
            view.setTag(holder);
        }

        return holder;
    }

    private TitleHolder getTitleHolder(View view) {
        TitleHolder holder;
        if (view.getTag() != null && view.getTag() instanceof TitleHolder) {
            holder = (TitleHolder) view.getTag();
        } else {
            holder = new TitleHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    static class Holder {
        @InjectView(R.id.space_img)
        CircularImageView avatarImage;
        @InjectView(R.id.name_txt)
        TextView name;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    static class TitleHolder {
        @InjectView(R.id.row_title) TextView name;

        public TitleHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    // 头部滑动相关

    // Returns 0 when the header is hidden, 1 when visible, 2 when pushed up by the next section
    @Override
    public int getPinnedHeaderState(int position) {
        // An empty list, a negative position, or a position that is itself a title row hides the
        // header.
        if (getCount() == 0 || position < 0 || mListSectionPos.indexOf(position) != -1) {
            return 0;
        }

        mCurrentSectionPosition = getCurrentSectionPosition(position);
        mNextSectionPostion = getNextSectionPosition(mCurrentSectionPosition);

        // State 2 is returned only for the row just above the next title. For example, with titles
        // at 0, 5 and 9, position 4 returns 2, while positions 1 to 3 return 1.
        if (mNextSectionPostion != -1 && position == (mNextSectionPostion - 1)) {
            return 2;
        }

        return 1;
    }

    public int getCurrentSectionPosition(int position) {
        // Takes the upper-cased first character of the item's sort key, which must not be empty. A
        // key starting with '!' is mapped to the fixed title string below, and that text is then
        // searched for among nicknames.
        String listChar = mList.get(position).getSortKey().substring(0, 1).toUpperCase(Locale.getDefault());
        if (listChar.equals("!"))
            listChar = "常联系的人";
        // Scans the whole list on every call and returns the first entry whose nickname equals
        // that text, or -1 when none does.
        for (int i = 0; i < mList.size(); i++) {
            if (listChar.equals(mList.get(i).getNickname())) {
                return i;
            }
        }
        return -1;
    }

    public int getNextSectionPosition(int currentSectionPosition) {
        // Finds where the current title sits in mListSectionPos and returns the next title's
        // position. For the last section it returns the current title itself, so the push-up state
        // never applies there.
        int index = mListSectionPos.indexOf(currentSectionPosition);
        if (index + 1 < mListSectionPos.size()) {
            return mListSectionPos.get(index + 1);
        } else {
            return mListSectionPos.get(index);
        }
    }

    /**
     * @see IPinnedHeader#configurePinnedHeader(View, int)
     */
    @Override
    public void configurePinnedHeader(View v, int position) {
        // The header view passed in must be a TextView.
        TextView header = (TextView) v;
        mCurrentSectionPosition = getCurrentSectionPosition(position);
        // With no matching title, the header is hidden instead of keeping earlier text.
        if (mCurrentSectionPosition == -1) {
            header.setVisibility(View.GONE);
        } else {
            header.setText(mList.get(mCurrentSectionPosition).getNickname());
            header.setVisibility(View.VISIBLE);
        }
    }


    /**
     * @see AbsListView.OnScrollListener#onScroll(AbsListView, int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only a PinnedHeaderListView has its header reconfigured, from the first visible item;
        // other list types are left as they are.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    /**
     * @see AbsListView.OnScrollListener#onScrollStateChanged(AbsListView, int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

}
