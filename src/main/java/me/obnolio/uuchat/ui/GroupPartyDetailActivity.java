/*
 * Shows one group party: its author, topic, image, place, time, state and the users who signed up,
 * and lets the user join, leave, delete, report it or open its group chat. Startup first draws
 * whatever party record is stored locally, then asks the server for the party and its
 * participants; the participant list leads to a second request for their user profiles. Every
 * request goes through ServiceHelper and keeps its returned ID, and the SuccessEvent and
 * ErrorEvent handlers match incoming events against those IDs. Join, leave and delete make sure
 * the chat session exists locally, then post an announcement message into it; mType and
 * mIsLaunchChat carry state between these asynchronous steps.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norratro.widget.adapter.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.model.Participant;
import me.obnolio.uuchat.model.PartyContent;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.ParticipantAdapter;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.maxwin.view.XListView;

/**
 * 一个圈子活动的详情页面
 */
public class GroupPartyDetailActivity extends BaseActivity implements ParticipantAdapter.OnItemClickListener,
	XListView.IXListViewListener, PopupMenu.OnMenuItemClickListener {

	/**
	 * Values for mType, which records the last party action so that later event handlers know
	 * which follow-up to run and getTypeString knows which verb to use.
	 */
	private final static int JOIN = 0;

	private final static int CANCEL = 1;

	private final static int DELETE = 2;

	/**
	 * 86,400,000 ms; used as the party length when its end time is stored as 0.
	 */
	private final static long ONE_DAY = 1000 * 60 * 60 * 24;

	/**
	 * A user-list reply with fewer users than this turns pull-to-load-more off.
	 */
	private final static int PAGE_SIZE = 60;

	@InjectView(R.id.avatar_iv)
	CircularImageView mAvatarIv;

	@InjectView(R.id.name_tv)
	TextView mNameTv;

	@InjectView(R.id.created_at_tv)
	TextView mCreatedAtTv;

	@InjectView(R.id.topic_tv)
	TextView mTopicTv;

	@InjectView(R.id.image_iv)
	ImageView mImageIv;

	@InjectView(R.id.location_tv)
	TextView mLocationTv;

	@InjectView(R.id.time_tv)
	TextView mTimeTv;

	@InjectView(R.id.state_tv)
	TextView mStateTv;

	@InjectView(R.id.joined_tv)
	TextView mJoinedTv;

	@InjectView(R.id.join_tv)
	TextView mJoinTv;

	@InjectView(R.id.list_size_tv)
	TextView mListSizeTv;

	@InjectView(R.id.participant_list)
	XListView mListView;

	private ParticipantAdapter mParticipantAdapter;

	private String mToken;

	private String mUid;

	private String mGroupPartyId;

	private GroupParty mGroupParty;

	/**
	 * Each request ID field holds the ID of the most recent request of that kind, so only the
	 * latest one is recognized when its success or error event arrives.
	 */
	private long mGetGroupPartyRequestId;

	private long mGetParticipantsRequestId;

	private long mGetUsersRequestId;

	private long mParticipatePartyRequestId;

	private long mDisparticipatePartyRequestId;

	private long mDeletePartyRequestId;

	private long mGetSessionRequestId;

	private long mGetMembersRequestId;

	private long mCreateMessageRequestId;

	/**
	 * -1 means no action is pending; it is reset to -1 only when the announcement message request
	 * succeeds.
	 */
	private int mType = -1;

	/**
	 * Set by onLoadMore; the next user-list result is then appended to the adapter instead of
	 * replacing its contents.
	 */
	private boolean mIsLoadMore = false;

	// 是否是由进入群聊触发的获取会话和群成员请求
	private boolean mIsLaunchChat = false;

	@Override
	protected int getContentView() {
		return R.layout.activity_group_party_detail;
	}

	@Override
	protected void initView() {
		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("活动详情");
	}

	@Override
	protected void initData() {
		// Token and uid are read once here and sent with every request this screen makes.
		mToken = AccountUtil.getToken(this);
		mUid = AccountUtil.getUid(this);
		mGroupPartyId = getIntent().getStringExtra("groupPartyId");

		mParticipantAdapter = new ParticipantAdapter(this);
		mParticipantAdapter.setOnItemClickListener(this);
		// The adapter must be attached before any request is sent, because user-list replies write
		// into it.
		mListView.setAdapter(mParticipantAdapter);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);

		// Draws the local record first so the page is not empty while getGroupParty is in flight.
		resetPartyBox();
		getGroupParty();
		getParticipants();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.group_party_detail_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.group_more_item: {
				setOverflow();
				break;
			}
		}
		// The superclass is still called after home has already triggered finish.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Builds the overflow menu by removing items that do not fit the current user and party state,
	 * and it does nothing while mGroupParty is null. For example, with state 1 the author loses cancel
	 * and complaint and keeps delete; a participant who is not the author keeps cancel and
	 * complaint; a non-participant keeps only complaint. For any other state, cancel and delete
	 * are always removed, and complaint is also removed for the author.
	 */
	private void setOverflow() {
		if (mGroupParty == null) {
			return;
		}
		PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.group_more_item));
		popupMenu.inflate(R.menu.group_party_detail_popup_menu);

		Menu menu = popupMenu.getMenu();
		if (mGroupParty.getState() == 1) {
			if (mGroupParty.getUid().equals(mUid)) {
				menu.removeItem(R.id.party_cancel_item);
				menu.removeItem(R.id.party_complaint_item);
			} else {
				menu.removeItem(R.id.party_delete_item);
				if (!mGroupParty.isParticipated()) {
					menu.removeItem(R.id.party_cancel_item);
				}
			}
		} else {
			if (mGroupParty.getUid().equals(mUid)) {
				menu.removeItem(R.id.party_complaint_item);
			}
			menu.removeItem(R.id.party_cancel_item);
			menu.removeItem(R.id.party_delete_item);
		}

		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
	}

	private void launchComplaintActivity() {
		Intent intent = new Intent(this, ComplaintActivity.class);
		// The extras are the keys ComplaintActivity reads; the value 3 is passed unchanged.
		intent.putExtra("model", 3);
		intent.putExtra("groupPartyId", mGroupPartyId);
		startActivity(intent);
	}

	private void getGroupParty() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("groupPartyId", mGroupPartyId);

		mGetGroupPartyRequestId = ServiceHelper.getInstance(this).getGroupParty(params);
	}

	private void getParticipants() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("groupPartyId", mGroupPartyId);

		mGetParticipantsRequestId = ServiceHelper.getInstance(this).getParticipantList(params);
	}

	/**
	 * uids is the comma-joined list made by convertToUids; the reply fills the participant list.
	 */
	private void getUsers(String uids) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("uids", uids);

		mGetUsersRequestId = ServiceHelper.getInstance(this).getUserList(params);
	}

	/**
	 * Fills the header from the locally stored party and does nothing if no record exists yet. It
	 * runs again after getGroupParty succeeds, and it also replaces mGroupParty, which the click
	 * and event handlers read.
	 */
	private void resetPartyBox() {
		// 本地可能查不到这个groupParty
		mGroupParty = GroupParty.getGroupParty(mGroupPartyId);
		if (mGroupParty != null) {
			User author = mGroupParty.getAuthor();
			// Without an author, the default avatar resource is loaded instead of a URL.
			Glide.with(this).load(author == null ? R.drawable.ic_avatar_default : author.getAvatar())
					.placeholder(R.drawable.ic_avatar_default).error(R.drawable.ic_avatar_default)
					.diskCacheStrategy(DiskCacheStrategy.ALL).into(mAvatarIv);

			if (author != null) {
				String alias = author.getAlias();
				mNameTv.setText(TextUtils.isEmpty(alias) ? author.getNickname() : alias);
			} else {
				mNameTv.setText(null);
			}

			mCreatedAtTv.setText(DateUtil.formatMessageTime(mGroupParty.getCreatedAt()));
			mTopicTv.setText(mGroupParty.getTitle());
			Glide.with(this).load(mGroupParty.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageIv);

			String location = mGroupParty.getLocation();
			mLocationTv.setText(location);
			mLocationTv.setVisibility(TextUtils.isEmpty(location) ? View.GONE : View.VISIBLE);

			long startTime = mGroupParty.getStartTime();
			mTimeTv.setText(DateUtil.formatTime(startTime));

			int state = mGroupParty.getState();
			long currentTime = System.currentTimeMillis();
			// With no stored end time, the party is taken to last one day: a start of 1,000,000 ms
			// gives an end of 87,400,000 ms.
			long endTime = mGroupParty.getEndTime() == 0 ? startTime + ONE_DAY : mGroupParty.getEndTime();

			// For state 1 the label depends on the clock: before the start, between start and end
			// inclusive, or after the end; after the end the label is disabled.
			if (state == 1) {
				if (currentTime < startTime) {
					mStateTv.setText("未开始");
					mStateTv.setEnabled(true);
				} else if (currentTime >= startTime && currentTime <= endTime) {
					mStateTv.setText("进行中");
					mStateTv.setEnabled(true);
				} else {
					mStateTv.setText("已结束");
					mStateTv.setEnabled(false);
				}
			} else {
				mStateTv.setText("已删除");
				mStateTv.setEnabled(false);
			}

			// For participants the button always opens the chat. The joined marker shows only
			// while state is 1.
			if (mGroupParty.isParticipated()) {
				if (state == 1) {
					mJoinedTv.setVisibility(View.VISIBLE);
				} else {
					mJoinedTv.setVisibility(View.GONE);
				}
				mJoinTv.setText("进入群聊");
				mJoinTv.setEnabled(true);
				mJoinTv.setVisibility(View.VISIBLE);
			} else {
				mJoinedTv.setVisibility(View.GONE);
				if (state == 1) {
					if (currentTime < startTime) {
						mJoinTv.setText("报名");
						mJoinTv.setEnabled(true);
						mJoinTv.setVisibility(View.VISIBLE);
					} else if (currentTime >= startTime && currentTime <= endTime) {
						// Visibility is left as it was here, so the disabled button stays visible
						// with its closed-signup text.
						mJoinTv.setText("已结束报名");
						mJoinTv.setEnabled(false);
					} else {
						mJoinTv.setText(null);
						mJoinTv.setEnabled(false);
						mJoinTv.setVisibility(View.GONE);
					}
				} else {
					mJoinTv.setText(null);
					mJoinTv.setEnabled(false);
					mJoinTv.setVisibility(View.GONE);
				}
			}

			// The count comes from the stored party record, not from the size of the loaded list.
			mListSizeTv.setText(String.format("报名的人(%1$s)", mGroupParty.getParticipantCount()));
		}
	}

	@OnClick({ R.id.user_box, R.id.avatar_iv, R.id.join_tv })
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.user_box: {
				CommonUtil.launchActivity(this, GroupPartyDetailIntroActivity.class, "groupPartyId", mGroupPartyId);
				break;
			}
			case R.id.avatar_iv: {
				if (mGroupParty == null) {
					break;
				}
				User author = mGroupParty.getAuthor();
				if (author == null) {
					showToast("TA被外星人劫持了");
				} else {
					launchProfileActivity(author);
				}
				break;
			}
			// A participant goes to the chat. If the session is not stored locally, it is fetched
			// first, together with its members, before ChatActivity opens. A non-participant sends
			// a join request instead.
			case R.id.join_tv: {
				if (mGroupParty == null) {
					break;
				}
				if (mGroupParty.isParticipated()) {
					String sessionId = mGroupParty.getSessionId();
					Session session = Session.getSession(sessionId);
					if (session != null) {
						CommonUtil.launchActivity(this, ChatActivity.class, ChatActivity.buildBundle(sessionId));
						// This screen closes once the chat opens.
						finish();
					} else {
						// Tells the session and member success handlers that this fetch is for
						// opening the chat, not for an announcement.
						mIsLaunchChat = true;
						showDialog("请稍候...");
						getSession();
					}
				} else {
					participateParty();
				}
				break;
			}
		}
	}

	private void participateParty() {
		showDialog("正在加入活动...");
		// mType must be set before the request, because the success chain reads it to build the
		// announcement and to choose between refreshing and finishing.
		mType = JOIN;
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("groupPartyId", mGroupPartyId);
		params.put("EXTRA_EXTENDED_ID", "PARTY_FRAGMENT_REFRESH");
		mParticipatePartyRequestId = ServiceHelper.getInstance(this).participate(params);
	}

	private void disparticipateParty() {
		showDialog("正在退出活动...");
		mType = CANCEL;
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("groupPartyId", mGroupPartyId);
		params.put("EXTRA_EXTENDED_ID", "PARTY_FRAGMENT_REFRESH");
		mDisparticipatePartyRequestId = ServiceHelper.getInstance(this).disparticipate(params);
	}

	/**
	 * Unlike join and cancel, this sends no PARTY_FRAGMENT_REFRESH extra; success posts a
	 * RefreshEvent itself.
	 */
	private void deleteParty() {
		showDialog("正在删除活动...");
		mType = DELETE;
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("groupPartyId", mGroupPartyId);
		mDeletePartyRequestId = ServiceHelper.getInstance(this).deleteGroupParty(params);
	}

	/**
	 * Routes each success by request ID. Join, cancel and delete all need the party's session
	 * stored locally before the announcement message can go out, so when it is missing they fetch
	 * it first and continue in the session branch.
	 */
	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);

		if (event.getRequestId() == mGetGroupPartyRequestId) {
			resetPartyBox();
		} else if (event.getRequestId() == mGetParticipantsRequestId) {
			List<Participant> participantList = (List<Participant>) event.getObj();
			// A list with no state-1 participants skips the user request and clears the adapter.
			if (participantList == null || participantList.isEmpty()
					|| TextUtils.isEmpty(convertToUids(participantList))) {
				mParticipantAdapter.replaceAll(new ArrayList<User>());
				return;
			}
			String uids = convertToUids(participantList);
			getUsers(uids);
		} else if (event.getRequestId() == mGetUsersRequestId) {
			List<User> userList = (List<User>) event.getObj();
			if (userList == null || userList.isEmpty()) {
				mListView.setPullLoadEnable(false);
				return;
			}

			if (mIsLoadMore) {
				mIsLoadMore = false;
				mParticipantAdapter.addAll((List<User>) event.getObj());
				mListView.stopLoadMore();
			} else {
				mParticipantAdapter.replaceAll((List<User>) event.getObj());
			}

			// For example, 45 users turns load-more off and 60 turns it on.
			if (userList.size() < PAGE_SIZE) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		} else if (event.getRequestId() == mParticipatePartyRequestId) {
			String sessionId = mGroupParty.getSessionId();
			Session session = Session.getSession(sessionId);
			if (session == null) {
				getSession();
			} else {
				dismissDialog();
				createMessageParams();
				getGroupParty();
				getParticipants();
			}
		} else if (event.getRequestId() == mDisparticipatePartyRequestId) {
			String sessionId = mGroupParty.getSessionId();
			Session session = Session.getSession(sessionId);
			if (session == null) {
				getSession();
			} else {
				dismissDialog();
				createMessageParams();
				getGroupParty();
				getParticipants();
			}
		} else if (event.getRequestId() == mDeletePartyRequestId) {
			// Tells other subscribers the party with this ID was deleted, before this screen
			// finishes.
			RefreshEvent refreshEvent = new RefreshEvent(RequestKey.DELETE_GROUP_PARTY.ordinal(),
					mGroupParty.getGroupPartyId());
			EventBus.getDefault().post(refreshEvent);

			String sessionId = mGroupParty.getSessionId();
			Session session = Session.getSession(sessionId);
			if (session == null) {
				getSession();
			} else {
				dismissDialog();
				createMessageParams();
				finish();
			}
		} else if (event.getRequestId() == mGetSessionRequestId) {
			// For opening the chat, only the members are fetched next. Otherwise the dialog
			// closes, members are fetched, the announcement is sent, and mType decides: join or
			// cancel reload the party and participants, delete closes the screen.
			if (mIsLaunchChat) {
				getMembers();
			} else {
				dismissDialog();
				getMembers();
				createMessageParams();
				if (mType == JOIN || mType == CANCEL) {
					getGroupParty();
					getParticipants();
				} else {
					finish();
				}
			}
		} else if (event.getRequestId() == mGetMembersRequestId) {
			if (mIsLaunchChat) {
				mIsLaunchChat = false;
				dismissDialog();
				CommonUtil.launchActivity(this, ChatActivity.class, ChatActivity.buildBundle(mGroupParty.getSessionId()));
				finish();
			}
		} else if (event.getRequestId() == mCreateMessageRequestId) {
			// The announcement was sent, so no action is pending any more.
			mType = -1;
		}
	}

	/**
	 * Joins the uids of participants whose state is 1 with commas. For example, uids a (state 1),
	 * b (state 0) and c (state 1) give "a,c,", which is trimmed to "a,c". A null or empty list
	 * returns null, and a list with no state-1 entries returns an empty string.
	 */
	private String convertToUids(List<Participant> participantList) {
		String uids = null;
		if (participantList != null && !participantList.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			int size = participantList.size();
			Participant participant = null;
			for (int i = 0; i < size; i++) {
				participant = participantList.get(i);
				if (participant.getState() == 1) {
					sb.append(participant.getUid()).append(",");
				}
			}

			uids = sb.toString();
			if (uids.endsWith(",")) {
				uids = uids.substring(0, uids.length() - 1);
			}
		}
		return uids;
	}

	private void getSession() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_SESSION");
		params.put("token", mToken);
		params.put("sessionId", mGroupParty.getSessionId());

		mGetSessionRequestId = ServiceHelper.getInstance(this).getSession(params);
	}

	private void getMembers() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
		params.put("token", mToken);
		params.put("sessionId", mGroupParty.getSessionId());
		mGetMembersRequestId = ServiceHelper.getInstance(this).getMemberList(params);
	}

	/**
	 * Builds a message announcing the action in mType for this party and sends it to the party's
	 * session. It must run before mType is reset, since getTypeString reads it.
	 */
	private void createMessageParams() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("isReal", true);

		// The verb comes from getTypeString, so an unknown mType leaves it blank.
		String topic = "我" + getTypeString() + "了活动" + mGroupParty.getTitle();
		PartyContent partyContent = new PartyContent(topic, mGroupParty.getLocation(), mGroupParty.getStartTime(),
				mGroupParty.getImage(), mGroupParty.getGroupPartyId());
		String content = partyContent.toJson();
		params.put("type", 6);
		params.put("content", content);
		params.put("sessionId", mGroupParty.getSessionId());
		mCreateMessageRequestId = ServiceHelper.getInstance(this).createMessage(params);
	}

	private String getTypeString() {
		String string = "";
		switch (mType) {
			case JOIN: {
				string = "报名";
				break;
			}
			case CANCEL: {
				string = "取消";
				break;
			}
			case DELETE: {
				string = "删除";
				break;
			}
		}
		return string;
	}

	/**
	 * Dismisses any progress dialog shown for the failed request and clears the chat-launch flag
	 * when the session or member fetch fails, so a later join tap starts fresh. A failed user
	 * fetch also stops the load-more spinner.
	 */
	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);

		if (event.getRequestId() == mGetGroupPartyRequestId) {

		} else if (event.getRequestId() == mGetParticipantsRequestId) {

		} else if (event.getRequestId() == mGetUsersRequestId) {
			mListView.stopLoadMore();
		} else if (event.getRequestId() == mParticipatePartyRequestId) {
			dismissDialog();
		} else if (event.getRequestId() == mDisparticipatePartyRequestId) {
			dismissDialog();
		} else if (event.getRequestId() == mDeletePartyRequestId) {
			dismissDialog();
		} else if (event.getRequestId() == mGetSessionRequestId) {
			dismissDialog();
			if (mIsLaunchChat) mIsLaunchChat = false;
		} else if (event.getRequestId() == mGetMembersRequestId) {
			dismissDialog();
			if (mIsLaunchChat) mIsLaunchChat = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This screen receives events only between onResume and onPause.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected String getSubClassName() {
		return getClass().getSimpleName();
	}

	@Override
	public void onItemClick(View v, ViewHolder holder, User user) {
		launchProfileActivity(user);
	}

	private void launchProfileActivity(User target) {
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra("friend", target);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Only sets the flag; the user-list handler reads it when the next result arrives.
		mIsLoadMore = true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.party_cancel_item:
				disparticipateParty();
				break;
			case R.id.party_delete_item:
				deleteParty();
				break;
			case R.id.party_complaint_item:
				launchComplaintActivity();
				break;
		}

		// Returning false reports the click as not consumed, even after handling it.
		return false;
	}
}
