package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Button;

import butterknife.InjectView;
import butterknife.OnClick;
import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Account;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.ClearEditText;
import me.obnolio.uuchat.util.ActivityUtil;
import me.obnolio.uuchat.util.CheckUtil;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.MD5Util;

/**
 * Logs in with phone and password through ServiceHelper.login; LoginProcessor keeps the token and
 * uid as AccountUtil reads them, and this screen keeps the account in the user's database, as the
 * join screens do, then opens the main screen.
 */
public class LoginActivity extends BaseActivity {

    @InjectView(R.id.phone_edt)
    ClearEditText mPhoneEdt;

    @InjectView(R.id.pass_edt)
    ClearEditText mPwdEdt;

    @InjectView(R.id.login_btn)
    Button mLoginBtn;

    private long mLoginRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle("登录");
    }

    @Override
    protected void initData() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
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

    @OnClick(R.id.login_btn)
    public void login() {
        String phone = mPhoneEdt.getText().toString().trim();
        String password = mPwdEdt.getText().toString();
        if (!CheckUtil.checkPhone(this, phone)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (!CheckUtil.checkPassword(this, password)) {
            showToast("密码至少6位，由数字或字母组成");
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phone", phone);
        params.put("password", MD5Util.toMd5_16(password));
        showDialog("登录中...");
        mLoginRequestId = ServiceHelper.getInstance(this).login(params);
    }

    @OnClick(R.id.forget_pwd_tv)
    public void forgetPassword() {
        Intent intent = new Intent(this, PasswordModifyingActivity.class);
        intent.putExtra("phone", mPhoneEdt.getText().toString().trim());
        startActivity(intent);
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mLoginRequestId) {
            dismissDialog();
            Account account = (Account) event.getObj();
            if (account == null) {
                showToast("登录失败");
                return;
            }
            ActivityUtil.finishAll();
            DBUtil.reset(this);
            DBUtil.saveAccount(account);
            launchMainActivity();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mLoginRequestId) {
            dismissDialog();
        }
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }
}
