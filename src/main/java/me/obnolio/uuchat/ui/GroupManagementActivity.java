/*
 * Shows a group chat's members in a grid, with a footer for renaming the group, the alert
 * checkbox, a complaint entry and a quit or dissolve button. initView builds the footer, and
 * initData picks the owner or member layout, fills the grid and registers a content observer.
 * loadSession re-reads the stored Session (Session.getSession) whenever anything under the
 * sessions URI changes, so the grid and name follow the stored data. Each edit goes through ServiceHelper, and
 * the returned request id is kept so onRequestSuccess and onRequestFailure can match the reply and
 * dismiss the progress dialog.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.dao.SessionsDao;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.adapter.GroupMemberAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SessionUtils;

/**
 * 群管理界面
 *
 */
public class GroupManagementActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code for the friend selector; onActivityResult only acts on a result carrying this
     * code together with RESULT_OK.
     */
    private static final int REQUEST_GET_FRIENDS = 0x00000010;

    /**
     * Bound from R.id.member_grid by GroupManagementActivity$$ViewInjector; initView adds the
     * footer to it and initData sets its adapter.
     */
    @InjectView(R.id.member_grid)
    GridViewWithHeaderAndFooter mMemberGrid;

    /**
     * Deletion mode for the grid. Every change is pushed to the adapter straight away so both
     * agree. While it is true, tapping an ordinary member sends a removal request.
     */
    private boolean mEnableDelButton = false;

    private GroupMemberAdapter mMemberAdapter;

    private SessionsDao mSessionsDao;

    private Session mSession;

    private User mAccount;

    private SessionObserver mSessionObserver;

    private String mToken;

    /**
     * Ids returned by ServiceHelper for the latest request of each kind; the request callbacks
     * compare incoming ids with them. Each holds 0 until its request is first sent.
     */
    private long mDelGroupMemberRequestId;

    private long mAddGroupMemberRequestId;

    /**
     * True when the account owns the session. It decides whether the bottom button dissolves or
     * quits the group; the adapter tells the same from the leader uid handed with every member
     * list.
     */
    private boolean isAdmin = false;

    /**
     * Grid position of the member whose removal is in flight, or -1 for none; only a successful
     * removal resets it.
     */
    private int mPosition = -1;

    private long mModGroupInfoRequestId;

    private long mDelGroupRequestId;

    private long mQuitGroupRequestId;

    /**
     * 修改群名称模块
     */
    LinearLayout mModGroupNameLayout;
    TextView mGroupNameTxt;
    ImageView mArrowImage;

    /**
     * 是否开通提醒
     */
    CheckBox mEnableAlarmChk;
    /**
     * 投诉模块
     */
    LinearLayout mComplaintLayout;
    /**
     * 退出群组按钮
     */
    Button mQuitGroupBtn;

    @Override
    protected int getContentView() {
        return R.layout.activity_group_management;
    }

    /**
     * Builds the grid footer and routes clicks on its views to onClick, which tells them apart by
     * view id.
     */
    @Override
    protected void initView() {
        // actionbar
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("更多");

        // groupGrid footer
        View view = getLayoutInflater().inflate(R.layout.group_management_footer, null);
        mModGroupNameLayout = (LinearLayout) view.findViewById(R.id.mod_group_name_layout);
        mGroupNameTxt = (TextView) view.findViewById(R.id.group_name_txt);
        mArrowImage = (ImageView) view.findViewById(R.id.arrow_img);
        mEnableAlarmChk = (CheckBox) view.findViewById(R.id.enable_alarm_chk);
        mComplaintLayout = (LinearLayout) view.findViewById(R.id.complaint_layout);
        mQuitGroupBtn = (Button) view.findViewById(R.id.quit_group_btn);

        // 添加事件
        mModGroupNameLayout.setOnClickListener(this);
        mEnableAlarmChk.setOnClickListener(this);
        mComplaintLayout.setOnClickListener(this);
        mQuitGroupBtn.setOnClickListener(this);

        mMemberGrid.addFooterView(view);
    }

    @Override
    protected void initData() {

        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));

        mSessionsDao = new SessionsDao(this);

        // The intent must carry a Session under "session". Its leader uid is read below, before
        // loadSession replaces this copy with the stored record.
        mSession = (Session) getIntent().getSerializableExtra("session");

        mMemberAdapter = new GroupMemberAdapter(this);
        mMemberGrid.setAdapter(mMemberAdapter);
        mMemberGrid.setOnItemClickListener(this);

        // Compares the owner id with the account id. The owner gets an enabled name row with an
        // arrow, no complaint entry and a dissolve label; other members get the reverse.
        if (mAccount.getUid().equals(mSession.getLeaderUid())) {
            mModGroupNameLayout.setEnabled(true);
            mArrowImage.setVisibility(View.VISIBLE);
            mComplaintLayout.setVisibility(View.GONE);
            mQuitGroupBtn.setText("解散群聊");
            isAdmin = true;
        } else {
            mModGroupNameLayout.setEnabled(false);
            mArrowImage.setVisibility(View.GONE);
            mComplaintLayout.setVisibility(View.VISIBLE);
            mQuitGroupBtn.setText("退出群聊");
            isAdmin = false;
        }

        // Fills the grid once now, since the observer only fires on later changes.
        loadSession();

        mSessionObserver = new SessionObserver();
        // Passing true also reports changes to URIs below the sessions path, so any update to a
        // stored session reloads this screen.
        getContentResolver().registerContentObserver(buildUri(), true, mSessionObserver);
    }

    private Uri buildUri() {

        // Builds the same URI string that the observer is registered and unregistered with.
        return Uri.parse("content://" + BaseProvider.sAuthority + "sessions");
    }

    /**
     * Replaces mSession with the stored record for the same sessionId, then redraws the members
     * (with the leader uid) and the name. After this, leader uid and name come from the store rather than
     * the intent.
     */
    private void loadSession() {

        mSession = Session.getSession(mSession.getSessionId());

        mMemberAdapter.setData(mSession.getMembersFromDB(), mSession.getLeaderUid());

        mGroupNameTxt.setText(mSession.getName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData so the observer stops calling loadSession after
        // the activity is gone.
        getContentResolver().unregisterContentObserver(mSessionObserver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // onBackPressed finishes with a result, so the up arrow hands back the same
                // session as the back key.
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Always returns RESULT_OK with the latest reloaded mSession under "session", whatever
     * happened on this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("session", mSession);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Dispatches on the tapped entry's uid. For the account's own entry it only shows a toast,
     * and only in deletion mode. The ADD entry leaves deletion mode if it is on and otherwise opens
     * the friend selector. The REMOVE entry flips deletion mode, and a BLANK entry only switches
     * it off. Any other uid is removed, but only in deletion mode. For example, tapping REMOVE then
     * a member with uid u42 sends a removal for u42, while tapping ADD in between would end
     * deletion mode instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Member member = mMemberAdapter.getItem(position);

        if (member.getUid().equals(mAccount.getUid())) {
            if (mEnableDelButton) {
                Toast.makeText(this, "你不能移除自己", Toast.LENGTH_SHORT).show();
            }
        } else if (GroupMemberAdapter.ADD.equals(member.getUid())) {
            if (mEnableDelButton == true) {
                mEnableDelButton = !mEnableDelButton;
                mMemberAdapter.setRemovable(mEnableDelButton);
            } else {
                launchFriendSelectorActivity();
            }
        } else if (GroupMemberAdapter.REMOVE.equals(member.getUid())) {
            mEnableDelButton = !mEnableDelButton;
            mMemberAdapter.setRemovable(mEnableDelButton);
        } else if (GroupMemberAdapter.BLANK.equals(member.getUid())) {
            if (mEnableDelButton) {
                mEnableDelButton = !mEnableDelButton;
                mMemberAdapter.setRemovable(mEnableDelButton);
            }
        } else {
            if (mEnableDelButton) {

                mPosition = position;
                removeGroupMember(position);
            }
        }
    }

    /**
     * Shows a progress dialog that the request callbacks dismiss. It sends both the member's uid
     * and the whole session along with the sessionId. The account id goes as a string, built by
     * concatenating it with "".
     */
    private void removeGroupMember(int position) {

        showDialog("正在移除群成员...");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("userId", "" + mAccount.userId);
        params.put("master", mAccount.nickname);
        params.put("uid", mMemberAdapter.getItem(position).getUid());
        params.put("sessionId", mSession.getSessionId());
        params.put("session", mSession);

        mDelGroupMemberRequestId = ServiceHelper.getInstance(this).removeGroupMember(params);
    }

    /**
     * Passes the current members under "friends" so the selector gets them with the request.
     */
    public void launchFriendSelectorActivity() {
        Intent intent = new Intent(this, FriendSelectorActivity1.class);
        intent.putExtra("handleMode", 1);

        intent.putExtra("choiceMode", 1);
        Bundle bundle = new Bundle();
        // The selector lists friends as UIFriends, so the members go over in that form.
        ArrayList<UIFriend> friends = new ArrayList<UIFriend>();
        for (Member member : mSession.getMembersFromDB()) {
            friends.add(new UIFriend(null, member.getUser(), 1, null));
        }
        bundle.putSerializable("friends", friends);
        intent.putExtras(bundle);

        startActivityForResult(intent, REQUEST_GET_FRIENDS);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null or empty selection sends no request. Otherwise one request carries all the chosen
        // users.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GET_FRIENDS && resultCode == Activity.RESULT_OK) {

            mMemberAdapter.notifyDataSetChanged();

            ArrayList<User> friends = (ArrayList<User>) data.getSerializableExtra("friends");

            if (friends != null && !friends.isEmpty()) {
                addGroupMember(friends);
            }
        }
    }

    /**
     * Unlike the other requests, this one sends only the sessionId and not the Session object.
     */
    private void addGroupMember(ArrayList<User> users) {
        showDialog("正在添加群成员...");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("userId", "" + mAccount.userId);
        params.put("master", mAccount.nickname);
        params.put("uids", SessionUtils.convertToUids(users));
        params.put("sessionId", mSession.getSessionId());

        mAddGroupMemberRequestId = ServiceHelper.getInstance(this).addMembers(params);
    }

    /**
     * Only a reply whose id matches a stored request closes the progress dialog. The member list
     * and name are not changed here; they change when the observer triggers loadSession.
     */
    @Override
    protected void onRequestSuccess(long requestId, int resultCode, Object response) {
        super.onRequestSuccess(requestId, resultCode, response);

        if (requestId == mDelGroupMemberRequestId) {
            dismissDialog();

            if (mPosition != -1) {
                mPosition = -1;
            }
        } else if (requestId == mAddGroupMemberRequestId) {
            dismissDialog();
        } else if (requestId == mModGroupInfoRequestId) {
            dismissDialog();
        } else if (requestId == mDelGroupRequestId) {
            dismissDialog();
        } else if (requestId == mQuitGroupRequestId) {
            dismissDialog();
        }

    }

    /**
     * Closes the progress dialog for any matched failure. mPosition is not reset here, so it keeps
     * the failed position until the next removal overwrites it.
     */
    @Override
    protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
        super.onRequestFailure(requestId, resultCode, retCode, retMessage);

        if (requestId == mDelGroupMemberRequestId) {
            dismissDialog();
        } else if (requestId == mAddGroupMemberRequestId) {
            dismissDialog();
        } else if (requestId == mModGroupInfoRequestId) {
            dismissDialog();
        } else if (requestId == mDelGroupRequestId) {
            dismissDialog();
        } else if (requestId == mQuitGroupRequestId) {
            dismissDialog();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the observer, which is
     * initData's thread. So onChange, and the view updates in loadSession, run there.
     */
    private class SessionObserver extends ContentObserver {

        public SessionObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadSession();
        }
    }

    /**
     * The quit button opens the dissolve dialog for the owner and the quit dialog for anyone else.
     * Clicks on views without a case here do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mod_group_name_layout:
                buildModGroupNameDialog().show();
                break;
            case R.id.complaint_layout:

                launchComplaintActivity();
                break;
            case R.id.quit_group_btn:

                if (isAdmin) {
                    buildDelGroupDialog().show();
                } else {
                    buildQuitGroupDialog().show();
                }
                break;
            default:
                break;
        }
    }

    private void launchComplaintActivity() {
        Intent intent = new Intent(this, ComplaintActivity.class);
        startActivity(intent);
    }

    /**
     * A new dialog is built on every click. Confirming closes it and then sends the dissolve
     * request; cancel only closes it.
     */
    private AlertDialog buildDelGroupDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("解散群").setMessage("解散群后，所有成员将不再接收此群聊信息")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        delGroup();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Sends the account id, the sessionId and the whole session. onRequestSuccess and
     * onRequestFailure close the progress dialog via mDelGroupRequestId.
     */
    private void delGroup() {
        showDialog("正在解散群...");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("userId", "" + mAccount.userId);
        params.put("sessionId", mSession.getSessionId());
        params.put("session", mSession);

        mDelGroupRequestId = ServiceHelper.getInstance(this).deleteSession(params);
    }

    private AlertDialog buildQuitGroupDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出群").setMessage("退出群后，你将不再接收此群聊信息")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        quitGroup();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Sends the account itself as "user".
     */
    private void quitGroup() {
        showDialog("正在退出群...");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("userId", "" + mAccount.userId);
        params.put("user", mAccount);
        params.put("sessionId", mSession.getSessionId());
        params.put("session", mSession);

        mQuitGroupRequestId = ServiceHelper.getInstance(this).quitGroup(params);
    }

    /**
     * The entry field starts with the name currently shown. An empty entry only shows a toast, and
     * an entry equal to the stored name sends nothing. For example, keeping "A" unchanged makes no
     * request, while "B" calls modGroupName("B").
     */
    private AlertDialog buildModGroupNameDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.alert_dialog_nickname_entry, null);
        final EditText editView = (EditText) view.findViewById(R.id.edit_view);
        editView.setText(mGroupNameTxt.getText());

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("输入群名称").setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        String groupName = editView.getText().toString();

                        if (TextUtils.isEmpty(groupName)) {
                            showToast("群名称不能为空!");
                        } else if (!mSession.getName().equals(groupName)) {

                            modGroupName(groupName);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Sends the new name with the sessionId and session. The shown name only updates when
     * loadSession reads the changed record back.
     */
    private void modGroupName(String groupName) {
        showDialog("正在修改群名称...");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("userId", "" + mAccount.userId);
        params.put("name", groupName);
        params.put("sessionId", mSession.getSessionId());
        params.put("session", mSession);

        mModGroupInfoRequestId = ServiceHelper.getInstance(this).updateSession(params);
    }

}
