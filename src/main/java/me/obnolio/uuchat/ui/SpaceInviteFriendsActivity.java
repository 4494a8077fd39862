/*
 * Lets the user pick friends to invite as the last step of creating a space, then sends the create
 * request. initData reads the space settings from the intent, loads friends in the background into
 * FriendAdapter1, and gives any preselected friends to both that adapter and a horizontal strip
 * adapter. Each tap in onViewClick toggles the friend in both adapters and invalidates the menu,
 * so the commit title shows the strip's count. Commit calls creatApace, which posts a request
 * whose id the EventBus handlers match; those handlers only receive events between onResume and
 * onPause.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.FriendAdapter1;
import me.obnolio.uuchat.ui.adapter.SelectedRemindFriendAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class SpaceInviteFriendsActivity extends BaseActivity implements
        FriendAdapter1.OnViewClickListener {
    @InjectView(R.id.selected_list_view)
    RecyclerView mSelectedListView;
    @InjectView(R.id.friend_list)
    ListView mFriendList;
    @InjectView(R.id.to_user_txt)
    TextView mToUserTv;
    private SelectedRemindFriendAdapter mSelectedFriendAdapter;
    private FriendAdapter1 mFriendAdapter;
    private ArrayList<UIFriend> mSelectedFriends;
    private List<User> mFriends;
    private List<Contact> mContacts;
    private List<UIFriend> mUIFriend;
    /**
     * Kept as returned by AccountUtil and put into the request params unchanged.
     */
    private Object mToken;
    /**
     * Id returned by getCreateSpace; both event handlers compare incoming request ids with it, and
     * it is 0 before any commit.
     */
    private long mCreatSpaceReqId;
    private Space mSpace;
    private String mPhones;
    /**
     * Comma-joined uids written by toUserIds; stays null until a selected friend has state 0 or 1,
     * and then the "uids" param is left out.
     */
    private String mUsers;
    /**
     * Privacy, searchable and audit fall back to -1 when the intent lacks the extra, and -1 is
     * then sent as is.
     */
    private int mPrivacy;
    private String mCover;
    private String mName;
    private String mDefaultCover;
    private int mSearchable;
    private int mAudit;

    @Override
    protected int getContentView() {
        return R.layout.activity_space_invite;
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
        actionBar.setTitle("邀请好友");
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mPrivacy = getIntent().getIntExtra("privacy", -1);
        mCover = getIntent().getStringExtra("cover");
        mName = getIntent().getStringExtra("name");
        mDefaultCover = getIntent().getStringExtra("defaultCover");
        mSearchable = getIntent().getIntExtra("searchable", -1);
        mAudit = getIntent().getIntExtra("joinAuditNeeded", -1);
        // Unchecked cast of the "friends" extra; null when the caller passed none, which skips the
        // preselection block below.
        mSelectedFriends = (ArrayList<UIFriend>) getIntent()
                .getSerializableExtra("friends");
        mFriendAdapter = new FriendAdapter1(this);
        mFriendAdapter.setOnViewClickListener(this);
        mFriendList.setAdapter(mFriendAdapter);
        // Only starts the task; onPostExecute runs later on the main thread, so the strip adapter
        // below is set up before the friend list fills.
        loadFriends();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectedListView.setLayoutManager(linearLayoutManager);
        mSelectedFriendAdapter = new SelectedRemindFriendAdapter(this);
        mSelectedListView.setAdapter(mSelectedFriendAdapter);

        // The same list object is handed to both adapters so the two views start with one
        // selection.
        if (mSelectedFriends != null) {
            mFriendAdapter.setSelectedFriends(mSelectedFriends);

            mSelectedFriendAdapter.setList(mSelectedFriends);
        }
    }

    private void loadFriends() {
        // doInBackground assigns the activity fields from the worker thread, and onPostExecute
        // then reads mUIFriend on the main thread.
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<UIFriend>>() {
            @Override
            protected List<UIFriend> doInBackground(Void... params) {
                mFriends = User.getFriends();
                mContacts = Contact.getContacts();
                mUIFriend = getUIFriend();
                return mUIFriend;
            }

            @Override
            protected void onPostExecute(List<UIFriend> friends) {
                super.onPostExecute(friends);
                // getUIFriend always returns a list, possibly empty, which replaces the adapter
                // content.
                if (friends != null) {
                    mFriendAdapter.setList(mUIFriend);
                } else {
                    mFriendAdapter.clear();
                }
            }
        });
    }

    /**
     * Runs one Contact query per friend, matched by username. State 1 marks a friend with no
     * contact row and 0 one with a row, and the contact (null or not) is passed along. With three
     * friends where only the second has a contact, the states are 1, 0, 1.
     */
    private List<UIFriend> getUIFriend() {
        mUIFriend = new ArrayList<UIFriend>();
        for (User u : mFriends) {
            Contact c = new Select().from(Contact.class)
                    .where("username=?", u.getUsername()).executeSingle();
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
        // The commit title is HTML from a format string fed the color int and the strip's item
        // count as text, for example "3" after three taps.
        menu.findItem(R.id.commit_item).setTitle(
                Html.fromHtml(getString(R.string.label_commit_with_color,
                        getResources().getColor(R.color.color11_black_normal),
                        mSelectedFriendAdapter.getItemCount() + "")));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilt on every invalidateOptionsMenu from onViewClick, so the count follows the strip
        // adapter rather than the friend list.
        menu.findItem(R.id.commit_item).setTitle(
                Html.fromHtml(getString(R.string.label_commit_with_color,
                        getResources().getColor(R.color.color11_black_normal),
                        mSelectedFriendAdapter.getItemCount() + "")));
        return true;
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below API 18 the condensed title is replaced by a plain String copy of itself before the
        // normal dispatch.
        if (Build.VERSION.SDK_INT < 18) {
            if (item.getTitleCondensed() != null) {
                item.setTitleCondensed(item.getTitleCondensed().toString());
            }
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
                creatApace();
                break;
            default:
                break;
        }
        // The superclass still sees every item after the switch has handled it.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The progress dialog shown here is dismissed only by a matching success with a non-null space
     * or by a matching error.
     */
    private void creatApace() {
        showDialog(getString(R.string.dialog_creat_space));
        HashMap<String, Object> params = new HashMap<>();
        // The strip adapter's list is taken as the final selection, since both adapters are kept
        // in step by onViewClick.
        mSelectedFriends = mSelectedFriendAdapter.getmList();
        mUsers = null;
        mPhones = null;
        if (mSelectedFriends != null && !mSelectedFriends.isEmpty()) {
            toUserIds(mSelectedFriends);
        }
        params.put("token", mToken);
        params.put("name", mName);
        params.put("searchable", mSearchable);
        params.put("joinAuditNeeded", mAudit);
        // A chosen cover file takes the place of defaultCover, so exactly one of the two is sent.
        if (!TextUtils.isEmpty(mCover)){
            params.put("cover", new File(mCover));
        }else {
            params.put("defaultCover",mDefaultCover);
        }
        params.put("privacy", mPrivacy);
        if (!TextUtils.isEmpty(mUsers)) {
            params.put("uids", mUsers);
        }
        // Tags the request with a fixed extended id for the service layer.
        params.put("EXTRA_EXTENDED_ID", "TAB_SPACE");
        mCreatSpaceReqId = ServiceHelper.getInstance(this).getCreateSpace(
                params);
    }

    /**
     * Joins selected friends into comma lists: states 0 and 1 go to uids, state 3 goes to phones,
     * and any other state is dropped. The trailing comma is cut off, so uids 7 and 9 give "7,9,"
     * and then "7,9". An empty or null list returns without touching either field.
     */
    public void toUserIds(ArrayList<UIFriend> users) {
        if (users == null || users.isEmpty())
            return;
        StringBuffer sbUser = new StringBuffer();
        StringBuffer sbPhone = new StringBuffer();
        for (int i = 0, size = users.size(); i < size; i++) {
            UIFriend user = users.get(i);
            if (user.getState() == 0
                    || user.getState() == 1) {
                sbUser.append(user.getUid()).append(",");
            } else if (user.getState() == 3) {
                sbPhone.append(user.getPhone()).append(",");
            }
        }
        if (sbUser.length() != 0) {
            mUsers = sbUser.toString().substring(0, sbUser.length() - 1);
        }
        if (sbPhone.length() != 0) {
            mPhones = sbPhone.toString().substring(0, sbPhone.length() - 1);
        }
    }

    @Override
    public void onViewClick(UIFriend friend, View view) {
        HashMap<String, UIFriend> selectedFriends = mFriendAdapter
                .getSelectedFriends();
        // Selection is keyed by username, so a second tap on the same friend removes them from
        // both adapters.
        if (selectedFriends.containsKey(friend.getUsername())) {
            mFriendAdapter.removeSelectedFriend(friend);
            mSelectedFriendAdapter.removeSelectedFriend(friend);
        } else {
            mFriendAdapter.addSelectedFriend(friend);
            mSelectedFriendAdapter.addSelectedFriend(friend);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so a result that arrives while paused is not handled
        // here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // Success events are shared by all requests, so only the one carrying this create
        // request's id is acted on.
        if (event.getRequestId() == mCreatSpaceReqId) {
            mSpace = (Space) event.getObj();
            if (mSpace != null) {
                // The refresh event carries the CREATE_SPACE ordinal and the new space id for
                // other listeners, and is posted before the activity finishes.
                RefreshEvent refreshEvent = new RefreshEvent(
                        RequestKey.CREATE_SPACE.ordinal(), mSpace.getSpaceId());
                EventBus.getDefault().post(refreshEvent);
                dismissDialog();
                finish();
                showToast("圈子发布成功");
            }
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // On failure the dialog closes and the screen stays open with its selection, so commit can
        // be tried again.
        if (event.getRequestId() == mCreatSpaceReqId) {
            dismissDialog();
            showToast(getString(R.string.dialog_creat_failed));
        }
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
