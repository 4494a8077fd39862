/*
 * Entry screen with three choices: verify an invitation code, apply for one, or log in. Each
 * choice is a click handler bound by its view injector. Back is redirected to the splash screen.
 */
package me.obnolio.uuchat.ui;

import android.content.Intent;

import butterknife.OnClick;

import me.obnolio.uuchat.R;

public class InvitationCodeActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_invitation_code;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @OnClick(R.id.verify_invitation_code_btn)
    public void verifyInvitationCode() {
        launchVerifyInvitationCodeActivity();
    }

    @OnClick(R.id.apply_for_invitation_code_btn)
    public void applyForInvitationCode() {
        launchApplyForInvitationCodeActivity();
    }

    @OnClick(R.id.login_txt)
    public void login() {
        launchLoginActivity();
    }

    /**
     * Finishes this screen after launching, so back from the verify screen does not return here.
     */
    private void launchVerifyInvitationCodeActivity() {
        Intent intent = new Intent(this, VerifyInvitationCodeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same pattern as verification: launch, then finish.
     */
    private void launchApplyForInvitationCodeActivity() {
        Intent intent = new Intent(this, ApplyForInvitationCodeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 返回当前页面的子类型。
     */
    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Replaces the default back behaviour. super is not called, so the splash screen is launched
     * with "join" instead.
     */
    @Override
    public void onBackPressed() {
        launchSplashActivity("join");
    }
}
