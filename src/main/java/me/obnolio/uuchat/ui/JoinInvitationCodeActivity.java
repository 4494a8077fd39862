/*
 * Sign-up step for an invited phone number: JoinPhoneActivity comes here when the server says the
 * number needs an invitation code, and ApplyForInvitationCodeActivity leads here too. The typed
 * code is checked for its form (CheckUtil) and then by the server (checkAskCode), whose answer is
 * the phone number the code was issued for. The code stands in for the sms check, so the bundle,
 * with that "phone" and the "askCode", goes on to JoinNicknameActivity. Fields returned by the
 * later steps are merged into the bundle, and Back hands it to the caller as an OK result.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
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

public class JoinInvitationCodeActivity extends BaseActivity {

    @InjectView(R.id.invitation_code_edt)
    ClearEditText mInvitationCodeEdt;

    @InjectView(R.id.submit_btn)
    Button mSubmitBtn;

    private Intent mIntent;

    private Bundle mBundle;

    /**
     * Code as it was submitted, passed on once the server has accepted it.
     */
    private String mAskCode;

    private long mCheckAskCodeRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_join_invitation_code;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("邀请码");
        findViewById(R.id.have_acount_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinInvitationCodeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        mBundle = mIntent.getExtras();
        if (mBundle != null) {
            // A code accepted before going back from a later step is shown again.
            mAskCode = mBundle.getString("askCode");
            if (!TextUtils.isEmpty(mAskCode)) {
                mInvitationCodeEdt.setText(mAskCode);
            }
        }
    }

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

    @OnTextChanged(R.id.invitation_code_edt)
    public void onTextChanged() {
        if (mInvitationCodeEdt.getText().length() > 0) {
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @OnClick(R.id.submit_btn)
    public void verifyInvitationCode() {
        mAskCode = mInvitationCodeEdt.getText().toString();
        // A code of the wrong form only gets a toast; nothing is sent.
        if (!CheckUtil.checkAskCode(this, mAskCode)) {
            showToast("邀请码输入有误");
        } else {
            showDialog("正在验证邀请码...");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("askCode", mAskCode);
            mCheckAskCodeRequestId = ServiceHelper.getInstance(this).checkAskCode(params);
        }
    }

    private void launchJoinNicknameActivity(String phone) {
        mIntent = new Intent(this, JoinNicknameActivity.class);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        // The server's phone number is the one the code belongs to; the join request must carry it.
        if (!TextUtils.isEmpty(phone)) {
            mBundle.putString("phone", phone);
        }
        mBundle.putString("askCode", mAskCode);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, 0);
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

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mCheckAskCodeRequestId) {
            dismissDialog();
            launchJoinNicknameActivity((String) event.getObj());
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // The base class shows the server's message; the user stays here to correct the code.
        if (event.getRequestId() == mCheckAskCodeRequestId) {
            dismissDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                mBundle.putString("nickname", bundle.getString("nickname"));
                mBundle.putString("date", bundle.getString("date"));
                mBundle.putString("imagePath", bundle.getString("imagePath"));
                mBundle.putInt("sex", bundle.getInt("sex"));
                mBundle.putString("password", bundle.getString("password"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        Intent intent = getIntent();
        intent.putExtras(mBundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}
