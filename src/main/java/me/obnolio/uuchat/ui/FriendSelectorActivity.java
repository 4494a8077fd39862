/*
 * Lets the user pick friends and start a chat with them. A CursorLoader queries friend rows from
 * the users provider into FriendAdapter. Each tap on a friend rebuilds the selected list from the
 * adapter's selection map. The confirm menu item branches on the selection size. One friend opens
 * a choice between a real-name and an anonymous private chat, which launches ChatActivity
 * directly. Two or more friends ask for a group name, send a createSession request, and once the
 * matching success callback arrives add the friends to the new group and launch ChatActivity
 * with its session id.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.dao.UsersDao;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.adapter.FriendAdapter;
import me.obnolio.uuchat.ui.adapter.FriendSelectedAdapter;
import me.obnolio.uuchat.ui.widget.HorizontalListView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SessionUtils;

public class FriendSelectorActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, FriendAdapter.OnViewClickListener {

    private static final int GROUP_ID = 0;
    /**
     * Menu.FIRST is 1, so the confirm item's id is 3; onOptionsItemSelected matches on this id.
     */
    private static final int MENU_YES_ID = Menu.FIRST + 2;
    private static final int ORDER = 0;
    private String mToken;
    private User mAccount;
    private FriendAdapter mFriendAdapter;
    private FriendSelectedAdapter mSelectedAdapter;
    /** 已选中好友列表 */
    private ArrayList<User> mSelectedFriendList;
    /**
     * Id of the pending createSession request, matched in onRequestSuccess.
     */
    private long mNewGroupSessionRequestId;
    @InjectView(R.id.selected_list)
    HorizontalListView mSelectedList;
    @InjectView(R.id.friend_list)
    ListView mFriendList;

    @Override
    protected int getContentView() {
        return R.layout.activity_friend_selector;
    }

    @Override
    protected void initView() {
        // 获取ActionBar
        ActionBar actionBar = getActionBar();
        // 设置返回为主页的上层
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 设置不显示主页图标，并设置返回为主页的上层
        actionBar.setDisplayShowHomeEnabled(false);
        // 设置可以显示标题
        actionBar.setDisplayShowTitleEnabled(true);
        // 设置不显示应用图标
        actionBar.setDisplayUseLogoEnabled(false);
        // 设置导航模式为标准模式
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // 设置标题
        actionBar.setTitle("发起聊天");
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));
        mSelectedAdapter = new FriendSelectedAdapter(this);
        mSelectedList.setAdapter(mSelectedAdapter);
        mFriendAdapter = new FriendAdapter(this);
        mFriendAdapter.setOnViewClickListener(this);
        mFriendList.setAdapter(mFriendAdapter);
        // Loader id 0 with no arguments; this activity supplies the callbacks below.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // SHOW_AS_ACTION_ALWAYS keeps the confirm icon in the action bar instead of the overflow
        // menu.
        menu.add(GROUP_ID, MENU_YES_ID, ORDER, "确认").setIcon(R.drawable.ic_yes).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_YES_ID:
            // mSelectedFriendList stays null until the first friend tap, so the null check covers
            // the case where nothing was ever tapped.
            if (mSelectedFriendList != null && !mSelectedFriendList.isEmpty()) {
                // 一个联系人，私聊
                if (mSelectedFriendList.size() == 1) {
                    buildPrivateChatDialog().show();
                }
                // 两个以上联系人，群聊
                else if (mSelectedFriendList.size() > 1) {
                    onEvent("uu_message_newchat_groupchat");
                    buildGroupChatDialog().show();
                }
            } else {
                showToast("请选择联系人");
            }
            break;

        case android.R.id.home:
            finish();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private AlertDialog buildPrivateChatDialog() {
        final String[] items = { "实名聊天", "匿名聊天" };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // In the private chat path the list holds exactly one user, so index 0 is the
                // recipient.
                User toUser = mSelectedFriendList.get(0);
                if (item == 0) {
                    // 实名聊天
                    onEvent("uu_message_newchat_chat2");
                    // The real-name and anonymous calls differ only in the boolean after the
                    // account's uid: true here, false in the anonymous branch.
                    launchChatActivity(ChatActivity.buildBundle(mAccount.getUid(), toUser.getUid(), true, true));
                    // Finishing right after launch removes the selector from the back stack.
                    finish();
                } else {
                    // 匿名聊天
                    onEvent("uu_message_newchat_chat1");
                    launchChatActivity(ChatActivity.buildBundle(mAccount.getUid(), toUser.getUid(), false, true));
                    finish();
                }
            }
        });

        return builder.create();
    }

    @SuppressLint("InflateParams")
    private AlertDialog buildGroupChatDialog() {
        // Inflating with a null parent ignores the layout's root layout params; the annotation
        // suppresses the lint warning for this.
        View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_groupname_entry, null);
        final EditText editView = (EditText) view.findViewById(R.id.edit_view);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("输入群名称").setView(view).setPositiveButton("创建", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dialog closes before validation, so an empty name only shows a toast and the
                // user must press confirm again.
                dialog.dismiss();
                String groupName = editView.getText().toString();
                if (TextUtils.isEmpty(groupName)) {
                    showToast("群名称不能为空!");
                } else {
                    showDialog("正在创建群聊会话...");
                    newGroupSession(groupName);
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

    private void newGroupSession(String name) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        // Type 2 is a group; it is made with its creator alone, and the friends join it afterwards.
        params.put("type", Session.TYPE_GROUP);
        params.put("name", name);
        // The request id is stored so that only the response to this request launches the chat.
        mNewGroupSessionRequestId = ServiceHelper.getInstance(this).createSession(params);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The "users" path is appended directly to sAuthority, with no separator added here.
        Uri uri = Uri.parse("content://" + BaseProvider.sAuthority + "users");
        // All columns of rows whose type equals the FRIEND value, ordered by _id ascending.
        return new CursorLoader(this, uri, null, "type=?", new String[] { UsersDao.Type.FRIEND.mValue }, "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        mFriendAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader resets, so the list stops reading from the
        // old data.
        mFriendAdapter.changeCursor(null);
    }

    @Override
    public void onViewClick(User friend, View view) {
        Map<String, User> friendMap = mFriendAdapter.getSelectedMap();
        // The selection is copied from the adapter's map on every tap, so its order follows the
        // map's iteration order rather than the tap order.
        mSelectedFriendList = new ArrayList<User>(friendMap.values());
        mSelectedAdapter.setList(mSelectedFriendList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFriendAdapter != null) {
            // Detaches the cursor from the adapter when the screen is destroyed.
            mFriendAdapter.changeCursor(null);
        }
    }

    /**
     * 启动聊天界面
     * 
     * @param bundle
     */
    public void launchChatActivity(Bundle bundle) {
        Intent intent = new Intent(this, ChatActivity.class);
        // The private path passes the two uids and real-name flags, and the group path passes a
        // session id, each as ChatActivity.buildBundle makes them.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onRequestSuccess(long requestId, int resultCode, Object response) {
        super.onRequestSuccess(requestId, resultCode, response);
        // The progress dialog closes for every request, before the id check.
        dismissDialog();
        if (requestId == mNewGroupSessionRequestId) {
            Session session = (Session) response;
            // A null session leaves the user on this screen with the dialog dismissed.
            if (session != null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", mToken);
                params.put("sessionId", session.getSessionId());
                params.put("uids", SessionUtils.convertToUids(mSelectedFriendList));
                ServiceHelper.getInstance(this).addMembers(params);
                // 启动聊天界面
                launchChatActivity(ChatActivity.buildBundle(session.getSessionId()));
                finish();
            }
        }
    }

    @Override
    protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
        super.onRequestFailure(requestId, resultCode, retCode, retMessage);
        // Failure only closes the dialog; the selection is kept so the user can retry.
        dismissDialog();
    }

    @Override
    protected String getSubClassName() {
        // Returns the runtime class's simple name.
        return getClass().getSimpleName();
    }

}
