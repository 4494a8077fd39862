/*
 * Lets the user pick friends from a list and then either opens a one-to-one chat, creates a new
 * group session, adds members to an existing group, or sends invitations to a space, depending on
 * whether a "sessionId" extra was passed in. Two adapters mirror one picked list: ticking in the
 * friend list fills the horizontal picked strip, and removing from the strip unticks the friend
 * list, with each change also enabling or disabling the commit menu item. Server work goes through
 * ServiceHelper, whose returned request ids are kept in fields so the EventBus success and error
 * callbacks can tell which step finished. Group creation is a chain: create session, add members,
 * fetch the member list, then open the chat.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Member;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.FriendPickedAdapter;
import me.obnolio.uuchat.ui.adapter.FriendPickerAdapter;
import me.obnolio.uuchat.ui.widget.HorizontalListView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActionBarUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.SessionUtils;
import me.obnolio.uuchat.util.TaskUtil;

public class FriendPickerActivity extends BaseActivity implements FriendPickerAdapter.OnPickerChangeListener, FriendPickedAdapter.OnPickedRemoveListener {

    @InjectView(R.id.empty_view) TextView mEmptyView;
    @InjectView(R.id.picked_list) HorizontalListView mPickedListView;
    @InjectView(R.id.friend_list) ListView mFriendListView;

    private ActionBar mActionBar;
    private FriendPickerAdapter mFriendPickerAdapter;
    private FriendPickedAdapter mFriendPickedAdapter;
    private Session mSession;
    private Space mSpace;
    private String mUid;
    private String mToken;
    private String mSessionId;
    private boolean mFromGroupDetail = false;
    private boolean mIsMenuYesVisible = false;
    /**
     * The four request ids hold the value returned by the last ServiceHelper call of each kind;
     * the event handlers compare incoming events against them to pick the next step.
     */
    private long mCreateSessionRequestId;
    private long mAddGroupMemberRequestId;
    private long mGetMemberListRequestId;
    private long mCreateInvitationRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_friend_picker;
    }

    @Override
    protected void initView() {
        initActionBar();
    }

    private void initActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        ActionBarUtil.setActionBarHomeUpDrawable(this, R.drawable.ic_home_up_black);
        ActionBarUtil.setActionBarTitleColor(this, getColorResources(R.color.color6_black_normal));

        // The title text is fixed here rather than taken from a string resource.
        mActionBar.setTitle("选择好友");
    }

    private int getColorResources(int id) {
        return getResources().getColor(id);
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mUid = AccountUtil.getUid(this);
        mFriendPickerAdapter = new FriendPickerAdapter(this);
        mFriendPickerAdapter.setOnPickerChangeListener(this);
        mFriendListView.setAdapter(mFriendPickerAdapter);
        mFriendPickedAdapter = new FriendPickedAdapter(this);
        mFriendPickedAdapter.setOnPickedRemoveListener(this);
        mPickedListView.setAdapter(mFriendPickedAdapter);

        mSessionId = getIntent().getStringExtra("sessionId");
        // The presence of the "sessionId" extra alone decides the mode: with it the picker adds to
        // an existing group or space, without it the picker starts a new chat.
        mFromGroupDetail = (mSessionId != null);
        if(mFromGroupDetail) {
            mSession = Session.getSession(mSessionId);
            mSpace = Space.getSpace(mSessionId);
        }

        loadFriends();
    }

    private void loadFriends() {
        TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<User>>() {
            @Override
            protected List<User> doInBackground(Void... params) {
                // Runs on the background thread: for an existing group the stored members are
                // handed to the picker adapter before the friend list is returned, so the adapter
                // has them when replaceAll runs.
                if(mFromGroupDetail) {
                    Session session = Session.getSession(mSessionId);
                    if(session != null) {
                        List<Member> members = session.getMembersFromDB();
                        mFriendPickerAdapter.setGroupMembers(members);
                    }
                }
                return User.getFriends();
            }

            @Override
            protected void onPostExecute(List<User> users) {
                super.onPostExecute(users);
                // A null result leaves whatever the adapter already showed in place.
                if(users != null) {
                    mFriendPickerAdapter.replaceAll(users);
                }
            }
        }, new Void[0]);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    // Older platforms need the condensed title as a plain String
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
            item.setTitleCondensed(item.getTitleCondensed().toString());
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commit_menu, menu);
        // The commit title is HTML built from a format string with a color and the current picked
        // count, so it shows, for example, "…(3)" style text for three picked friends.
        menu.findItem(R.id.commit_item).setTitle(Html.fromHtml(getString(R.string.label_commit_with_color,
                getResources().getColor(R.color.color11_black_normal), mFriendPickedAdapter.getCount() + "")));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again after every resetMenu call, because invalidateOptionsMenu makes the
        // framework rebuild the menu; the item is only enabled while at least one friend is
        // picked.
        if(mIsMenuYesVisible) {
            menu.findItem(R.id.commit_item).setTitle(Html.fromHtml(getString(R.string.label_commit_with_color,
                    getResources().getColor(R.color.color11_black_normal), mFriendPickedAdapter.getCount() + "")));
            menu.findItem(R.id.commit_item).setEnabled(true);
        } else {
            // With nothing picked the title is drawn in a fixed literal grey color instead of the
            // resource color and the item is disabled.
            menu.findItem(R.id.commit_item).setTitle(Html.fromHtml(getString(R.string.label_commit_with_color,
                    "#bebebe", mFriendPickedAdapter.getCount() + "")));
            menu.findItem(R.id.commit_item).setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.commit_item:
                // In group mode a known session whose space is active gets invitations, a known
                // session without an active space gets members added directly, and a session not
                // found locally falls back to invitations.
                if(mFromGroupDetail) {
                    if(mSession != null) {
                        if(mSession.isSpaceActived()) {
                            createInvitation();
                        } else {
                            addGroupMembers();
                        }
                    } else {
                        createInvitation();
                    }

                } else {
                    // With exactly one friend picked a direct chat opens at once; two or more
                    // picked starts the group chain with no group name.
                    if (mFriendPickerAdapter.getPickedList().size() == 1) {
                        Bundle bundle = ChatActivity.buildBundle(mUid, mFriendPickerAdapter.getPickedList().get(0).getUid(), true, true);
                        launchChatActivity(bundle);
                    } else {
                        createGroupSession(null);
                    }
                }
                break;
            default:
                break;
        }
        // The superclass is still called after finish, so any handling it has for these items also
        // runs.
        return super.onOptionsItemSelected(item);
    }

    private void createInvitation() {
        showDialog("邀请中...");
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", mToken);
        // The session id doubles as the space id for invitations.
        data.put("spaceId", mSessionId);
        data.put("targetUids", SessionUtils.convertToUids(mFriendPickerAdapter.getPickedList()));
        // The success handler for this id only dismisses the dialog, and only finishes the
        // activity in group mode.
        mCreateInvitationRequestId = ServiceHelper.getInstance(this).createInvitation(data);
    }

    /**
     * Offers two choices for the first picked friend: position 0 builds the chat bundle with the
     * third flag true, any other position with it false.
     */
    private AlertDialog buildNormalSessionDialog() {
        String[] data = new String[]{"发实名消息", "发匿名消息"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item, data);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                User target = mFriendPickerAdapter.getPickedList().get(0);
                Bundle bundle;
                if(item == 0) {
                    bundle = ChatActivity.buildBundle(mUid, target.getUid(), true, true);
                } else {
                    bundle = ChatActivity.buildBundle(mUid, target.getUid(), false, true);
                }
                launchChatActivity(bundle);
            }
        });
        return builder.create();
    }

    /**
     * The dialog is dismissed before validation, so an empty name shows a toast and sends no
     * request; the user must reopen the dialog to retry.
     */
    private AlertDialog buildGroupSessionDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_groupname_entry, null);
        final EditText editView = (EditText) view.findViewById(R.id.edit_view);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入群名称")
                .setView(view)
                .setPositiveButton("创建", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        String groupName = editView.getText().toString();
                        if(TextUtils.isEmpty(groupName)) {
                            showToast("群名称不能为空");
                        } else {
                            createGroupSession(groupName);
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

    /**
     * Type 2 is sent as the session type; groupName may be null when called straight from the
     * commit item.
     */
    private void createGroupSession(String groupName) {
        showDialog("正在创建群会话...");
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", mToken);
        data.put("type", 2);
        data.put("name", groupName);
        mCreateSessionRequestId = ServiceHelper.getInstance(this).createSession(data);
    }

    @Override
    public void onPickerChanged(List<User> pickedList) {
        if(pickedList.size() == 0) {
            resetMenu(false);
            mEmptyView.setVisibility(View.VISIBLE);
            mPickedListView.setVisibility(View.GONE);
        } else {
            resetMenu(true);
            mEmptyView.setVisibility(View.GONE);
            mPickedListView.setVisibility(View.VISIBLE);
        }
        mFriendPickedAdapter.setData(pickedList);
        // Scrolls the picked strip to the most recently added friend at the end of the list.
        mPickedListView.setSelection(pickedList.size() - 1);
    }

    private void resetMenu(boolean isMenuYesVisible) {
        mIsMenuYesVisible = isMenuYesVisible;
        invalidateOptionsMenu();
    }

    @Override
    public void onPickedRemoved(List<User> pickedList) {
        if(pickedList.size() == 0) {
            resetMenu(false);
            mEmptyView.setVisibility(View.VISIBLE);
            mPickedListView.setVisibility(View.GONE);
        } else {
            resetMenu(true);
            mEmptyView.setVisibility(View.GONE);
            mPickedListView.setVisibility(View.VISIBLE);
        }
        mFriendPickerAdapter.setPickedList(pickedList);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The activity only receives service events between onResume and onPause; registering here
        // pairs with the unregister in onPause.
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
        // Chain step one: the created session's id replaces mSessionId so the following member and
        // message requests target the new group.
        if(event.getRequestId() == mCreateSessionRequestId) {
            Session session = (Session) event.getObj();
            mSessionId = session.getSessionId();
            addGroupMembers();
        } else if(event.getRequestId() == mAddGroupMemberRequestId) {
            getMemberList();
            if(mFromGroupDetail) {
                getMessages();
            }
        } else if(event.getRequestId() == mGetMemberListRequestId) {
            dismissDialog();
            if(mFromGroupDetail) {
                finish();
            } else {
                Bundle bundle = ChatActivity.buildBundle(mSessionId);
                launchChatActivity(bundle);
            }
        } else if(event.getRequestId() == mCreateInvitationRequestId) {
            dismissDialog();
            if(mFromGroupDetail) {
                finish();
            }
        }
    }

    /**
     * Asks for messages newer than the latest message in the session not sent by the current user,
     * or from time 0 when the session is not stored locally or has no such message.
     */
    private void getMessages() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
        data.put("token", mToken);
        data.put("sessionId", mSessionId);
        Session session = Session.getSession(mSessionId);
        Message message = null;
        if(session != null) {
            message = session.getLatestMessageNotMine(mUid);
        }
        data.put("lastMsgTime", message == null ? 0L : message.getCreatedAt());
        ServiceHelper.getInstance(this).getMessageList(data);
    }

    private void getMemberList() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", mToken);
        data.put("sessionId", mSessionId);
        mGetMemberListRequestId = ServiceHelper.getInstance(this).getMemberList(data);
    }

    /**
     * The picker finishes right after starting the chat, so back from the chat does not return
     * here.
     */
    private void launchChatActivity(Bundle bundle) {
        CommonUtil.launchActivity(this, ChatActivity.class, bundle);
        finish();

    }

    /**
     * Reuses the picked list from the picker adapter, so the same friends are sent whether this
     * follows group creation or comes straight from the commit item.
     */
    private void addGroupMembers() {
        showDialog("邀请中...");
        HashMap<String, Object> data = new HashMap<>();
        data.put("token", mToken);
        data.put("sessionId", mSessionId);
        data.put("uids", SessionUtils.convertToUids(mFriendPickerAdapter.getPickedList()));
        mAddGroupMemberRequestId = ServiceHelper.getInstance(this).addMembers(data);
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if(event.getRequestId() == mCreateSessionRequestId) {
            dismissDialog();
        } else if(event.getRequestId() == mAddGroupMemberRequestId) {
            dismissDialog();
        } else if(event.getRequestId() == mGetMemberListRequestId) {
            dismissDialog();
        } else if(event.getRequestId() == mCreateInvitationRequestId) {
            dismissDialog();
        }
    }
}
