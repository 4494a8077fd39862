/*
 * Lets the user write a tree-hole post and pick friends to remind. Friends load in a background
 * task into mFriendAdapter. Tapping a friend toggles it in both that adapter and the horizontal
 * strip of selected friends. The text in the words field decides whether the issue menu item is
 * enabled; pressing it sends a type-5 createStatus request with comma-joined uids and phones taken
 * from the strip. EventBus events are received only between onResume and onPause, and the screen
 * closes once the SuccessEvent whose request id matches mStatusCreateId arrives.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.InjectView;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Contact;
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

public class NewTreeHoleActivity extends BaseActivity implements FriendAdapter1.OnViewClickListener
{
	@InjectView(R.id.selected_list_view) RecyclerView mSelectedListView;
	@InjectView(R.id.friend_list) ListView mFriendList;
	@InjectView(R.id.to_user_txt) TextView mToUserTv;
	@InjectView(R.id.words_edt) EditText mWordsEdt;

	private List<User> mFriends;
	private List<UIFriend> mUIFriend;
	private FriendAdapter1 mFriendAdapter;
	private SelectedRemindFriendAdapter mSelectedFriendAdapter;
	private List<Contact> mContacts;
	/**
	 * Set by the text watcher and read in onPrepareOptionsMenu to style and enable the issue item.
	 */
	private boolean showNewStatusMenu = false;
	private me.obnolio.uuchat.model.Status mStatus;
	/**
	 * Request id returned by createStatus; incoming SuccessEvent ids are compared against it so
	 * results of other requests are ignored.
	 */
	private long mStatusCreateId;
	private String mToken;
	private ArrayList<UIFriend> mSelectedFriends;
	/**
	 * Comma-separated uids and phones built by toUserIds; both stay null when no friend is
	 * selected, so the request then carries null for uids and phones.
	 */
	private String mUsers;
	private String mPhones;

	@Override
	protected int getContentView()
	{
		return R.layout.activity_new_tree_hole;
	}

	@Override
	protected void initView()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("发布树洞");

		mFriendAdapter = new FriendAdapter1(this);
		mFriendAdapter.setOnViewClickListener(this);
		mFriendList.setAdapter(mFriendAdapter);
		// The load is asynchronous and the adapter is filled only in onPostExecute, so the list
		// starts empty.
		loadFriends();

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		// Horizontal layout so the chosen friends show as a single row.
		mSelectedListView.setLayoutManager(linearLayoutManager);
		mSelectedFriendAdapter = new SelectedRemindFriendAdapter(this);
		mSelectedListView.setAdapter(mSelectedFriendAdapter);

		mWordsEdt.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Trimming means whitespace-only text counts as empty and keeps the issue item
				// disabled.
				if (mWordsEdt.getText().toString().trim().length() > 0)
				{
					showNewStatusMenu = true;
				} else
				{
					showNewStatusMenu = false;
				}
				// Makes onPrepareOptionsMenu run again so the item's state follows each edit.
				invalidateOptionsMenu();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

	}

	@Override
	protected void initData()
	{
		mToken = AccountUtil.getToken(this);
	}

	private void loadFriends()
	{
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<UIFriend>>()
		{
			@Override
			protected List<UIFriend> doInBackground(Void... params)
			{
				// Runs off the main thread and writes the fields directly; getUIFriend reads
				// mFriends, so the friends must be loaded before it is called.
				mFriends = User.getFriends();
				mContacts = Contact.getContacts();
				mUIFriend = getUIFriend();
				return mUIFriend;
			}

			@Override
			protected void onPostExecute(List<UIFriend> user)
			{
				super.onPostExecute(user);
				if (user != null)
				{
					mFriendAdapter.setList(mUIFriend);
				} else
				{
					mFriendAdapter.clear();
				}
			}
		});
	}

	private List<UIFriend> getUIFriend()
	{
		mUIFriend = new ArrayList<UIFriend>();
		for (User u : mFriends)
		{
			// One query per friend, matching a Contact by username. A friend with no matching
			// contact gets state 1 and one with a contact gets state 0; the contact, possibly
			// null, is passed along.
			Contact c = new Select().from(Contact.class).where("username=?", u.getUsername()).executeSingle();
			if (c == null)
				mUIFriend.add(new UIFriend(c, u, 1, null));
			else
				mUIFriend.add(new UIFriend(c, u, 0, null));
		}
		return mUIFriend;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.issue_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (showNewStatusMenu)
		{
			// The string resource is formatted with a dark color when posting is allowed and with
			// a fixed hex string when it is not, and Html.fromHtml turns it into a colored title.
			menu.findItem(R.id.issue_item).setTitle(Html.fromHtml(getString(R.string.label_issue_with_color, getResources().getColor(R.color.color11_black_normal))));
			menu.findItem(R.id.issue_item).setEnabled(true);
		} else
		{
			menu.findItem(R.id.issue_item).setTitle(Html.fromHtml(getString(R.string.label_issue_with_color, "#bebebe")));
			menu.findItem(R.id.issue_item).setEnabled(false);
		}
		return true;
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item)
	{
		// Below API 18, the condensed title, which may be a styled Spanned from Html.fromHtml, is
		// replaced with its plain String form before the base class handles the selection.
		if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null)
		{
			item.setTitleCondensed(item.getTitleCondensed().toString());
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			case R.id.issue_item:
				// Checks the untrimmed text as a second guard; normally the item is already
				// disabled when the trimmed text is empty.
				if (TextUtils.isEmpty(mWordsEdt.getText().toString()))
				{
					showToast("还是说点神马吧！");
				} else
				{
					newStatus();
				}

				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void newStatus()
	{
		showDialog("正在发布动态...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The strip adapter's list is the source of selected friends, not the field set up in
		// onViewClick.
		mSelectedFriends = mSelectedFriendAdapter.getmList();
		mUsers = null;
		mPhones = null;
		if (mSelectedFriends != null && !mSelectedFriends.isEmpty())
			toUserIds(mSelectedFriends);
		params.put("token", mToken);
		params.put("content", mWordsEdt.getText().toString());
		// Type 5 is the tree-hole kind, the same type NotificationActivity opens in the tree-hole
		// detail screen.
		params.put("type", 5);
		params.put("uids", mUsers);
		params.put("phones", mPhones);
		params.put("EXTRA_EXTENDED_ID", "TAB_TREE_HOLE");
		mStatusCreateId = ServiceHelper.getInstance(this).createStatus(params);
	}

	public void toUserIds(ArrayList<UIFriend> users)
	{
		if (users != null && !users.isEmpty())
		{
			StringBuffer sbUser = new StringBuffer();
			StringBuffer sbPhone = new StringBuffer();
			int size = users.size();
			for (int i = 0; i < size; i++)
			{
				UIFriend user = users.get(i);
				// States 0 and 1 (friend with or without a contact) contribute a uid, and state 3
				// contributes a phone number; any other state is skipped. Example: uids 7 and 9
				// plus one state-3 entry give mUsers "7,9" and mPhones holding that single number.
				if (user.getState() == 0 || user.getState() == 1)
					sbUser.append(user.getUid()).append(",");
				else if (user.getState() == 3)
					sbPhone.append(user.getPhone()).append(",");
			}
			// Drops the trailing comma; the length check keeps an empty builder from reaching
			// substring(0, -1).
			if (sbUser.length() != 0)
				mUsers = sbUser.toString().substring(0, sbUser.length() - 1);
			if (sbPhone.length() != 0)
				mPhones = sbPhone.toString().substring(0, sbPhone.length() - 1);
		}
	}


	@Override
	protected void onResume()
	{
		super.onResume();
		// Registered here and unregistered in onPause, so events that arrive while the screen is
		// paused are not delivered to it.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onEventMainThread(SuccessEvent event)
	{
		super.onEventMainThread(event);

		// Handles only the create request's own result; the dialog opened in newStatus is
		// dismissed and the screen finishes whether or not a status object came back.
		if (event.getRequestId() == mStatusCreateId)
		{
			mStatus = (me.obnolio.uuchat.model.Status) event.getObj();
			if (mStatus != null)
			{

				// Broadcasts the new status id under the CREATE_STATUS key so that listening
				// screens can refresh.
				RefreshEvent event1 = new RefreshEvent(RequestKey.CREATE_STATUS.ordinal(), mStatus.getStatusId());
				EventBus.getDefault().post(event1);
			}

			dismissDialog();
			finish();
		}
	}

	@Override
	public void onEventMainThread(ErrorEvent event)
	{
		super.onEventMainThread(event);
		// Dismisses the progress dialog on any error event without checking the request id, and
		// the screen stays open.
		dismissDialog();
	}

	@Override
	public void onViewClick(UIFriend friend, View view)
	{
		if (mSelectedFriends == null)
			mSelectedFriends = new ArrayList<UIFriend>();

		// Selection is keyed by username: tapping a selected friend removes it from both adapters
		// and tapping again adds it back, keeping the list and the strip in step.
		HashMap<String, UIFriend> selectedFriends = mFriendAdapter.getSelectedFriends();
		if (selectedFriends.containsKey(friend.getUsername()))
		{
			mFriendAdapter.removeSelectedFriend(friend);
			mSelectedFriendAdapter.removeSelectedFriend(friend);
		} else
		{

			mFriendAdapter.addSelectedFriend(friend);
			mSelectedFriendAdapter.addSelectedFriend(friend);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected String getSubClassName()
	{
		return this.getClass().getSimpleName();
	}
}
