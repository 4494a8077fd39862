/*
 * Screen where a user enters an email to request an invitation code. The Apply button is enabled
 * only while the email field has text; tapping it validates the address, shows a loading dialog
 * and sends the application, and a second button moves on to JoinInvitationCodeActivity.
 * BaseActivity's onCreate inflates the layout from getContentView, binds the views, then calls
 * initView and initData.
 * Between onResume and onPause the activity is registered on the EventBus, and its
 * onEventMainThread overrides close the dialog when an event carries the stored request id. Back
 * and the action-bar Up arrow both return to the splash screen with "join" as the origin.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.ClearEditText;
import me.obnolio.uuchat.util.CheckUtil;

public class ApplyForInvitationCodeActivity extends BaseActivity {
    @InjectView(R.id.mail_edt)
    ClearEditText mMailEdt;
    @InjectView(R.id.apply_btn)
    Button mApplyBtn;

    /**
     * Id of the pending request; both event handlers compare against it before dismissing the
     * dialog.
     */
    private long mApplyForAskCodeRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_apply_for_invitation_code;
    }

    @Override
    protected void initView() {
        // Shows the Up arrow, hides the app icon and logo, and shows a fixed title instead of the
        // activity label.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("申请暗号");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is routed through onBackPressed, so it leads to the splash screen rather than
                // to a parent activity.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {

    }

    /**
     * Runs on every edit through the text watcher and checks only for emptiness; full email
     * validation waits for the tap. For example, typing "a" already enables the button.
     */
    @OnTextChanged(R.id.mail_edt)
    public void onTextChanged() {
        if (mMailEdt.getText().length() > 0) {
            mApplyBtn.setEnabled(true);
            mApplyBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mApplyBtn.setEnabled(false);
            mApplyBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        // The activity is registered only while it is visible, so events that arrive while it is
        // paused are not delivered to this screen.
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
        // The base handler logs the event, and for errors also shows a toast, before this id
        // check. Every event therefore reaches the log even when it belongs to another request.
        if (event.getRequestId() == mApplyForAskCodeRequestId) {
            dismissDialog();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mApplyForAskCodeRequestId) {
            dismissDialog();
        }
    }

    @OnClick(R.id.verify_invitation_code_btn)
    public void verifyInvitationCode() {
        launchVerifyInvitationCodeActivity();
    }

    /**
     * finish removes this screen, so Back from the next screen does not return here.
     */
    private void launchVerifyInvitationCodeActivity() {
        Intent intent = new Intent(this, JoinInvitationCodeActivity.class);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.apply_btn)
    public void applyInvitationCode() {
        String mail = mMailEdt.getText().toString();
        // On a failed check only a toast is shown and nothing else happens.
        if (!CheckUtil.checkEmail(this, mail)) {
            showToast("邮箱输入有误，请重新输入");
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("email", mail);

            showDialog("正在申请暗号...");
            mApplyForAskCodeRequestId = ServiceHelper.getInstance(this).applyForAskCode(params);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour entirely, since super is not called: the splash
        // screen is started with the tag "join" and this activity finishes.
        launchSplashActivity("join");
    }
}
