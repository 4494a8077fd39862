/*
 * Lets the user pick friends, listed into FriendAdapter1 when a CursorLoader over the local users
 * table (contactState BEEN_ADDED) delivers, with the picks mirrored into SelectedFriendAdapter1 in
 * a horizontal strip. Tapping a row toggles the pick in both adapters, and tapping the strip
 * removes it from both, which keeps the two lists in step. The confirm menu item either hands the
 * picks back to the caller or opens a chat. One pick offers a private chat. Several picks ask for a
 * group name and send a createSession request, whose success callback adds the picks to the group
 * and opens ChatActivity. initData
 * writes to mFriendAdapter, so it depends on initView having created the adapters.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.dao.ContactState;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.provider.BaseProvider;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.adapter.FriendAdapter1;
import me.obnolio.uuchat.ui.adapter.SelectedFriendAdapter1;
import me.obnolio.uuchat.ui.widget.HorizontalListView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SessionUtils;

public class FriendSelectorActivity1 extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		FriendAdapter1.OnViewClickListener, AdapterView.OnItemClickListener {
	@InjectView(R.id.selected_list_view)
	HorizontalListView mSelectedListView;
	@InjectView(R.id.friend_list_view)
	ListView mFriendListView;

	private User mAccount;
	private String mToken;

	/**
	 * Holds one of the HANDLE_MODE_* values read from the intent; it decides whether confirming
	 * returns the picks as a result or opens a chat.
	 */
	private int mHandleMode;
	private int mChoiceMode;

	private FriendAdapter1 mFriendAdapter;
	private SelectedFriendAdapter1 mSelectedFriendAdapter;

	/**
	 * Snapshot taken only when confirm is pressed; the dialogs and the group request's success
	 * callback read it later, so they depend on that snapshot.
	 */
	private ArrayList<User> mSelectedFriends;

	/**
	 * Id returned by ServiceHelper for the group request; onRequestSuccess compares against it to
	 * pick the group response out of other responses.
	 */
	private long mNewGroupSessionRequestId;

	public static final int HANDLE_MODE_NOT_RETURN_DATA = 0;
	public static final int HANDLE_MODE_RETURN_DATA = 1;

	public static final int CHOICE_MODE_SINGLE = 0;
	public static final int CHOICE_MODE_MULTI = 1;

	/**
	 * Group, id and order passed to Menu.add for the confirm item; MENU_YES_ID is matched again in
	 * onOptionsItemSelected.
	 */
	private static final int GROUP_ID = 0;
	private static final int MENU_YES_ID = 3;
	private static final int ORDER = 0;

	@Override
	protected int getContentView() {
		return R.layout.activity_friend_selector1;
	}

	@Override
	protected void initView() {
		// action bar
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("选择联系人");

		// new adapter
		mSelectedFriendAdapter = new SelectedFriendAdapter1(this);
		mSelectedListView.setAdapter(mSelectedFriendAdapter);
		// Taps in the strip go to onItemClick, which deselects that user.
		mSelectedListView.setOnItemClickListener(this);
		
		mFriendAdapter = new FriendAdapter1(this);
		// Row taps in the main list are routed to onViewClick, which toggles selection.
		mFriendAdapter.setOnViewClickListener(this);
		mFriendListView.setAdapter(mFriendAdapter);
	}

	@Override
	protected void initData() {
		// get token
		mToken = AccountUtil.getToken(this);
		// get account
		mAccount = User.getUser(AccountUtil.getUid(FriendSelectorActivity1.this));

		Intent intent = getIntent();
		// Without the extra, the activity opens a chat instead of returning data.
		mHandleMode = intent.getIntExtra("handleMode", HANDLE_MODE_NOT_RETURN_DATA);
		mChoiceMode = intent.getIntExtra("choiceMode", CHOICE_MODE_MULTI);

		// get friend
		ArrayList<UIFriend> pinnedFriends = (ArrayList<UIFriend>) intent.getSerializableExtra("friends");
		// Pinned friends are optional and start out picked; when the extra is absent the adapter
		// keeps its defaults, and the loader then fills the main list.
		if (pinnedFriends != null) {
			mFriendAdapter.setSelectedFriends(pinnedFriends);
			mSelectedFriendAdapter.setList(getSelectedUsers());
		}

		// load friends
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The confirm item is always shown in the action bar.
		menu.add(GROUP_ID, MENU_YES_ID, ORDER, "确认").setIcon(R.drawable.ic_yes)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case MENU_YES_ID:
			mSelectedFriends = getSelectedUsers();
			// no friend selected
			if (mSelectedFriends == null || mSelectedFriends.isEmpty()) {
				showToast("请选择联系人");
			} else {
				// Return path: the picked list goes back under the same "friends" key the caller
				// may have used for pinned friends, with RESULT_OK.
				if (mHandleMode == HANDLE_MODE_RETURN_DATA) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("friends", mSelectedFriends);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					finish();
				} else if (mHandleMode == HANDLE_MODE_NOT_RETURN_DATA) {
					// private chat
					if (mSelectedFriends.size() == 1) {
						// Exactly one pick leads to the private chat choice.
						buildPrivateChatDialog().show();
					} else if (mSelectedFriends.size() > 1) {
						// group chat
						onEvent("uu_message_newchat_groupchat");
						// More than one pick asks for a group name.
						buildGroupChatDialog().show();
					}
				}
			}
			break;
		default:
			break;
		}
		// Handled items still fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private AlertDialog buildPrivateChatDialog() {
		String[] items = { "实名聊天", "匿名聊天" };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_item, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// Index 0 is the only entry, because this dialog is shown only when exactly one
				// friend was picked.
				User toUser = mSelectedFriends.get(0);

				// Entry 0 and entry 1 differ only in the third argument of buildBundle
				// (true versus false) and in the tracked event name.
				if (item == 0) {
					onEvent("uu_message_newchat_chat2");
					launchChatActivity(ChatActivity.buildBundle(mAccount.getUid(), toUser.getUid(), true, true));
					finish();
				} else {
					onEvent("uu_message_newchat_chat1");
					launchChatActivity(ChatActivity.buildBundle(mAccount.getUid(), toUser.getUid(), false, true));
					finish();
				}
			}
		});
		return builder.create();
	}

	@SuppressLint("InflateParams") private AlertDialog buildGroupChatDialog() {
		// The view is inflated with no parent because the dialog supplies its own container, which
		// is why the lint warning is suppressed.
		View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_groupname_entry, null);
		final EditText editView = (EditText) view.findViewById(R.id.edit_view);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("输入群名称").setView(view)
				.setPositiveButton("创建", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The dialog closes before validation, so an empty name shows a toast and
						// the user must press confirm again.
						dialog.dismiss();
						String groupName = editView.getText().toString();
						if (TextUtils.isEmpty(groupName)) {
							showToast("群名称不能为空!");
						} else {
							// This progress dialog stays up until onRequestSuccess or
							// onRequestFailure calls dismissDialog.
							showDialog("正在创建群聊会话...");
							newGroupSession(groupName);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	private void newGroupSession(String name) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("name", name);
		// Type 2 (an Integer) is a group; it is made with its creator alone, and the picks join it
		// afterwards.
		params.put("type", Session.TYPE_GROUP);
		// Storing the id here lets the success callback recognise this request.
		mNewGroupSessionRequestId = ServiceHelper.getInstance(this).createSession(params);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = Uri.parse("content://" + BaseProvider.sAuthority + "users");
		// Only rows with contactState equal to BEEN_ADDED are returned, ordered by _id ascending.
		return new CursorLoader(this, uri, null,
				"contactState=?", new String[] { ContactState.BEEN_ADDED.mValue }, "_id ASC");

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The current processors store friends through the User model, not in the provider table
		// this loader watches, so the list is read from there.
		List<UIFriend> friends = new ArrayList<UIFriend>();
		for (User user : User.getFriends()) {
			friends.add(new UIFriend(null, user, 1, null));
		}
		mFriendAdapter.setList(friends);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Empties the adapter's list when the loader resets.
		mFriendAdapter.clear();
	}

	/*-----------------实现接口---------------------*/
	@Override
	public void onViewClick(UIFriend friend, View view) {
		HashMap<String, UIFriend> selectedFriends = mFriendAdapter.getSelectedFriends();
		// Toggle: if the friend is already picked, it is removed from both adapters. The adapter
		// keys its picks by username; the strip is rebuilt from them.
		if (selectedFriends.containsKey(friend.getUsername())) {
			mFriendAdapter.removeSelectedFriend(friend);
			mSelectedFriendAdapter.setList(getSelectedUsers());
			return;
		}
		// In single-choice mode a new pick replaces any earlier ones.
		if (mChoiceMode == CHOICE_MODE_SINGLE) {
			for (UIFriend selected : new ArrayList<UIFriend>(selectedFriends.values())) {
				mFriendAdapter.removeSelectedFriend(selected);
			}
		}
		// The cap counts picks before adding, so with 49 already picked the 50th is refused;
		// removals still work because they return earlier.
		if (selectedFriends.size() >= 49) {
			showToast("一次性最多只能添加49人");
		} else {
			mFriendAdapter.addSelectedFriend(friend);
			mSelectedFriendAdapter.setList(getSelectedUsers());
		}
	}

	/**
	 * The adapter's picks as users, for the strip, the chat and the result.
	 */
	private ArrayList<User> getSelectedUsers() {
		ArrayList<User> users = new ArrayList<User>();
		for (UIFriend friend : mFriendAdapter.getSelectedFriends().values()) {
			users.add(new User(friend));
		}
		return users;
	}

	/*-------------------------------------------*/
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The guard skips emptying the list when no adapter was ever created.
		if (mFriendAdapter != null)
			mFriendAdapter.clear();
	}

	public void launchChatActivity(Bundle bundle) {
		Intent intent = new Intent(this, ChatActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/*------------------------请求回调----------------------*/
	@Override
	protected void onRequestSuccess(long requestId, int resultCode, Object response) {
		super.onRequestSuccess(requestId, resultCode, response);
		// The progress dialog is dismissed for every successful request, but only the group
		// request id opens a chat.
		dismissDialog();
		if (requestId == mNewGroupSessionRequestId) {
			Session session = (Session) response;
			// A null session leaves the activity open with its picks intact.
			if (session != null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", mToken);
				params.put("sessionId", session.getSessionId());
				params.put("uids", SessionUtils.convertToUids(mSelectedFriends));
				ServiceHelper.getInstance(this).addMembers(params);
				// For a group chat, only the session id is passed, unlike the private path, which
				// passes both uids.
				launchChatActivity(ChatActivity.buildBundle(session.getSessionId()));
				finish();
			}
		}
	}

	@Override
	protected void onRequestFailure(long requestId, int resultCode, int retCode,
			String retMessage) {
		super.onRequestFailure(requestId, resultCode, retCode, retMessage);
		// A failure only hides the progress dialog; the picks are kept, so confirming again
		// retries.
		dismissDialog();
	}

	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the strip adapter; the user is then removed from both adapters,
		// keeping them in step.
		User friend = mSelectedFriendAdapter.getItem(position);
		mFriendAdapter.removeSelectedFriend(new UIFriend(null, friend, 1, null));
		mSelectedFriendAdapter.setList(getSelectedUsers());
	}
}
