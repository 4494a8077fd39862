/*
 * Builds the contact tab: a sectioned, letter-indexed list that merges friends and phone-book
 * contacts from the local database. The list has a pinned section header, an index bar and a fixed
 * header row for new friends and the phone book. loadFriends reads the database on a background
 * thread; getUIFriend merges the two sources, and initListDate sorts them and inserts section
 * headers. The adapter then receives the rows together with the header positions. The first load
 * also pages the friend list from the server, and EventBus results for that or for related
 * requests reload from the database.
 */
package me.obnolio.uuchat.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import butterknife.InjectView;

import com.activeandroid.query.Select;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.ContactProfileActivity;
import me.obnolio.uuchat.ui.NewFriendActivity;
import me.obnolio.uuchat.ui.PhoneAddressActivity;
import me.obnolio.uuchat.ui.ProfileActivity;
import me.obnolio.uuchat.ui.SearchResultsActivity;
import me.obnolio.uuchat.ui.adapter.ContactAdapter;
import me.obnolio.uuchat.ui.widget.IndexBarView;
import me.obnolio.uuchat.ui.widget.PinnedHeaderListView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class ContactFragment extends BaseFragment implements ContactAdapter.OnViewClickListener {
    private static final String TAG = ContactFragment.class.getSimpleName();

    @InjectView(R.id.contact_list)
    PinnedHeaderListView mContactList;

    private ContactAdapter mContactAdapter;
    private List<User> mFriends;
    private List<Contact> mContacts;
    private User mAccount;
    private List<UIFriend> mUIFriend;
    private String mToken;
    private long mGetFriendsRequestId;
    /**
     * Holds the header positions within the sectioned list. The index bar keeps this reference, so
     * it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<Integer> mListSectionPos = new ArrayList<>();
    /**
     * Holds one entry per row of the sectioned list, in the same order: the section label for a
     * header and the sort key for a friend. It is handed to the index bar once, in setListAdaptor.
     */
    private ArrayList<String> mListItems = new ArrayList<>();

    public static final String CONTACT_FRAGMENT_REFRESH_EXTENDED_ID = "CONTACT_FRAGMENT_REFRESH_EXTENDED_ID";
    /**
     * The server page to request next; it is reset to 1 once a short page ends the paging.
     */
    private int mPageNumber = 1;
    /**
     * A page holding exactly this many friends counts as full and triggers a request for the next
     * page.
     */
    private static final int mPageSize = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must happen before the first friend request so that its SuccessEvent is
        // delivered; onDestroy undoes it.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so analytics sees each visit to this page as one span.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_contact;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView() {
        // Inflated with no parent. As a list header it occupies position 0, which is why item
        // clicks subtract one.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.contact_header, null);
        LinearLayout newFriendView = (LinearLayout) view.findViewById(R.id.new_friend_item);

        newFriendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchNewFriendActivity();
            }
        });

        LinearLayout contactView = (LinearLayout) view.findViewById(R.id.contact_item);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPhoneAddressActivity();
            }
        });
        mContactList.addHeaderView(view);
        // 点击启动搜索界面
        findViewById(R.id.search_edt).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        launchSearchResultsActivity();
                    }
                }
        );
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(getActivity());
        mAccount = User.getUser(AccountUtil.getUid(getActivity()));
        // The adapter must exist before setListAdaptor runs, because that method installs it as
        // the scroll listener.
        mContactAdapter = new ContactAdapter(getActivity());
        mContactAdapter.setOnViewClickListener(this);
        mContactAdapter.setAccount(mAccount);
        mContactList.setAdapter(mContactAdapter);
        setListAdaptor();

        // Passing true makes this first load also start the server fetch once the local data is
        // shown.
        loadFriends(true);
    }

    private void getFriends() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("pageNumber", mPageNumber);
        params.put("pageSize", mPageSize);
        // The returned id is kept so onEventMainThread can tell this request's result apart from
        // other events.
        mGetFriendsRequestId = ServiceHelper.getInstance(getActivity()).getFriendList(params);
    }

    private void setListAdaptor() {
        LayoutInflater inflater = (LayoutInflater) this.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 设置 section header view
        View header = inflater.inflate(R.layout.section_row_view, mContactList, false);
        mContactList.setPinnedHeaderView(header);

        IndexBarView indexBarView = (IndexBarView) inflater.inflate(
                R.layout.index_bar_view, mContactList, false);
        // The index bar keeps these two list references, so later changes made by initListDate
        // reach it without calling setData again.
        indexBarView.setData(mContactList, mListItems, mListSectionPos);
        mContactList.setIndexBarView(indexBarView);

        // set preview text view
        View previewTextView = inflater.inflate(R.layout.preview_view, mContactList, false);
        mContactList.setPreviewView(previewTextView);
        // 设置滚动监听器，在屏幕滚动时 header view 也可以随之滚动
        mContactList.setOnScrollListener(mContactAdapter);

        mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // Position 0 is the header row, so the row index is position - 1. Clicks on the
                // header row, on a section header or past the loaded rows are ignored. Example:
                // with headers at 0 and 3, position 4 is a header, while position 5 opens
                // mUIFriend.get(4).
                if (position == 0 || mListSectionPos.contains(position - 1)
                        || mUIFriend.size() < position) {
                    return;
                } else {
                    launchProfileActivity(mUIFriend.get(position - 1));
                }
            }
        });
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);

        // A full page means more may follow, so the next page is requested. A short, empty or null
        // page ends paging, resets the page number and reloads from the database. Example: 250
        // friends come back as pages of 100, 100 and 50, so three requests are made and then one
        // reload; exactly 200 friends needs a third request that returns none.
        if (event.getRequestId() == mGetFriendsRequestId) {
            ArrayList<User> friends = (ArrayList<User>) event.getObj();
            if (friends != null && friends.size() == mPageSize) {
                mPageNumber++;
                getFriends();
            } else {
                mPageNumber = 1;
                dismissDialog();
                loadFriends(false);
            }
        } else if ("GET_MEMBERS".equals(event.getExtendedId()) || "GET_FRIENDS".equals(event.getExtendedId())
                || "GET_APPLICANTS".equals(event.getExtendedId()) || "DELETE_FRIENDS".equals(event.getExtendedId())) {
            loadFriends(false);
        } else if (CONTACT_FRAGMENT_REFRESH_EXTENDED_ID.equals(event.getExtendedId())) {
            loadFriends(false);
        }
    }

    /**
     * Sorts the entries by sort key and returns a new list with a header entry inserted before
     * each run of equal first letters. It also rebuilds mListItems and mListSectionPos so that
     * index i in each describes the same row. Example: keys !a, !b, alice, amy and bob give rows
     * [常联系的人, !a, !b, A, alice, amy, B, bob] and section positions [0, 3, 6]. Every sort key must
     * be non-empty, because its first character is taken.
     */
    private List<UIFriend> initListDate(List<UIFriend> friends) {
        ArrayList<UIFriend> sectionedFriends = new ArrayList<>();
        // Starts empty so the first entry always opens a section.
        String prev_section = "";

        mListItems.clear();
        mListSectionPos.clear();
        Collections.sort(friends, new SortByNickname());
        synchronized (friends) {
            for (UIFriend user : friends) {
                String current_item = user.getSortKey();
                // Upper-casing with the default locale puts a and A in one section.
                String current_section = current_item.substring(0, 1)
                        .toUpperCase(Locale.getDefault());

                // Keys starting with "!" form a single section labelled 常. Because '!' orders
                // before letters and digits in the sort, that section always comes first.
                if (current_section.equals("!")) {
                    current_section = "常";
                }

                if (!prev_section.equals(current_section)) {
                    // new section found
                    mListItems.add(current_section);
                    mListItems.add(current_item);

                    UIFriend u = new UIFriend();
                    if (current_section.equals("常")) {
                        u.setNickname("常联系的人");
                        u.setSortKey("!");
                    } else {
                        u.setNickname(current_section);
                        u.setSortKey(current_section);
                    }
                    sectionedFriends.add(u);

                    sectionedFriends.add(user);
                    // This matches the header's index in sectionedFriends, because both lists
                    // gained the same number of entries.
                    mListSectionPos.add(mListItems.indexOf(current_section));

                    prev_section = current_section;
                } else {
                    mListItems.add(current_item);
                    sectionedFriends.add(user);
                }
            }
            return sectionedFriends;
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);

        // A failed friend-page request only closes the dialog; the list keeps whatever was last
        // loaded.
        if (event.getRequestId() == mGetFriendsRequestId) {
            dismissDialog();
        } else if ("GET_APPLICANTS".equals(event.getExtendedId())) {
            loadFriends(false);
        }
    }

    /**
     * Reads friends and contacts from the database off the main thread, then builds the sectioned
     * rows and gives them to the adapter on the main thread; an empty result clears the
     * adapter. isfirst chains the server fetch after the first local load. Every later call passes
     * false, so a reload never starts another fetch.
     */
    private void loadFriends(final boolean isfirst) {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<UIFriend>>() {

            @Override
            protected List<UIFriend> doInBackground(Void... params) {
                mFriends = User.getFriends();
                mContacts = Contact.getContacts();
                return getUIFriend();
            }

            @Override
            protected void onPostExecute(List<UIFriend> user) {
                super.onPostExecute(user);
                mUIFriend = initListDate(user);
                if (mUIFriend != null && mUIFriend.isEmpty() == false) {
                    // mListSectionPos was rebuilt by initListDate just above, so it
                    // matches these rows.
                    mContactAdapter.setList(mUIFriend, mListSectionPos);
                } else {
                    mContactAdapter.clear();
                }
                if (isfirst) {
                    getFriends();
                }
            }
        }, new Void[0]);
    }

    /**
     * Merges the two sources into rows, each with a state set by what was found. State 0 is a
     * friend with a matching contact, 1 a friend without one, 2 a contact whose user row is not a
     * friend, and 3 a contact with no user row at all. The first seven friends also get a second
     * row built with "!" as its last argument.
     */
    private List<UIFriend> getUIFriend() {
        List<UIFriend> mUIFriend = new ArrayList<>();
        int i = 0;
        for (User u : mFriends) {
            Contact c = new Select().from(Contact.class).where("username=?", u.getUsername()).executeSingle();
            if (c == null) {
                mUIFriend.add(new UIFriend(c, u, 1, null));
            } else {
                mUIFriend.add(new UIFriend(c, u, 0, null));
            }
            // The pre-increment makes this true for exactly the first seven friends, in the order
            // User.getFriends returned them.
            if (++i <= 7) {
                if (c == null) {
                    mUIFriend.add(new UIFriend(c, u, 1, "!"));
                } else {
                    mUIFriend.add(new UIFriend(c, u, 0, "!"));
                }
            }
        }
        for (Contact c : mContacts) {
            User u = new Select().from(User.class).where("username=? and isFriend=?", c.getUsername(), false).executeSingle();
            if (u != null) {
                mUIFriend.add(new UIFriend(c, u, 2, null));
            } else {

                // Reached when no non-friend user matches. A match here has isFriend not false and
                // is skipped; only contacts with no user row are added.
                User u1 = new Select().from(User.class).where("username=? ", c.getUsername()).executeSingle();
                if (u1 == null) {
                    mUIFriend.add(new UIFriend(c, u1, 3, null));
                }

            }
        }
        return mUIFriend;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.contact_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_item:
                launchSearchResultsActivity();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 搜索主页
    private void launchSearchResultsActivity() {
        Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onViewClick(final UIFriend contact, View view, int position) {
        switch (view.getId()) {
            case R.id.contact_item:
                onEvent("uu_friend_details");
                launchProfileActivity(contact);
                break;
        }
    }

    // 启动通讯录
    private void launchPhoneAddressActivity() {
        Intent intent = new Intent(getActivity(), PhoneAddressActivity.class);
        startActivity(intent);
    }

    // 启动新朋友列表
    private void launchNewFriendActivity() {
        Intent intent = new Intent(getActivity(), NewFriendActivity.class);
        startActivity(intent);
    }

    private void launchProfileActivity(final UIFriend friend) {
        // States 0 to 2 have a user row, so a User built from the entry opens ProfileActivity.
        // State 3 has only a phone contact, so ContactProfileActivity opens by username. Any other
        // state opens nothing.
        switch (friend.getState()) {
            case 0:
            case 1:
            case 2:
                User user = new User(friend);
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("friend", user);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(getActivity(), ContactProfileActivity.class);
                intent.putExtra("username", friend.getUsername());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Orders by sort key ignoring case, not by nickname. Collections.sort keeps entries with equal
     * keys in their input order.
     */
    class SortByNickname implements Comparator<UIFriend> {

        @Override
        public int compare(UIFriend o1, UIFriend o2) {
            return o1.getSortKey().compareToIgnoreCase(o2.getSortKey());
        }

    }
}
