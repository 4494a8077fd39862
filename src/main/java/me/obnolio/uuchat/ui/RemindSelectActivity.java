/*
 * Lets the user pick up to seven friends to remind. Candidates appear in a vertical list and the
 * current picks in a horizontal strip, and the picks are returned to the caller. initData reads
 * the "friends" extra (a preselected list) and the "sessionId" extra (limits candidates to live
 * members of that session), then loads candidates off the main thread. Every tap updates both
 * adapters together so their selections stay in step. The commit title in the menu is rebuilt from
 * the strip's item count each time the menu is invalidated.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.adapter.FriendAdapter1;
import me.obnolio.uuchat.ui.adapter.SelectedRemindFriendAdapter;
import me.obnolio.uuchat.util.TaskUtil;

public class RemindSelectActivity extends BaseActivity implements FriendAdapter1.OnViewClickListener {

    @InjectView(R.id.selected_list_view)
    RecyclerView mSelectedListView;
    @InjectView(R.id.friend_list)
    ListView mFriendList;
    @InjectView(R.id.to_user_txt)
    TextView mToUserTv;
    private FriendAdapter1 mFriendAdapter;
    /**
     * Preselection from the launching intent, null when the caller passes none; on commit it is
     * replaced by the strip adapter's list.
     */
    private ArrayList<UIFriend> mSelectedFriends;
    private SelectedRemindFriendAdapter mSelectedFriendAdapter;
    /**
     * Written on the background thread in loadFriends and read on the main thread in
     * onPostExecute.
     */
    private List<UIFriend> mUIFriend;
    private List<User> mFriends;
    private List<Contact> mContacts;
    private String mSessionId;

    @Override
    protected int getContentView() {
        return R.layout.activity_choose_remind;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    @Override
    protected void initData() {
        getActionBar().setTitle("提醒谁看");
        // The list is expected as a serialized ArrayList of UIFriend under "friends"; when it is
        // null, the adapters below are not seeded.
        mSelectedFriends = (ArrayList<UIFriend>) getIntent().getSerializableExtra("friends");
        mSessionId = getIntent().getStringExtra("sessionId");
        mFriendAdapter = new FriendAdapter1(this);
        mFriendAdapter.setOnViewClickListener(this);
        if (mSelectedFriends != null) {
            mFriendAdapter.setSelectedFriends(mSelectedFriends);
        }
        mFriendList.setAdapter(mFriendAdapter);
        // The friend adapter already has its listener and preselection, so rows loaded later show
        // their checked state.
        loadFriends();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectedListView.setLayoutManager(linearLayoutManager);
        mSelectedFriendAdapter = new SelectedRemindFriendAdapter(this);
        mSelectedListView.setAdapter(mSelectedFriendAdapter);
        if (mSelectedFriends != null) {
            mFriendAdapter.setSelectedFriends(mSelectedFriends);
            mSelectedFriendAdapter.setList(mSelectedFriends);
        }
    }

    private void loadFriends() {
        // Database reads run in doInBackground; only the adapter update runs on the main thread in
        // onPostExecute.
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<UIFriend>>() {

            @Override
            protected List<UIFriend> doInBackground(Void... params) {
                mFriends = User.getFriends();
                // Without a session id every friend is a candidate; with one, filterMember narrows
                // mFriends, so it has to run after User.getFriends fills it.
                if (mSessionId != null) {
                    mFriends = filterMember();
                }
                mContacts = Contact.getContacts();
                mUIFriend = getUIFriend();
                return mUIFriend;
            }

            @Override
            protected void onPostExecute(List<UIFriend> user) {
                super.onPostExecute(user);
                if (user != null) {
                    mFriendAdapter.setList(mUIFriend);
                } else {
                    mFriendAdapter.clear();
                }
            }
        }, new Void[0]);
    }

    // Keeps only the friends who are live members of the current session
    private List<User> filterMember() {
        // Only members of this session flagged alive are fetched; the order does not shape the
        // result because the outer loop walks mFriends.
        List<Member> members = new Select().from(Member.class)
                .where("sessionId=? and isAlive=?", mSessionId, true)
                .orderBy("createdAt asc")
                .execute();
        List<User> friendInMember = new ArrayList<User>();
        // Output keeps the friends' order: friends A, B, C with member uids C and A give A, C.
        for (User u : mFriends) {
            for (Member member : members) {
                if (u.getUid().equals(member.getUid())) {
                    friendInMember.add(u);
                    // Stops at the first matching member, so a friend whose uid appears twice
                    // among members is still added once.
                    break;
                }
            }
        }
        return friendInMember;
    }
    private List<UIFriend> getUIFriend() {
        mUIFriend = new ArrayList<UIFriend>();
        for (User u : mFriends) {
            // One Contact query per friend, matched by username.
            Contact c = new Select().from(Contact.class).where("username=?",
                    u.getUsername()).executeSingle();
            // The third UIFriend argument is 1 when no Contact row has this username and 0 when
            // one does; the Contact, possibly null, is passed along either way.
            if (c == null) {
                mUIFriend.add(new UIFriend(c, u, 1, null));
            } else {
                mUIFriend.add(new UIFriend(c, u, 0, null));
            }
        }
        return mUIFriend;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commit_menu, menu);
        // The title is an HTML string resource filled with a color int and the strip's item count,
        // turned into styled text by Html.fromHtml.
        menu.findItem(R.id.commit_item).setTitle(Html.fromHtml(getString(R.string.label_commit_with_color, getResources().getColor(R.color.color11_black_normal), "" + mSelectedFriendAdapter.getItemCount())));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after every invalidateOptionsMenu, which onViewClick calls after each change, so
        // the count follows the strip.
        menu.findItem(R.id.commit_item).setTitle(Html.fromHtml(getString(R.string.label_commit_with_color, getResources().getColor(R.color.color11_black_normal), "" + mSelectedFriendAdapter.getItemCount())));
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below API 18 any styled condensed title, such as one set from Html.fromHtml, is turned
        // into a plain String before the framework handles the item.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && item.getTitleCondensed() != null) {
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
        return super.onMenuItemSelected(featureId, item);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.commit_item:
                // The strip adapter's list is returned, not the list received in the intent; it
                // travels as a Serializable, so that list type has to stay serializable.
                mSelectedFriends = mSelectedFriendAdapter.getmList();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("friends", mSelectedFriends);
                intent.putExtras(bundle);
                // -1 is RESULT_OK.
                setResult(-1, intent);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewClick(UIFriend friend, View view) {
        // Selection is keyed by username: a tapped friend already in the map is removed from both
        // adapters, otherwise added to both.
        HashMap<String, UIFriend> selectedFriends = mFriendAdapter.getSelectedFriends();
        if (selectedFriends.containsKey(friend.getUsername())) {
            mFriendAdapter.removeSelectedFriend(friend);
            mSelectedFriendAdapter.removeSelectedFriend(friend);
        } else {
            // Checked before adding: with 7 already chosen, an eighth tap shows a toast and
            // returns without touching either adapter or the menu.
            if (selectedFriends.size() >= 7) {
                showToast("一次性最多只能添加7人");
                return;
            }
            mFriendAdapter.addSelectedFriend(friend);
            mSelectedFriendAdapter.addSelectedFriend(friend);
        }
        // Forces onPrepareOptionsMenu so the commit title shows the new count.
        invalidateOptionsMenu();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}
