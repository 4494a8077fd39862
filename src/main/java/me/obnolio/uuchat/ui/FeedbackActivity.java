/*
 * Lets the user write feedback from the settings and send it. Submitting sends the text with the
 * token, the device type and the device details through ServiceHelper.createFeedback; the returned
 * request id is matched against the SuccessEvent and ErrorEvent that EventBus delivers while the
 * screen is resumed. Success thanks the user and closes the screen; an error leaves the text for
 * another try.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.DeviceInfo;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;

public class FeedbackActivity extends BaseActivity {

    @InjectView(R.id.content_tv)
    EditText mContentEdt;

    /**
     * The token is read once in initData and sent with every submission.
     */
    private String mToken;

    /**
     * Holds the id of the latest createFeedback call and stays zero until the first submit. Each
     * new submit overwrites it, so only events for the newest request dismiss the dialog.
     */
    private long mFeedbackRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("意见反馈");
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
    }

    @OnClick(R.id.submit_btn)
    public void submit() {
        // Because the text is trimmed, input made only of whitespace counts as empty and gets the
        // prompt instead of a request.
        String content = mContentEdt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("说点什么吧");
            return;
        }
        // The named event is recorded only for non-empty submissions, before the request is sent.
        onEvent("uu_mine_setup_feedback_delivery");
        // The progress dialog stays up until a SuccessEvent or ErrorEvent with the matching
        // request id arrives.
        showDialog("正在提交...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("content", content);
        // The device type goes out as the string form of the constant, and deviceInfo is the JSON
        // text produced by DeviceInfo.toJson.
        params.put("deviceType", String.valueOf(DeviceInfo.DEVICE_ANDROID));
        params.put("deviceInfo", new DeviceInfo(this).toJson());
        mFeedbackRequestId = ServiceHelper.getInstance(this).createFeedback(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so this screen does not receive
        // events posted while it is paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        // The base handler runs for every event. The id check then stops replies to other requests
        // from closing this screen.
        super.onEventMainThread(event);
        if (event.getRequestId() == mFeedbackRequestId) {
            dismissDialog();
            showToast("感谢你的反馈");
            finish();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // Only the dialog is dismissed. The screen stays open, and tapping submit again sends a
        // new request with a new id.
        if (event.getRequestId() == mFeedbackRequestId) {
            dismissDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes the screen without sending anything, even if text has been
                // typed.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}
