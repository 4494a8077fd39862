/*
 * Shows a stored contact's profile and lets the user invite them to an anonymous chat. initData
 * looks up the Contact by the "username" extra with an ActiveAndroid query and fills the views.
 * The chat button asks the server, through ServiceHelper, for an invite text. The matching
 * SuccessEvent then sends that text to the contact's phone by SMS through SmsUtil. EventBus
 * delivers results only while the activity is resumed.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Contact;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.SmsUtil;

public class ContactProfileActivity extends BaseActivity {

	@InjectView(R.id.contact_head)
	RoundProgressBar mAvatarImage;

	@InjectView(R.id.contact_layout)
	RelativeLayout roundLayout;

	@InjectView(R.id.contact_head_tv)
	TextView headName;

	@InjectView(R.id.nickname_txt)
	TextView mNicknameTxt;

	@InjectView(R.id.nickname_txt1)
	TextView mNicknameTxt1;

	@InjectView(R.id.phone_txt)
	TextView mPhoneTxt;

	@InjectView(R.id.anon_chat_btn)
	Button mAnonBt;

	ArrayList<Integer> mColors = new ArrayList<Integer>();

	@Override
	protected int getContentView() {
		return R.layout.activity_contact_profile;
	}

	@Override
	protected void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	private String mToken;

	@Override
	protected void initData() {
		// The palette must be filled before updateFriendInfo runs below, because that method
		// indexes into it.
		mColors.add(R.color.color1_orange_normal);
		mColors.add(R.color.color2_yellow_normal);
		mColors.add(R.color.color3_pink_normal);
		mColors.add(R.color.color4_blue_normal);
		mColors.add(R.color.color5_green_normal);

		mToken = AccountUtil.getToken(this);

		String username = getIntent().getStringExtra("username");
		mContact = new Select().from(Contact.class)
				.where("username=?", username).executeSingle();
		// When no row matches, the activity shows a toast and finishes, and the views keep their
		// layout defaults.
		if (null == mContact) {
			showToast("读取用户数据失败");
			finish();
		} else {
			getActionBar().setTitle(mContact.getName());
			updateFriendInfo();
		}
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

	private void updateFriendInfo() {
		// The avatar color is the name's first char code modulo the palette size. A name starting
		// with "A" (65) gives 65 % 5 = 0, which is orange, and the same first char always gives
		// the same color. The name must be non-empty for charAt(0) and substring(0, 1) to work.
		int colorId = getResources().getColor(
				mColors.get(mContact.getName().charAt(0) % mColors.size()));
		headName.setTextColor(colorId);
		headName.setText(mContact.getName().substring(0, 1));
		mAvatarImage.setCricleColor(colorId);
		mPhoneTxt.setText(mContact.getPhone());
		mNicknameTxt.setText(mContact.getName());
		mNicknameTxt1.setText(mContact.getName());
	}

	private Contact mContact;

	@OnClick({ R.id.anon_chat_btn })
	public void onChatButtonClick(View view) {
		switch (view.getId()) {
		case R.id.anon_chat_btn:
			showDialog("获取暗号中...");
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("token", mToken);
			params.put("phone", mContact.getPhone());
			params.put("name", mContact.getName());
			// The id is kept so that the success handler can tell this invite apart from other
			// requests.
			mInviteFriendRequestId = ServiceHelper.getInstance(this)
					.inviteFriend(params);
			break;

		default:
			break;
		}
	}

	private long mInviteFriendRequestId;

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

	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);
		// The dialog is dismissed for every success event, matching or not. Only the matching
		// event's object is used as the SMS body, and an empty body sends nothing.
		dismissDialog();
		if (event.getRequestId() == mInviteFriendRequestId) {
			String smsBody = (String) event.getObj();
			if (!TextUtils.isEmpty(smsBody)) {
				SmsUtil.sendSMS(this, smsBody, mContact.getPhone());
			}
		}
	}
	
	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);
		// Any error event closes the dialog, and no message is shown here.
		dismissDialog();
	}

	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}

}
