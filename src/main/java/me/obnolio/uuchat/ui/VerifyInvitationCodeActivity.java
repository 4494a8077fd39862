/*
 * Lets the user enter an invitation code, checks its format locally, sends it to the server, and
 * on success opens the join screen with the returned phone number and the code. The submit button
 * is enabled only while the field has text. Clicking it validates with CheckUtil, shows a progress
 * dialog and starts a request through ServiceHelper, keeping the returned request id. The base
 * class delivers results to onRequestSuccess and onRequestFailure, which act only when the id
 * matches the stored one and close the dialog in both cases. Both the back key and the action
 * bar's up button go to the splash screen.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.widget.ClearEditText;
import me.obnolio.uuchat.util.CheckUtil;

public class VerifyInvitationCodeActivity extends BaseActivity {
    @InjectView(R.id.invitation_code_edt)
    ClearEditText mInvitationCodeEdt;
    @InjectView(R.id.submit_btn)
    Button mSubmitBtn;

    /**
     * Id of the latest verification request, as returned by ServiceHelper; the callbacks compare
     * against it so results of other requests are ignored. It stays 0 until the first submit.
     */
    private long mVerifyInvitationCodeRequestId;
    /**
     * Code as it was when submitted, kept so the same value is passed to JoinPhoneActivity once
     * the response arrives, even if the field has been edited since.
     */
    private String mAskCode;

    @Override
    protected int getContentView() {
        return R.layout.activity_verify_invitation_code;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("验证邀请码");
    }

    /**
     * The up button goes through onBackPressed, so it also ends on the splash screen; the
     * superclass result is still returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {

    }

    /**
     * Keeps the submit button disabled while the field is empty, so a tap on it never submits
     * empty text.
     */
    @OnTextChanged(R.id.invitation_code_edt)
    public void onTextChanged() {
        if (mInvitationCodeEdt.getText().length() > 0) {
            mSubmitBtn.setEnabled(true);
        } else {
            mSubmitBtn.setEnabled(false);
        }
    }

    @OnClick(R.id.submit_btn)
    public void verifyInvitationCode() {
        mAskCode = mInvitationCodeEdt.getText().toString();
        // A bad format only shows a toast; no dialog is opened and no request is sent.
        if (!CheckUtil.checkAskCode(this, mAskCode)) {
            showToast("邀请码输入有误");
        } else {
            HashMap<String, Object> params = new HashMap<>();
            params.put("askCode", mAskCode);
            // The dialog opens before the request starts so that whichever matching callback
            // arrives can close it with dismissDialog.
            showDialog("正在验证邀请码...");
            mVerifyInvitationCodeRequestId = ServiceHelper.getInstance(this).checkAskCode(params);
        }
    }

    @OnClick(R.id.apply_for_invitation_code_btn)
    public void applyInvitationCode() {
        launchApplyForInvitationCodeActivity();
    }

    /**
     * finish() after starting the new screen removes this one from the back stack.
     */
    private void launchApplyForInvitationCodeActivity() {
        Intent intent = new Intent(this, ApplyForInvitationCodeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onRequestSuccess(long requestId, int resultCode, Object response) {
        super.onRequestSuccess(requestId, resultCode, response);
        // The cast below assumes a response for this id is always the phone number the code was
        // issued for, which is passed on.
        if (requestId == mVerifyInvitationCodeRequestId) {
            dismissDialog();
            String phoneNum = (String) response;
            launchJoinActivity(phoneNum);
        }
    }

    private void launchJoinActivity(String phoneNum) {
        Intent intent = new Intent(this, JoinPhoneActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("askCode", mAskCode);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
        super.onRequestFailure(requestId, resultCode, retCode, retMessage);
        // On failure only the dialog is closed and the user stays here to retry; the error itself
        // is shown by the base class's ErrorEvent handler, which calls this one.
        if (requestId == mVerifyInvitationCodeRequestId) {
            dismissDialog();
        }
    }

    /**
     * Replaces the default finish with a return to the splash screen, passing "join".
     */
    @Override
    public void onBackPressed() {
        launchSplashActivity("join");
    }
}
