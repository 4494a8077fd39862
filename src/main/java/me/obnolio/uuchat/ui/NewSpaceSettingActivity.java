/*
 * Second step of making a space without a session: it takes the name and covers handed over by
 * NewSpaceActivity, shows two check boxes, and on continue passes everything, plus privacy,
 * searchable and audit codes, on to SpaceInviteFriendsActivity. If a sessionId extra is present,
 * it instead opens the space itself through ServiceHelper and matches the reply on EventBus by
 * request id, as the first screen does. It closes when a CREATE_SPACE refresh is posted.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;

public class NewSpaceSettingActivity extends BaseActivity {

	@InjectView(R.id.searchable_check)
	CheckBox mSearchableCheck;
	@InjectView(R.id.need_audit_check)
	CheckBox mAuditCheck;

	private String mToken;
	private String mSessionId;
	private String mCover;
	private String mDefaultCover;
	private String mName;
	/**
	 * Codes passed on: privacy is fixed at 1 in initData, while searchable and audit are 1 when
	 * their box is checked and 2 when not.
	 */
	private int mPrivacy;
	private int mSearchable;
	private int mAudit;
	/**
	 * Matched against SuccessEvent and ErrorEvent ids; it stays 0 until putSpaceActive sends.
	 */
	private long mSpaceActiveRequestId;

	@Override
	protected int getContentView() {
		return R.layout.activity_new_space_setting;
	}

	@Override
	protected void initView() {

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);// 设置一个按钮,左上角的,一般是回退
		actionBar.setDisplayShowHomeEnabled(false); // 隐藏图标
		actionBar.setDisplayShowTitleEnabled(true); // 设置显示标题
		actionBar.setDisplayUseLogoEnabled(false); // 不使用logo
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("圈子设置");

	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Below API level 18, the condensed title is turned into a plain String before the
		// framework handles it, because the titles are Spanned results of Html.fromHtml.
		if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
			item.setTitleCondensed(item.getTitleCondensed().toString());
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void initData() {

		mToken = AccountUtil.getToken(this);
		EventBus.getDefault().register(this);

		Intent intent = getIntent();
		// Either cover extra may be null; putSpaceActive sends the cover path as a File when it is
		// non-empty and otherwise falls back to defaultCover.
		mCover = intent.getStringExtra("cover");
		mDefaultCover = getIntent().getStringExtra("defaultCover");
		mName = intent.getStringExtra("name");
		mSessionId = intent.getStringExtra("sessionId");
		mPrivacy = 1;
		// Defaults are searchable off and audit on, with codes matching; the codes are recomputed
		// from the boxes on continue, so these values only matter until then.
		mSearchableCheck.setChecked(false);
		mAuditCheck.setChecked(true);
		mSearchable = 2;
		mAudit = 1;

		invalidateOptionsMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(RefreshEvent event) {
		// Only CREATE_SPACE closes this screen; opening a space here finishes it directly in the
		// success handler instead.
		if (event.getTag() == RequestKey.CREATE_SPACE.ordinal()) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.continue_menu, menu);

		if (null != mSessionId) {
			menu.findItem(R.id.continue_item)
					.setTitle(
							Html.fromHtml(getString(R.string.label_open_with_color,
									getResources().getColor(R.color.color11_black_normal))));
		} else {
			menu.findItem(R.id.continue_item).setTitle(
					Html.fromHtml(getString(R.string.label_continue_with_color,
							getResources().getColor(R.color.color11_black_normal))));
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.continue_item:

			if (null != mSessionId) {
				putSpaceActive();
			} else {
				Intent i = new Intent(this, SpaceInviteFriendsActivity.class);
				i.putExtra("privacy", mPrivacy);
				i.putExtra("cover", mCover);
				i.putExtra("defaultCover", mDefaultCover);
				// Box states are read only at this moment; for example, unchecked searchable and
				// checked audit give searchable 2 and joinAuditNeeded 1.
				if (mSearchableCheck.isChecked()) {
					mSearchable = 1;
				} else {
					mSearchable = 2;
				}
				if (mAuditCheck.isChecked()) {
					mAudit = 1;
				} else {
					mAudit = 2;
				}
				i.putExtra("searchable", mSearchable);
				i.putExtra("joinAuditNeeded", mAudit);
				i.putExtra("name", mName);
				startActivity(i);
			}

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void putSpaceActive() {
		showDialog("正在开通圈子");

		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
		params.put("token", mToken);
		params.put("sessionId", mSessionId);
		params.put("name", mName);
		// Sends either the File cover or the default cover, never both, with the same keys as
		// NewSpaceActivity.
		if (!TextUtils.isEmpty(mCover)) {
			params.put("cover", new File(mCover));
		} else {
			params.put("defaultCover", mDefaultCover);
		}
		params.put("privacy", mPrivacy);
		mSpaceActiveRequestId = ServiceHelper.getInstance(this).putSpaceActive(
				params);
	}

	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);

		if (event.getRequestId() == mSpaceActiveRequestId) {
			dismissDialog();

			final Space space = (Space) event.getObj();

			// A null Space skips the refresh broadcast but still opens the home screen.
			if (null != space) {
				final RefreshEvent refreshEvent = new RefreshEvent(
						RequestKey.PUT_SPACE_ACTIVE.ordinal(),
						space.getSpaceId());
				EventBus.getDefault().post(refreshEvent);
			}

			launchDetailActivity();
			finish();
		}

	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);

		// An error on the open request only closes the progress dialog, so the screen stays open
		// for another try.
		if (event.getRequestId() == mSpaceActiveRequestId) {
			dismissDialog();
		}

	}

	public void launchDetailActivity() {
		final Intent intent = new Intent(this, SpaceHomeActivity.class);
		intent.putExtra("sessionId", mSessionId);
		startActivity(intent);
	}

	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}
}
