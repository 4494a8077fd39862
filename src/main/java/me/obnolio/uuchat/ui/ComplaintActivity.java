/*
 * Lets the user pick one or more of six complaint categories and submit them. Each tapped row
 * toggles its check mark and adds or removes its digit in mTypes, then invalidates the options
 * menu so that submit is greyed out and disabled while nothing is picked. Submitting sends the
 * digits joined by commas through ServiceHelper, together with the token and the ids read from the
 * intent in initData. The returned request id is matched against the SuccessEvent and ErrorEvent
 * that EventBus delivers while the activity is resumed.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;

public class ComplaintActivity extends BaseActivity {
	@InjectView(R.id.checkbox1)
	TextView checkBox1;

	@InjectView(R.id.checkbox2)
	TextView checkBox2;

	@InjectView(R.id.checkbox3)
	TextView checkBox3;

	@InjectView(R.id.checkbox4)
	TextView checkBox4;

	@InjectView(R.id.checkbox5)
	TextView checkBox5;

	@InjectView(R.id.checkbox6)
	TextView checkBox6;

	@Override
	protected int getContentView() {
		return R.layout.activity_complaint;
	}

	@Override
	protected void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("举报");
	}

	private String mToken;
	private int mModel;
	private String mStatusId;
	private String mSessionId;
	private String mGroupPartyId;

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(this);

		Intent intent = getIntent();
		// "model" defaults to 1 when the extra is absent and is sent as the "module" parameter;
		// the three ids stay null if the caller omits them.
		mModel = intent.getIntExtra("model", 1);
		mStatusId = intent.getStringExtra("statusId");
		mSessionId = intent.getStringExtra("sessionId");
		mGroupPartyId = intent.getStringExtra("groupPartyId");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit_menu, menu);
		return true;
	}
	
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below API level 18, the condensed title is replaced by a plain String copy of itself
        // before the item is dispatched.
        if (Build.VERSION.SDK_INT < 18) {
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
		case R.id.submit_item:
			sendComplaint();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// With nothing picked, the submit label is formatted with the grey "#bebebe" and the item
		// is disabled. Otherwise the resolved color11_black_normal int is passed as the format
		// argument and the item is enabled.
		if (mTypes.isEmpty()) {

			menu.findItem(R.id.submit_item).setTitle(
					Html.fromHtml(getString(R.string.label_submit_with_color,
							"#bebebe")));

			menu.findItem(R.id.submit_item).setEnabled(false);
		} else {
			menu.findItem(R.id.submit_item).setTitle(
					Html.fromHtml(getString(
							R.string.label_submit_with_color,
							getResources().getColor(
									R.color.color11_black_normal))));
			menu.findItem(R.id.submit_item).setEnabled(true);
		}

		return true;
	}

	@OnClick({ R.id.complaint1, R.id.complaint2, R.id.complaint3,
			R.id.complaint4, R.id.complaint5, R.id.complaint6 })
	public void onButtonClick(View button) {

		// Each case toggles one pair: a digit already in mTypes is removed and its check hidden,
		// otherwise it is added and shown. Because add only happens when the digit is absent,
		// mTypes holds each digit at most once, in tap order.
		switch (button.getId()) {
		case R.id.complaint1:
			if (mTypes.contains("1")) {
				checkBox1.setVisibility(View.GONE);
				mTypes.remove("1");
			} else {
				checkBox1.setVisibility(View.VISIBLE);
				mTypes.add("1");
			}
			break;
		case R.id.complaint2:
			if (mTypes.contains("2")) {
				checkBox2.setVisibility(View.GONE);
				mTypes.remove("2");
			} else {
				checkBox2.setVisibility(View.VISIBLE);
				mTypes.add("2");
			}
			break;
		case R.id.complaint3:
			if (mTypes.contains("3")) {
				checkBox3.setVisibility(View.GONE);
				mTypes.remove("3");
			} else {
				checkBox3.setVisibility(View.VISIBLE);
				mTypes.add("3");
			}
			break;
		case R.id.complaint4:
			if (mTypes.contains("4")) {
				checkBox4.setVisibility(View.GONE);
				mTypes.remove("4");
			} else {
				checkBox4.setVisibility(View.VISIBLE);
				mTypes.add("4");
			}
			break;
		case R.id.complaint5:
			if (mTypes.contains("5")) {
				checkBox5.setVisibility(View.GONE);
				mTypes.remove("5");
			} else {
				checkBox5.setVisibility(View.VISIBLE);
				mTypes.add("5");
			}
			break;
		case R.id.complaint6:
			if (mTypes.contains("6")) {
				checkBox6.setVisibility(View.GONE);
				mTypes.remove("6");
			} else {
				checkBox6.setVisibility(View.VISIBLE);
				mTypes.add("6");
			}
			break;

		default:
			break;
		}

		// Reruns onPrepareOptionsMenu so the submit state follows whether mTypes is empty.
		invalidateOptionsMenu();
	}

	private List<String> mTypes = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		@Override
		public String toString() {
			String types;
			// An empty list yields null, not an empty string, so the request carries a null
			// "types". Otherwise each item is appended with a comma unless it is last, items whose
			// text already occurs in the buffer are skipped, and a trailing comma left by a
			// skipped last item is trimmed. For example, tapping 3 and then 1 gives ["3","1"],
			// which builds "3," and then "3,1".
			if (null == mTypes || mTypes.isEmpty()) {
				types = null;
			} else {
				StringBuffer sb = new StringBuffer();
				int size = mTypes.size();
				for (int i = 0; i < size; i++) {
					String s = mTypes.get(i);
					if (-1 != sb.toString().indexOf(s)) {
						continue;
					}

					sb.append(s).append(i == (size - 1) ? ""
							: ",");
				}
				types = sb.toString();
				if (types.endsWith(",")) {
					types = types.substring(0, types.length() - 1);
				}
			}
			return types;
		};
	};

	/**
	 * Id returned by ServiceHelper for the latest submit; events with any other id are ignored.
	 */
	private long mComplaintRequestId;

	private void sendComplaint() {
		// The progress dialog stays up until the matching success or error event dismisses it.
		showDialog("正在提交...");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		params.put("types", mTypes.toString());
		params.put("module", mModel);
		params.put("statusId", mStatusId);
		params.put("sessionId", mSessionId);
		params.put("groupPartyId", mGroupPartyId);
		params.put("content", null);

		mComplaintRequestId = ServiceHelper.getInstance(this).createComplaint(
				params);
	}

	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only between onResume and onPause, so a result that arrives while the
		// activity is paused does not reach it.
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
		// On the matching success the dialog closes, a toast confirms, and the screen finishes.
		if (event.getRequestId() == mComplaintRequestId) {
			dismissDialog();
			showToast("举报成功");
			finish();
		}
	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);
		// On a matching error only the dialog closes, so the selection remains for another
		// attempt.
		if (event.getRequestId() == mComplaintRequestId) {
			dismissDialog();
		}
	}
}
