/*
 * Shows the members of one group session in a grid and lets the user open profiles, add members or
 * remove them. initData reads the session id from the launching intent and loads that Session.
 * Each onResume registers for bus events and reloads members from the local database on a
 * background task. Clicks are routed by the member's uid: placeholder uids mark the add, remove
 * and blank cells, and a removable flag on the adapter switches member taps between opening a
 * profile and removing. Server results come back as SuccessEvent or ErrorEvent and are matched by
 * stored request ids or extended id strings.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.GroupMemberAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActionBarUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class GroupMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener, GroupMemberAdapter.OnNeedUserListener {

    private ActionBar mActionBar;
    private GroupMemberAdapter mGroupMemberAdapter;
    private Session mSession;
    private String mUid;
    private String mToken;

    @InjectView(R.id.member_grid)
    GridViewWithHeaderAndFooter mMemberGridView;
    /**
     * Last scroll state reported by the grid, read when user info arrives to decide whether to
     * refresh the visible cells now.
     */
    private int mScrollState;

    @Override
    protected int getContentView() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initView() {
        initActionBar();
        initMemberGridView();
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setTitle("圈子成员");
        ActionBarUtil.setActionBarHomeUpDrawable(this, R.drawable.ic_home_up_black);
        ActionBarUtil.setActionBarTitleColor(this, getColorResources(R.color.color6_black_normal));
    }

    private void initMemberGridView() {
        mMemberGridView.setOnItemClickListener(this);
        mMemberGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                mScrollState = scrollState;
            }
        });
    }

    private int getColorResources(int resId) {
        return getResources().getColor(resId);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mUid = AccountUtil.getUid(this);
        mGroupMemberAdapter = new GroupMemberAdapter(this);
        mGroupMemberAdapter.setLeaderText("圈主");
        mMemberGridView.setAdapter(mGroupMemberAdapter);
        mGroupMemberAdapter.setOnNeedUserListener(this);
        String sessionId = getIntent().getStringExtra("sessionId");
        // Session.getSession may return null here, in which case loadGroupMembers finds no list
        // and the grid stays empty.
        mSession = Session.getSession(sessionId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    // 加载圈成员
    private void loadGroupMembers() {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Member>>() {
            @Override
            protected List<Member> doInBackground(Void... voids) {
                // Runs off the main thread; a null session gives a null list, which onPostExecute
                // ignores so the grid keeps its current data.
                return mSession == null ? null : mSession.getMembersFromDB();
            }

            @Override
            protected void onPostExecute(List<Member> members) {
                super.onPostExecute(members);
                if (members != null) {
                    // The leader uid is passed so the adapter can tag that member with the leader
                    // text set in initData.
                    mGroupMemberAdapter.setData(members, mSession.getLeaderUid());
                }
            }
        });
    }

    @Override
    protected String getSubClassName() {
        return GroupMemberActivity.this.getClass().getSimpleName();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The uid is tested in order: own uid first, then the placeholder uids, then any other
        // member.
        Member member = mGroupMemberAdapter.getItem(position);
        boolean isRemovable = mGroupMemberAdapter.isRemovable();
        // Tapping your own cell opens your profile even in removal mode, so this handler never
        // removes the current user.
        if (mUid.equals(member.getUid())) {
            User user = User.getUser(member.getUid());
            if (user == null) {
                showToast("你被外星人劫持了");
            } else {
                launchProfileActivity(user);
            }
        } else if ("#add#".equals(member.getUid())) {
            // In removal mode the add cell only leaves that mode; otherwise it opens the friend
            // picker.
            if (isRemovable) {
                mGroupMemberAdapter.setRemovable(false);
            } else {
                launchFriendPickerActivity();
            }
        } else if ("#remove#".equals(member.getUid())) {
            // Toggles removal mode on and off.
            mGroupMemberAdapter.setRemovable(!isRemovable);
        } else if ("#blank#".equals(member.getUid())) {
            // The blank cell does nothing except leave removal mode.
            if (isRemovable) {
                mGroupMemberAdapter.setRemovable(false);
            }
        } else {
            // In removal mode a tap on a member sends the removal request at once, with no
            // confirmation step.
            if (isRemovable) {
                removeGroupMember(member.getUid());
            } else {
                User user = User.getUser(member.getUid());
                if (user == null) {
                    showToast("TA被外星人劫持了");
                } else {
                    launchProfileActivity(user);
                }
            }
        }
    }

    // 添加圈成员
    private void launchFriendPickerActivity() {
        // Passes this session's id to the picker under the key sessionId.
        CommonUtil.launchActivity(this, FriendPickerActivity.class, "sessionId", mSession.getSessionId());
    }

    // 查看用户资料
    private void launchProfileActivity(User user) {
        Intent intent = new Intent(GroupMemberActivity.this, ProfileActivity.class);
        intent.putExtra("friend", user);
        startActivity(intent);
    }

    // 移除圈成员
    private long mRemoveGroupMemberRequestId;
    /**
     * The progress dialog is closed by the success or error event whose request id matches the one
     * stored below.
     */
    private void removeGroupMember(String uid) {
        showDialog("正在移除成员...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        params.put("uid", uid);
        // Stored so onEventMainThread can tell this reply apart from other requests.
        mRemoveGroupMemberRequestId = ServiceHelper.getInstance(this).removeGroupMember(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause; members are reloaded on every
        // resume, for example after returning from the friend picker.
        EventBus.getDefault().register(this);
        loadGroupMembers();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // Request ids are checked before the extended ids; a removal success asks for the message
        // list and then reloads members from the database.
        if (event.getRequestId() == mRemoveGroupMemberRequestId) {
            dismissDialog();
            // 获取消息列表
            getMessages();
            // 重新加载圈成员
            loadGroupMembers();
        } else if ("GET_MEMBERS".equals(event.getExtendedId())) {
            // Re-reads the session so a changed leader or member list is used by the reload.
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
        } else if ("GET_SESSION".equals(event.getExtendedId())) {
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
        } else if ("GET_SPACE".equals(event.getExtendedId())) {
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
        } else if (event.getRequestId() == mGetFriendInfoRequestId) {
            // Skips the refresh while the grid is scrolling or flinging.
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                updateItemView();
            }
        }
    }

    private void updateItemView() {
        // Rebinds only the visible cells; the child index is position minus first visible, e.g.
        // positions 8 to 11 map to children 0 to 3.
        int start = mMemberGridView.getFirstVisiblePosition();
        int end = mMemberGridView.getLastVisiblePosition();
        for (int i = start; i <= end; i++) {
            View view = mMemberGridView.getChildAt(i - start);
            // The on-screen child is passed as the convert view so the adapter can fill it in
            // place; the returned view is discarded.
            mGroupMemberAdapter.getView(i, view, mMemberGridView);
        }
    }

    private void getMessages() {
        HashMap<String, Object> params = new HashMap<>();
        // 标识异步回调
        params.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
        // 请求参数
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        Message message = mSession.getLatestMessageNotMine(mUid);
        // When there is no message from another user, 0 is sent as the last message time.
        params.put("lastMsgTime", message == null ? 0L : message.getCreatedAt());
        ServiceHelper.getInstance(GroupMemberActivity.this).getMessageList(params);
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // Only a failed removal is handled here: the dialog closes and the member list is left
        // unchanged.
        if (event.getRequestId() == mRemoveGroupMemberRequestId) {
            dismissDialog();
        }
    }

    @Override
    public void onNeedUser(String uid) {
        // Called by the adapter when it needs a user; each call overwrites
        // mGetFriendInfoRequestId, so only the latest request's reply triggers the refresh.
        getFriendInfo(uid);
    }

    private long mGetFriendInfoRequestId;
    public void getFriendInfo(String uid) {
        HashMap<String, Object> params = new HashMap<>();
        // 请求参数
        params.put("token", mToken);
        params.put("uid", uid);
        mGetFriendInfoRequestId = ServiceHelper.getInstance(GroupMemberActivity.this).getUser(params);
    }
}
