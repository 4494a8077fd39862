/*
 * Shows one group chat session: a grid of its members plus a footer for the group name, the silent
 * switch, the party list, complaints and quitting. Each resume subscribes to EventBus and reloads
 * members from the local database on a background task. Each server action (remove member, quit,
 * rename, set silent, fetch user) keeps the request id that ServiceHelper returns. The two
 * onEventMainThread handlers match incoming events against those ids to close the progress dialog,
 * reread the session and redraw. Success events tagged GET_MEMBERS, GET_SESSION or GET_SPACE also
 * trigger a reload.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class GroupDetailActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, View.OnClickListener, GroupMemberAdapter.OnNeedUserListener {

    @InjectView(R.id.member_grid)
    GridViewWithHeaderAndFooter mMemberGridView;

    // Footer
    LinearLayout mPartyBox;
    /**
     * These footer views, like mPartyBox above, are looked up in initMemberGridViewFooter rather
     * than injected, because they live in the inflated footer layout, not the activity layout.
     */
    LinearLayout mNameBox;
    TextView mNameTv;
    ImageView mArrowIv;

    LinearLayout mComplaintBox;
    Button mQuitBtn;
    CheckBox mSilentCb;

    private ActionBar mActionBar;
    private GroupMemberAdapter mGroupMemberAdapter;

    private Session mSession;

    /**
     * Ids returned by ServiceHelper, used to route success and error events. Each field keeps only
     * the latest request of its kind, so a reply to an earlier request of the same kind is no
     * longer recognised.
     */
    private long mRemoveGroupMemberRequestId;
    private long mQuitGroupRequestId;
    private long mUpdateSessionRequestId;
    private long mGetFriendInfoRequestId;

    private String mToken;
    private String mUid;

    /**
     * Last scroll state reported by the grid listener. User-info replies redraw the visible cells
     * only while this is idle.
     */
    private int mScrollState;

    private long mSetSessionSilentRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_group_detail;
    }

    @Override
    protected void initView() {
        // setGridViewFooter in initData writes into the footer views created here, so it relies on
        // this having run first.
        initActionBar();
        initMemberGridView();
        initMemberGridViewFooter();
    }

    private void initMemberGridViewFooter() {
        // Inflated with a null root, so it is not attached anywhere until addFooterView adds it
        // below the member cells.
        View view = getLayoutInflater().inflate(R.layout.group_detail_footer, null);
        mMemberGridView.addFooterView(view);

        mPartyBox = (LinearLayout) view.findViewById(R.id.party_box);
        mNameBox = (LinearLayout) view.findViewById(R.id.name_box);
        mNameTv = (TextView) view.findViewById(R.id.name_tv);
        mArrowIv = (ImageView) view.findViewById(R.id.arrow_iv);
        mComplaintBox = (LinearLayout) view.findViewById(R.id.complaint_box);
        mQuitBtn = (Button) view.findViewById(R.id.quit_btn);
        mSilentCb = (CheckBox) view.findViewById(R.id.silent_cb);

        mPartyBox.setOnClickListener(this);
        mNameBox.setOnClickListener(this);
        mComplaintBox.setOnClickListener(this);
        mQuitBtn.setOnClickListener(this);
        mSilentCb.setOnClickListener(this);
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setTitle("群详情");

        ActionBarUtil.setActionBarHomeUpDrawable(this, R.drawable.ic_home_up_black);
        ActionBarUtil.setActionBarTitleColor(this, getColorResources(R.color.color6_black_normal));
    }

    private void initMemberGridView() {
        mMemberGridView.setOnItemClickListener(this);
        mMemberGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the state is tracked; onScroll is left empty because the redraw check needs
                // nothing more.
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private int getColorResources(int resId) {
        return getResources().getColor(resId);
    }

    @Override
    protected void initData() {
        // Token and uid go into every request; the uid also decides leader rights and which grid
        // cell is the current user.
        mToken = AccountUtil.getToken(this);
        mUid = AccountUtil.getUid(this);

        mGroupMemberAdapter = new GroupMemberAdapter(this);
        mGroupMemberAdapter.setLeaderText("群主");
        mMemberGridView.setAdapter(mGroupMemberAdapter);
        mGroupMemberAdapter.setOnNeedUserListener(this);

        // Session is read from local storage by the "sessionId" extra. If none is found, mSession
        // is null and the footer setters leave the name untouched, hide the arrow and uncheck the
        // switch.
        String sessionId = getIntent().getStringExtra("sessionId");
        mSession = Session.getSession(sessionId);

        setGridViewFooter();
    }

    private void setGridViewFooter() {
        setGroupName();
        setArrowIcon();
        setQuitButton();
        setSilent();
    }

    private void setSilent() {
        if (mSession != null && mSession.isSilent()) {
            mSilentCb.setChecked(true);
        } else {
            mSilentCb.setChecked(false);
        }
    }

    /**
     * An empty or null name falls back to a default label. With no session the text view keeps
     * whatever the layout gave it.
     */
    private void setGroupName() {
        if (mSession != null) {
            String name = mSession.getName();
            if (TextUtils.isEmpty(name)) {
                name = "群聊";
            }
            mNameTv.setText(name);
        }
    }

    private void setArrowIcon() {
        // The arrow appears only for the leader, matching onClick, where name_box opens the rename
        // dialog only for the leader.
        if (mSession != null && mSession.isLeader(mUid)) {
            mArrowIv.setVisibility(View.VISIBLE);
        } else {
            mArrowIv.setVisibility(View.GONE);
        }
    }

    private void setQuitButton() {
        mQuitBtn.setText("退出群聊");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The member list is read from the database off the main thread and handed to the adapter on
     * the main thread. A null session yields null, and then the adapter keeps its old data.
     */
    private void loadGroupMembers() {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<Member>>() {

            @Override
            protected List<Member> doInBackground(Void... params) {
                return mSession == null ? null : mSession.getMembersFromDB();
            }

            @Override
            protected void onPostExecute(List<Member> members) {
                super.onPostExecute(members);
                if (members != null) {
                    // The leader uid lets the adapter mark that member with the label set in
                    // initData.
                    mGroupMemberAdapter.setData(members, mSession.getLeaderUid());
                }
            }

        });
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    /**
     * The adapter mixes real members with placeholder cells whose uid is "#add#", "#remove#" or
     * "#blank#". The current user's own cell is checked first, so it opens the profile even in
     * removal mode and is never removed. While removal mode is on, tapping the add or blank cell
     * only leaves the mode. Tapping the remove cell toggles the mode. Tapping another member sends
     * a removal request instead of opening a profile.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Member member = mGroupMemberAdapter.getItem(position);
        boolean isRemovable = mGroupMemberAdapter.isRemovable();

        if (mUid.equals(member.getUid())) {
            User target = User.getUser(member.getUid());

            if (target == null) {
                showToast("你被外星人劫持了");
            } else {
                launchProfileActivity(target);
            }

        } else if ("#add#".equals(member.getUid())) {
            if (isRemovable) {
                mGroupMemberAdapter.setRemovable(false);
            } else {
                launchFriendPickerActivity();
            }

        } else if ("#remove#".equals(member.getUid())) {
            mGroupMemberAdapter.setRemovable(!isRemovable);

        } else if ("#blank#".equals(member.getUid())) {
            if (isRemovable) {
                mGroupMemberAdapter.setRemovable(false);
            }

        } else { // Other members except me
            if (isRemovable) {
                removeGroupMember(member.getUid());
            } else {
                User target = User.getUser(member.getUid());

                if (target == null) {
                    showToast("TA被外星人劫持了");
                } else {
                    launchProfileActivity(target);
                }
            }
        }
    }

    private void launchFriendPickerActivity() {
        CommonUtil.launchActivity(this, FriendPickerActivity.class, "sessionId", mSession.getSessionId());
    }

    private void launchProfileActivity(User target) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("friend", target);
        startActivity(intent);
    }

    private void removeGroupMember(String uid) {
        // The progress dialog stays up until a success or error event carrying
        // mRemoveGroupMemberRequestId arrives.
        showDialog("正在移除成员...");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        params.put("uid", uid);
        mRemoveGroupMemberRequestId = ServiceHelper.getInstance(this).removeGroupMember(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        if (event.getRequestId() == mRemoveGroupMemberRequestId) {
            dismissDialog();
            // After a member is removed, the session's messages are requested again and the grid
            // is rebuilt from the database.
            getMessages();
            loadGroupMembers();

        } else if (event.getRequestId() == mQuitGroupRequestId) {
            dismissDialog();
            getMessages();
            finish();

        } else if (event.getRequestId() == mUpdateSessionRequestId) {
            dismissDialog();
            // The session is reread from storage so the footer shows the new name and leader
            // state, rather than the object loaded at start.
            mSession = Session.getSession(mSession.getSessionId());
            setGridViewFooter();
            getMessages();

        } else if ("GET_MEMBERS".equals(event.getExtendedId())) {
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
            setGridViewFooter();

        } else if ("GET_SESSION".equals(event.getExtendedId())) {
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
            setGridViewFooter();

        } else if ("GET_SPACE".equals(event.getExtendedId())) {
            mSession = Session.getSession(getIntent().getStringExtra("sessionId"));
            loadGroupMembers();
            setGridViewFooter();

        } else if (event.getRequestId() == mGetFriendInfoRequestId) {
            // Cells are not redrawn during a scroll or fling. A cell fetched then shows the user
            // once it is bound again.
            if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                updateItemView();
            }

        } else if (event.getRequestId() == mSetSessionSilentRequestId) {
            dismissDialog();
        }
    }

    /**
     * Rebinds only the visible cells in place. getChildAt takes an index relative to the first
     * visible position. For example, if positions 6 to 11 are visible, children 0 to 5 are passed
     * back to getView as the reused views for positions 6 to 11.
     */
    private void updateItemView() {
        int start = mMemberGridView.getFirstVisiblePosition();
        int end = mMemberGridView.getLastVisiblePosition();
        for (int i = start; i <= end && i < mGroupMemberAdapter.getCount(); i++) {
            View view = mMemberGridView.getChildAt(i - start);
            mGroupMemberAdapter.getView(i, view, mMemberGridView);
        }
    }

    private void getMessages() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        Message message = mSession.getLatestMessageNotMine(mUid);
        // lastMsgTime is the creation time of the newest message not sent by this user, or 0 when
        // there is none.
        params.put("lastMsgTime", message == null ? 0L : message.getCreatedAt());

        ServiceHelper.getInstance(this).getMessageList(params);
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // Failures only close the progress dialog, except the silent switch below.
        if (event.getRequestId() == mRemoveGroupMemberRequestId) {
            dismissDialog();

        } else if (event.getRequestId() == mQuitGroupRequestId) {
            dismissDialog();

        } else if (event.getRequestId() == mUpdateSessionRequestId) {
            dismissDialog();

        } else if (event.getRequestId() == mSetSessionSilentRequestId) {
            dismissDialog();
            showToast("免打扰设置失败");
            // The checkbox had already flipped when clicked, so on failure it is set back to its
            // state before the request.
            mSilentCb.setChecked(!mSilentCb.isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.party_box:
                Intent intent = new Intent(this, GroupPartyListActivity.class);
                intent.putExtra("sessionId", mSession.getSessionId());
                startActivity(intent);
                break;
            case R.id.silent_cb:
                // onClick fires after the checkbox toggles, so isChecked is the newly requested
                // value, not the old one.
                showDialog("正在设置...");
                setSessionSilent(mSilentCb.isChecked());
                break;
            case R.id.name_box:
                // For non-leaders tapping the name does nothing.
                if (mSession != null && mSession.isLeader(mUid)) {
                    buildUpdateSessionDialog().show();
                }
                break;
            case R.id.complaint_box:
                launchComplaintActivity();
                break;
            case R.id.quit_btn:
                buildQuitGroupDialog().show();
                break;
        }
    }

    private void setSessionSilent(boolean isSilent) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        params.put("isSilent", isSilent);
        mSetSessionSilentRequestId = ServiceHelper.getInstance(this).setSessionSilent(params);
    }

    private void launchComplaintActivity() {
        Bundle bundle = new Bundle();
        bundle.putInt("model", 2);
        bundle.putString("sessionId", mSession.getSessionId());
        CommonUtil.launchActivity(this, ComplaintActivity.class, bundle);
    }

    private AlertDialog buildQuitGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出群")
                .setMessage("退出群后，你将不再收到此群的任何信息，真的要退出吗？")
                .setPositiveButton("残忍退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The quit request is sent only after confirmation. finish happens on its
                        // success event, not here.
                        quitGroup();
                    }
                })
                .setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    private void quitGroup() {
        showDialog("正在退群...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        mQuitGroupRequestId = ServiceHelper.getInstance(this).quitGroup(params);
    }

    private AlertDialog buildUpdateSessionDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_groupname_entry, null);
        final EditText editView = (EditText) view.findViewById(R.id.edit_view);
        // The field is prefilled with the current name so the user edits rather than retypes it.
        editView.setText(mSession.getName());

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("修改群名称")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        String name = editView.getText().toString();

                        // An empty name is rejected with a toast. An unchanged name sends no
                        // request, so no progress dialog appears.
                        if (TextUtils.isEmpty(name)) {
                            showToast("群名称不能为空");
                        } else if (!name.equals(mSession.getName())) {
                            updateSession(name);
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    private void updateSession(String name) {
        showDialog("正在修改群名称...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSession.getSessionId());
        params.put("name", name);
        mUpdateSessionRequestId = ServiceHelper.getInstance(this).updateSession(params);
    }

    @Override
    public void onNeedUser(String uid) {
        getFriendInfo(uid);
    }

    public void getFriendInfo(String uid) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("uid", uid);

        mGetFriendInfoRequestId = ServiceHelper.getInstance(this).getUser(params);
    }

}
