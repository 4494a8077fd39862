/*
 * Collects the fields of a new party, submits it, and then follows up with session, member and
 * message requests. Editing the title or start time runs checkEnabled. That toggles mIsEnable and
 * invalidates the menu, so onPrepareOptionsMenu can recolour and enable the issue item; only then
 * can newParty send createGroupParty. Replies arrive as EventBus events while the screen is
 * resumed and are matched by the stored request ids. If the session is not stored locally, the
 * party reply leads to getSession; otherwise it leads to getMembers plus createMessageParams. The
 * member-list reply closes the screen.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.model.PartyContent;
import me.obnolio.uuchat.model.Session;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DateTimePickDialogUtil;
import me.obnolio.uuchat.util.DateUtil;

/**
 * 活动新建界面
 */
public class NewPartyActivity extends BaseActivity {

	@InjectView(R.id.part_title_txt)
	EditText mTitleEt;
	@InjectView(R.id.part_location_txt)
	EditText mLocationEt;
	@InjectView(R.id.part_note_txt)
	EditText mNoteEt;
	@InjectView(R.id.part_start_time_txt)
	TextView mStartTimeText;
	@InjectView(R.id.part_end_time_txt)
	TextView mEndTimeText;

	/**
	 * Set only by checkEnabled and read by onPrepareOptionsMenu to decide whether the issue item
	 * is enabled.
	 */
	private boolean mIsEnable;

	private long mNewPartyRequestId;

	private String mToken;

	private String mSessionId;

	/**
	 * Party returned by createGroupParty. createMessageParams, getMembers and sendEvent all read
	 * its session id and party id, so they may run only after it is set.
	 */
	private GroupParty mParty;

	private long mGetMembersRequestId;

	private long mCreateMessageRequestId;

	private long mGetSessionRequestId;

	@Override
	protected int getContentView() {
		return R.layout.activity_new_part;
	}

