/*
 * Opens the screen named by an incoming link URI: a user profile, a status's comments or a space.
 * initData checks the login, then dispatches on the URI path and its required query parameters.
 * Each branch first looks the user up locally on a background task. Depending on the result, it
 * either opens a screen at once or sends a ServiceHelper request and keeps the returned request
 * id. EventBus results are matched against those ids while the activity is resumed. Every launch
 * and every failure path finishes this activity, so it never stays on screen.
 */
package me.obnolio.uuchat.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class ActionFilterActivity extends BaseActivity {
	private static final String PATH_SPACES = "/spaces";
	private static final String PATH_STATUSES = "/status";
	private static final String PATH_USERS = "/users";
	/**
	 * Each request-id field holds the id returned by ServiceHelper for its request and is compared
	 * with incoming event ids. It stays 0 until that request is sent.
	 */
	private long mGetFriendInfoRequestId;
	private long mGetStatusRequestId;
	private String mToken;
	private String mUid;
	private TextView mTextView;
	private long mGetSpaceRequestId;
	private long mCreateInvitationRequestId;
	/**
	 * Kept from the /spaces link because createInvitation runs only after the getSpace response
	 * arrives.
	 */
	private String mInviterUid;
	/**
	 * Extra key that tells the launched screen it was opened from here. Its values are the two
	 * constants below.
	 */
	public static final String FROM_PAGER = "from";
	public static final String FROM_PAGER_ACTION_FILTER_ACTIVITY = "action_filter_activity";
	public static final String FROM_PAGER_WEB_ACTIVITY = "web_activity";

	@Override
	protected int getContentView() {
		return R.layout.activity_action_filter;
	}

	@Override
	protected void initView() {
		mTextView = (TextView) findViewById(android.R.id.message);
		// Loading text stays visible until a target screen is launched or the activity finishes.
		mTextView.setText("正在加载数据...");
	}

	@Override
	protected void initData() {
		mUid = AccountUtil.getUid(this);
		mToken = AccountUtil.getToken(this);

		if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mToken)) {
			showToast("你还没有登录，请先登录");
			launchLoginActivity();
		} else {
			Intent intent = getIntent();
			Uri data = intent.getData();

			if (data == null) {
				showToast("数据加载失败");
				finish();
			} else {
				// The path must match whole, ignoring case. "/Users" matches, "/users/" does not.
				// An unknown path finishes without a toast.
				String path = data.getPath();
				if (PATH_USERS.equalsIgnoreCase(path)) {
					String uid = data.getQueryParameter("uid");

					if (TextUtils.isEmpty(uid)) {
						showToast("数据加载失败");
						finish();
					} else {
						loadUser(uid);
					}

				} else if (PATH_STATUSES.equalsIgnoreCase(path)) {
					String statusId = data.getQueryParameter("statusId");
					String inviterUid = data.getQueryParameter("inviterUid");
					if (TextUtils.isEmpty(statusId)
							|| TextUtils.isEmpty(inviterUid)) {
						showToast("数据加载失败");
						finish();
					} else {
						loadStatus(statusId, inviterUid);
					}
				} else if (PATH_SPACES.equalsIgnoreCase(path)) {
					String spaceId = data.getQueryParameter("spaceId");
					String inviterUid = data.getQueryParameter("inviterUid");
					// Stored before validation, so it is set even when spaceId is missing.
					mInviterUid = inviterUid;
					if (TextUtils.isEmpty(spaceId)
							|| TextUtils.isEmpty(inviterUid)) {
						showToast("数据加载失败");
						finish();
					} else {
						loadSpace(spaceId, inviterUid);
					}
				} else {
					finish();
				}
			}
		}
	}

	/**
	 * If the inviter is cached locally, fetches the space. Otherwise it falls back to loadUser for
	 * the inviter, which ends on the inviter's profile, not the space.
	 */
	private void loadSpace(final String spaceId, final String uid) {

		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {

			@Override
			protected User doInBackground(Void... params) {
				return User.getUser(uid);
			}

			@Override
			protected void onPostExecute(User result) {
				super.onPostExecute(result);
				if (result != null) {
					getSpace(spaceId);
				} else {
					loadUser(uid);
				}
			}
		});
	}

	private void getSpace(String spaceId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		// The space id is sent under the "sessionId" key.
		params.put("sessionId", spaceId);

		mGetSpaceRequestId = ServiceHelper.getInstance(this).getSpace(params);
	}

	/**
	 * A cached friend leads to fetching the status. A cached non-friend gets their profile
	 * instead. An uncached inviter goes through loadUser.
	 */
	private void loadStatus(final String statusId, final String uid) {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {

			@Override
			protected User doInBackground(Void... params) {
				return User.getUser(uid);
			}

			@Override
			protected void onPostExecute(User result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result.isFriend()) {
						ActionFilterActivity.this.getStatus(statusId);
					} else {
						launchProfileActivity(result);
					}
				} else {
					loadUser(uid);
				}
			}

		});
	}

	private void getStatus(String statusId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("statusId", statusId);
		mGetStatusRequestId = ServiceHelper.getInstance(this)
				.getStatus(params);
	}

	/**
	 * A local hit opens the profile immediately. A miss asks the server, and onEventMainThread
	 * handles the answer.
	 */
	private void loadUser(final String uid) {
		TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, User>() {

			@Override
			protected User doInBackground(Void... params) {
				return User.getUser(uid);
			}

			@Override
			protected void onPostExecute(User result) {
				super.onPostExecute(result);
				if (result == null) {
					getUser(uid);
				} else {
					launchProfileActivity(result);
				}
			}
		});
	}

	/**
	 * Only the status id is passed on, so the comment screen looks the status up itself.
	 */
	private void launchStatusCommentActivity(me.obnolio.uuchat.model.Status status) {
		Intent intent = new Intent(this, StatusCommentActivity.class);
		intent.putExtra("statusId", status.getStatusId());
		intent.putExtra(FROM_PAGER, FROM_PAGER_ACTION_FILTER_ACTIVITY);
		startActivity(intent);
		finish();
	}

	private void launchSpaceHomeActivity(Space space) {
		Intent intent = new Intent(this, SpaceHomeActivity.class);
		intent.putExtra("sessionId", space.getSessionId());
		intent.putExtra(FROM_PAGER, FROM_PAGER_ACTION_FILTER_ACTIVITY);
		startActivity(intent);
		finish();
	}

	private void launchProfileActivity(User user) {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("friend", user);
		intent.putExtra(FROM_PAGER, FROM_PAGER_ACTION_FILTER_ACTIVITY);
		startActivity(intent);
		finish();
	}

	/**
	 * The server response is recognised by mGetFriendInfoRequestId.
	 */
	private void getUser(String uid) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("uid", uid);
		mGetFriendInfoRequestId = ServiceHelper.getInstance(this)
				.getUser(params);
	}

	@Override
	protected String getSubClassName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The activity only receives bus events while it is in the foreground. It pairs with the
		// unregister in onPause.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Matches the event's request id against the stored ids and casts obj to the type that request
	 * returns. A null obj shows a toast and finishes. Any other success event arriving while
	 * resumed also finishes the activity.
	 */
	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);
		if (event.getRequestId() == mGetFriendInfoRequestId) {
			User user = (User) event.getObj();
			if (user != null) {
				launchProfileActivity(user);
			} else {
				showToast("数据加载失败");
				finish();
			}
		} else if (event.getRequestId() == mGetStatusRequestId) {
			me.obnolio.uuchat.model.Status status = (me.obnolio.uuchat.model.Status) event.getObj();
			if (status != null) {
				launchStatusCommentActivity(status);
			} else {
				showToast("数据加载失败");
				finish();
			}
		} else if (event.getRequestId() == mGetSpaceRequestId) {
			Space space = (Space) event.getObj();
			if (space != null) {
				// A space the user has already joined opens directly. Otherwise a second round
				// trip creates an invitation, and its result arrives under
				// mCreateInvitationRequestId.
				if (space.isJoined()) {
					launchSpaceHomeActivity(space);
				} else {
					createInvitation(space.getSpaceId());
				}
			} else {
				showToast("数据加载失败");
				finish();
			}
		} else if (event.getRequestId() == mCreateInvitationRequestId) {
			Space space = (Space) event.getObj();
			if (space != null) {
				launchSpaceIinvitationActivity(space);
			} else {
				showToast("数据加载失败");
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Passes both the session id and the space id to the invitation screen.
	 */
	private void launchSpaceIinvitationActivity(Space space) {

		Intent intent = new Intent(this, SpaceInvitationActivity.class);
		intent.putExtra("sessionId", space.getSessionId());
		intent.putExtra("spaceId", space.getSpaceId());
		intent.putExtra(FROM_PAGER, FROM_PAGER_ACTION_FILTER_ACTIVITY);
		startActivity(intent);
		finish();
	}

	private void createInvitation(String spaceId) {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("spaceId", spaceId);
		// The inviter comes from the original link's query parameter.
		params.put("inviterUid", mInviterUid);

		mCreateInvitationRequestId = ServiceHelper.getInstance(this)
				.createInvitation(params);
	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);

		// Each known request's failure shows the same toast and finishes. An unmatched error
		// finishes without a toast.
		if (event.getRequestId() == mGetFriendInfoRequestId) {
			showToast("数据加载失败");
			finish();
		} else if (event.getRequestId() == mGetStatusRequestId) {
			showToast("数据加载失败");
			finish();
		} else if (event.getRequestId() == mGetSpaceRequestId) {
			showToast("数据加载失败");
			finish();
		} else if (event.getRequestId() == mCreateInvitationRequestId) {
			showToast("数据加载失败");
			finish();
		} else {
			finish();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
