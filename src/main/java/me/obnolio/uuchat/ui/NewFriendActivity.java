/*
 * Shows the friend applications stored on the device and lets the user open an applicant's profile
 * or accept a pending request. initData attaches the adapter, draws the stored list at once, and
 * then asks the service for the applicant list. Replies come back as EventBus events while the
 * screen is resumed. Each relevant success or error calls loadFriendNotice, which rereads
 * FriendNotice.getFriendNoticeList off the main thread and pushes the result into the adapter. The
 * ids kept in mGetReqId and mAgreeReqId tell this screen's own replies apart from other events.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.FriendNotice;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.NewFriendAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

/**
 * 所有朋友申请列表界面
 */
public class NewFriendActivity extends BaseActivity implements NewFriendAdapter.OnViewClickListener {
	private NewFriendAdapter mNewFriendAdapter;

	/**
	 * This field is not private because the generated injector writes it directly once the layout
	 * is set.
	 */
	@InjectView(R.id.friend_list)
	ListView mFriendList;

	private String mToken;

	private List<FriendNotice> mFriendNotices;

	/**
	 * Id returned by getApplicantList, compared with SuccessEvent ids to recognise the reply to
	 * the initial fetch.
	 */
	private long mGetReqId;

	/**
	 * Id of the latest agree request; each accepted tap overwrites it, so only the reply to the
	 * last tap is matched here.
	 */
	private long mAgreeReqId;

	@Override
	protected int getContentView() {
		return R.layout.activity_new_friend;
	}

	@Override
	protected void initView() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("新朋友");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(this);
		mNewFriendAdapter = new NewFriendAdapter(this);
		mNewFriendAdapter.setOnViewClickListener(this);
		// The adapter must be attached before loadFriendNotice runs, because its onPostExecute
		// writes into the adapter.
		mFriendList.setAdapter(mNewFriendAdapter);
		loadFriendNotice();
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		// The server fetch starts after the local load, so stored notices appear first and are
		// reread once the reply arrives.
		mGetReqId = ServiceHelper.getInstance(this).getApplicantList(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This runs on every pause, before unregistering, so leaving the screen calls
		// FriendNotice.updateUnreadState even when no request has finished.
		FriendNotice.updateUnreadState();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);
		if (event.getRequestId() == mGetReqId) {
			dismissDialog();
			// The list is only checked for null and its contents are not used, since the notices
			// are read back from storage. A null result still closes the dialog but leaves the
			// shown list unchanged.
			@SuppressWarnings("unchecked") final ArrayList<User> userList = (ArrayList<User>) event.getObj();
			if (userList != null) {
				loadFriendNotice();
			}
		} else if (event.getRequestId() == mAgreeReqId) {
			loadFriendNotice();
			dismissDialog();
		} else if ("GET_APPLICANTS".equals(event.getExtendedId())) {
			loadFriendNotice();
		}

	}

	/**
	 * 加载朋友申请列表
	 */
	private void loadFriendNotice() {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, List<FriendNotice>>() {

			@Override
			protected List<FriendNotice> doInBackground(Void... params) {
				// This is assigned on the background thread, while the adapter receives the
				// returned list on the main thread in onPostExecute.
				mFriendNotices = FriendNotice.getFriendNoticeList();
				return mFriendNotices;
			}

			@Override
			protected void onPostExecute(final List<FriendNotice> user) {
				super.onPostExecute(user);

				// A null or empty result clears the adapter instead of leaving the earlier rows.
				if (user != null && !user.isEmpty()) {
					mNewFriendAdapter.setList(user);
				} else {
					mNewFriendAdapter.clear();
				}
			}
		});
	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);
		dismissDialog();
		// Any error closes the dialog, but only an error tagged as the applicant list also redraws
		// the stored list.
		if ("GET_APPLICANTS".equals(event.getExtendedId())) {
			loadFriendNotice();
		}
	}

	@Override
	public void onViewClick(FriendNotice friend, View view, int position) {
		switch (view.getId()) {
			case R.id.friend_item:
				launchProfileActivity(friend);
				break;
			case R.id.new_friend_txt:
				// Only a notice whose state is 4 can be accepted; a tap in any other state does
				// nothing.
				if (4 != friend.getState()) {
					break;
				}

				showDialog("同意加为好友...");
				final HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("token", mToken);
				params.put("targetUid", friend.getUid());
				params.put("EXTRA_EXTENDED_ID", "CONTACT_FRAGMENT_REFRESH_EXTENDED_ID");
				mAgreeReqId = ServiceHelper.getInstance(this).agreeToBeFriend(params);
				break;
			default:
				break;
		}
	}

	private void launchProfileActivity(FriendNotice friend) {
		// State 1 opens ContactProfileActivity by username; every other state loads the User by
		// uid and passes it to ProfileActivity as the friend extra.
		if (1 == friend.getState()) {
			final Intent intent = new Intent(this, ContactProfileActivity.class);
			intent.putExtra("username", friend.getUsername());
			startActivity(intent);
		} else {
			final User user = User.getUser(friend.getUid());
			final Intent intent = new Intent(this, ProfileActivity.class);
			intent.putExtra("friend", user);
			startActivity(intent);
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
