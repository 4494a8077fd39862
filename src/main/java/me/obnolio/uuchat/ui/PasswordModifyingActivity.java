/*
 * initView fixes the mode once and shows or hides the fields for it. getCode and submit validate
 * input, send a request through ServiceHelper and keep the returned request id. EventBus delivers
 * SuccessEvent and ErrorEvent on the main thread, and each handler acts only on events whose id
 * matches one of those ids. The screen is registered only between onResume and onPause, so events
 * posted while it is paused are not delivered here.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.InjectView;
import butterknife.OnClick;
import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.SmsCode;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CheckUtil;
import me.obnolio.uuchat.util.MD5Util;

/**
 * Changes the password of the logged-in account (old and new password, from the settings), or,
 * with no account (from the login screen), resets it with a code sent by sms to the phone.
 */
public class PasswordModifyingActivity extends BaseActivity {

    @InjectView(R.id.phone_edt)
    EditText mPhoneEdt;

    @InjectView(R.id.code_edt)
    EditText mCodeEdt;

    @InjectView(R.id.get_code_btn)
    Button mGetCodeBtn;

    @InjectView(R.id.old_pwd_edt)
    EditText mOldPwdEdt;

    @InjectView(R.id.new_pwd_edt)
    EditText mNewPwdEdt;

    /**
     * True when no token is stored; set once in initView and read by submit and the success
     * handler.
     */
    private boolean mReset;
    /**
     * Request ids from ServiceHelper. A newer request overwrites the id, so only its result is
     * acted on.
     */
    private long mCodeRequestId;
    private long mSubmitRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_password_modifying;
    }

    @Override
    protected void initView() {
        // TextUtils.isEmpty covers both a null and an empty token, so either one selects reset
        // mode.
        mReset = TextUtils.isEmpty(AccountUtil.getToken(this));
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setTitle(mReset ? "重置密码" : "修改密码");
        // Phone, code and get-code button show only in reset mode; the old-password field shows
        // only otherwise.
        int resetViews = mReset ? View.VISIBLE : View.GONE;
        mPhoneEdt.setVisibility(resetViews);
        mCodeEdt.setVisibility(resetViews);
        mGetCodeBtn.setVisibility(resetViews);
        mOldPwdEdt.setVisibility(mReset ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The extra is optional; without it the phone field stays empty.
        String phone = getIntent().getStringExtra("phone");
        if (phone != null) {
            mPhoneEdt.setText(phone);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen but still passes the item on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so the bus never holds a paused screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.get_code_btn)
    public void getCode() {
        // An invalid phone only shows a toast and sends no request.
        String phone = mPhoneEdt.getText().toString().trim();
        if (!CheckUtil.checkPhone(this, phone)) {
            showToast("手机号输入不正确哟~");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("type", SmsCode.TYPE_RESET);
        mCodeRequestId = ServiceHelper.getInstance(this).getSmsCode(params);
    }

    @OnClick(R.id.submit_btn)
    public void submit() {
        // The new password is not trimmed, unlike the phone and the code.
        String newPassword = mNewPwdEdt.getText().toString();
        if (!CheckUtil.checkPassword(this, newPassword)) {
            showToast("新密码至少6位，由数字或字母组成");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only the MD5Util.toMd5_16 hash is sent; the old password is hashed the same way, so both
        // values match in form.
        params.put("newPassword", MD5Util.toMd5_16(newPassword));
        ServiceHelper serviceHelper = ServiceHelper.getInstance(this);
        // The new password is checked before the code, so with both invalid the password message
        // shows.
        if (mReset) {
            String code = mCodeEdt.getText().toString().trim();
            if (!CheckUtil.checkCode(this, code)) {
                showToast("验证码输入不正确哟~请重新输入");
                return;
            }
            // The phone is not validated again here; it is sent as typed, trimmed.
            params.put("phone", mPhoneEdt.getText().toString().trim());
            params.put("code", code);
            mSubmitRequestId = serviceHelper.resetPassword(params);
        } else {
            params.put("token", AccountUtil.getToken(this));
            params.put("uid", AccountUtil.getUid(this));
            params.put("oldPassword", MD5Util.toMd5_16(mOldPwdEdt.getText().toString()));
            mSubmitRequestId = serviceHelper.updatePassword(params);
        }
        // The dialog is dismissed only by a success or error event carrying mSubmitRequestId.
        showDialog("提交中...");
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // A sent code only shows a toast; the screen stays open for the code to be typed.
        if (event.getRequestId() == mCodeRequestId) {
            showToast("验证码已发送");
        } else if (event.getRequestId() == mSubmitRequestId) {
            dismissDialog();
            showToast(mReset ? "密码已重置，请登录" : "密码已修改");
            finish();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // Errors of the code request get only the base handling; no dialog was shown for it.
        if (event.getRequestId() == mSubmitRequestId) {
            dismissDialog();
        }
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }
}