	@Override
	protected void initView() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("创建活动");
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(this);
		// Session the new party is created in, sent as sessionId with createGroupParty.
		mSessionId = getIntent().getStringExtra("sessionId");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.issue_menu, menu);
		return true;
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Below API 18, the condensed title is reset to a plain string copy of itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			if (item.getTitleCondensed() != null) {
				item.setTitleCondensed(item.getTitleCondensed().toString());
			}
		}

		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			case R.id.issue_item:
				newParty();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both branches fill the same format string with a colour: the enabled one passes a
		// resource colour int, the disabled one a grey hex string. A disabled item cannot be
		// selected, so newParty only runs after checkEnabled has passed.
		if (mIsEnable) {
			menu.findItem(R.id.issue_item).setTitle(
					Html.fromHtml(getString(R.string.label_issue_with_color, getResources().getColor(R.color.color11_black_normal))));
			menu.findItem(R.id.issue_item).setEnabled(true);
		} else {
			menu.findItem(R.id.issue_item).setTitle(
					Html.fromHtml(getString(R.string.label_issue_with_color, "#bebebe")));
			menu.findItem(R.id.issue_item).setEnabled(false);
		}
		return true;
	}

	@OnClick(R.id.part_start_time_layout)
	public void onClieckStartTime() {
		// The picker gets the start-time text view. Any change to that view's text fires the
		// watcher bound to onTitleTextChanged, which reruns checkEnabled.
		final DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, null);
		dateTimePicKDialog.dateTimePicKDialog(mStartTimeText);
	}

	@OnClick(R.id.part_end_time_layout)
	public void onClieckEndTime() {
		final DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, null);
		dateTimePicKDialog.dateTimePicKDialog(mEndTimeText);
	}

	@OnTextChanged({R.id.part_title_txt, R.id.part_start_time_txt})
	public void onTitleTextChanged() {
		checkEnabled();
	}

	private void checkEnabled() {
		// The title needs at least two characters and a start time must be present. For example,
		// the title "ab" with an empty start time keeps the item disabled.
		if (mTitleEt.getText().length() >= 2 && !TextUtils.isEmpty(mStartTimeText.getText().toString())) {
			mIsEnable = true;
		} else {
			mIsEnable = false;
		}

		// Makes onPrepareOptionsMenu run again so the issue item's look follows mIsEnable.
		invalidateOptionsMenu();
	}

	private void newParty() {
		final String title = mTitleEt.getText().toString();
		final String startTime = mStartTimeText.getText().toString();
		final String endTime = mEndTimeText.getText().toString();
		final String location = mLocationEt.getText().toString();
		final String note = mNoteEt.getText().toString();

		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("platform", 1);
		params.put("title", title);

		// Both the start and end texts are parsed with this same pattern into timestamps.
		final long start = DateUtil.toTimestamp(startTime, "yyyy年MM月dd日 HH:mm");
		params.put("startTime", start);

		// The end time is optional; when it is empty, no endTime key is sent.
		if (!TextUtils.isEmpty(endTime)) {
			final long end = DateUtil.toTimestamp(endTime, "yyyy年MM月dd日 HH:mm");

			// An end time equal to or before the start is rejected. With start and end both at
			// 10:00 the difference is 0, so a toast is shown and neither the dialog nor a request
			// is started.
			if (end - start <= 0) {
				showToast("结束时间不能早于开始时间");
				return;
			}

			params.put("endTime", end);
		}

		params.put("location", location);
		params.put("note", note);
		params.put("sessionId", mSessionId);
		params.put("isPhoneNumNeeded", false);

		params.put("EXTRA_EXTENDED_ID", "TAB_PARTY");

		showDialog("正在提交...");
		mNewPartyRequestId = ServiceHelper.getInstance(this).createGroupParty(params);
	}

	@Override
	protected String getSubClassName() {
		return getClass().getSimpleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	private void createMessageParams() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("isReal", true);

		// The topic takes the title from the edit field, while location, start time, image and id
		// come from the party the server returned.
		String topic = "我创建了活动" + mTitleEt.getText().toString();
		final PartyContent partyContent = new PartyContent(topic, mParty.getLocation(), mParty.getStartTime(), mParty.getImage(), mParty.getGroupPartyId());
		final String content = partyContent.toJson();

		params.put("type", 6);
		params.put("content", content);
		// Uses the session id of the returned party, not the one from the intent.
		params.put("sessionId", mParty.getSessionId());

		mCreateMessageRequestId = ServiceHelper.getInstance(this).createMessage(params);
	}

	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);
		if (event.getRequestId() == mNewPartyRequestId) {
			mParty = (GroupParty) event.getObj();
			if (mParty != null) {
				sendEvent();
				// Checks the local Session table through ActiveAndroid. When the session is
				// missing it is fetched first, and getMembers and createMessageParams then run
				// from the reply to that request.
				boolean exist = new Select().from(Session.class).where("sessionId=?", mParty.getSessionId()).exists();
				if (!exist) {
					final HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("EXTRA_EXTENDED_ID", "GET_SESSION");
					params.put("token", mToken);
					params.put("sessionId", mParty.getSessionId());
					mGetSessionRequestId = ServiceHelper.getInstance(this).getSession(params);
				} else {
					getMembers();
					createMessageParams();
				}
			}
		} else if (event.getRequestId() == mGetSessionRequestId) {
			createMessageParams();
			getMembers();
		} else if (event.getRequestId() == mGetMembersRequestId) {
			dismissDialog();
			showToast("活动发布成功");
			finish();
		}
	}

	private void sendEvent() {
		// Carries the ordinal of RequestKey.CREATE_GROUP_PARTY and the new party id, and is posted
		// to every registered subscriber.
		RefreshEvent refreshEvent = new RefreshEvent(RequestKey.CREATE_GROUP_PARTY.ordinal(), mParty.getGroupPartyId());
		EventBus.getDefault().post(refreshEvent);
	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);

		// A failed party request only shows a toast and closes the dialog, leaving the form filled
		// in for another try.
		if (event.getRequestId() == mNewPartyRequestId) {
			showToast("活动发布失败");
			dismissDialog();
		} else if (event.getRequestId() == mGetMembersRequestId || event.getRequestId() == mGetSessionRequestId) {
			dismissDialog();
			showToast("活动发布成功");
			finish();
		}
	}

	private void getMembers() {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		// Tagged GET_MEMBERS; its reply ends the flow in either event handler.
		params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
		params.put("token", mToken);
		params.put("sessionId", mParty.getSessionId());
		mGetMembersRequestId = ServiceHelper.getInstance(this).getMemberList(params);
	}
}
