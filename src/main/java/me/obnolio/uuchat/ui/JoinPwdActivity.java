/*
 * Final sign-up step. It takes a password and submits it through ServiceHelper.join together with
 * the phone, codes, nickname, sex and avatar path from the launching extras. The reply comes over
 * EventBus, matched by mJoinRequestId, while the activity is between onResume and onPause. On
 * success every activity is finished, local data is reset and the returned Account is saved. The
 * user then goes to the redirect URL if one was given, or else to the recommended spaces screen.
 * Back returns the typed password to the previous step.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import de.greenrobot.event.EventBus;

import java.io.File;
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

public class JoinPwdActivity extends BaseActivity {

    private String mPhone;

    private String mPassword;

    @InjectView(R.id.pass_edt)
    ClearEditText mPwdEdt;

    @InjectView(R.id.submit_btn)
    Button mSubmitBtn;

    private Intent mIntent;

    private Bundle mBundle;

    /**
     * MD5Util.toMd5_16 of the phone, computed in initData and sent as the username. It stays null
     * if no phone arrived.
     */
    private String mUsername;

    private String mCode;

    private String mNickname;

    private int mSex;

    private String mImagePath;

    private long mJoinRequestId;

    private String mAskCode;

    /**
     * Optional. When set, a successful join opens it through ActionFilterActivity instead of the
     * recommended spaces screen.
     */
    private String mRedirectUrl;

    @Override
    protected int getContentView() {
        return R.layout.activity_join_pwd;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("密码");
        findViewById(R.id.have_acount_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinPwdActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @OnClick(R.id.agreement_bt)
    public void getmInvitationCode() {
        launchWebActivity("http://service.example/static/protocol.html", "用户协议");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        mBundle = mIntent.getExtras();
        if (mBundle != null) {
            mPhone = mBundle.getString("phone");
            mCode = mBundle.getString("code");
            mPassword = mBundle.getString("password");
            mRedirectUrl = mBundle.getString("redirectUrl");
            mAskCode = mBundle.getString("askCode");
            // getInt yields 0 when "sex" is absent.
            mSex = mBundle.getInt("sex");
            mImagePath = mBundle.getString("imagePath");
            mNickname = mBundle.getString("nickname");

            if (!TextUtils.isEmpty(mPhone)) {
                mUsername = MD5Util.toMd5_16(mPhone);
            }
            if (!TextUtils.isEmpty(mPassword)) {
                // Restores a password handed back from an earlier visit. Setting it fires the text
                // watcher, which enables the button.
                mPwdEdt.setText(mPassword);
            }
        }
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
        if(event.getRequestId()==mJoinRequestId){
            dismissDialog();
            onEvent("uu_joined");
            // Other activities are finished and local data reset before the new account is saved
            // and the next screen starts.
            ActivityUtil.finishAll();
            DBUtil.reset(this);
            Account account= (Account) event.getObj();
            DBUtil.saveAccount(account);

            if(!TextUtils.isEmpty(mRedirectUrl)){
                Intent intent = new Intent(this, ActionFilterActivity.class);
                // Sent as a VIEW intent with the URL as its data, so ActionFilterActivity receives
                // it like an opened link.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(mRedirectUrl));
                startActivity(intent);
            }else{
                launchRecommendedSpacesActivity();
            }

        }
    }

    private void launchRecommendedSpacesActivity() {
        Intent intent = new Intent(this, RecommendedSpacesActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if(event.getRequestId()==mJoinRequestId){
            dismissDialog();
        }
    }

    @OnTextChanged(R.id.pass_edt)
    public void onTextChanged() {
        if (mPwdEdt.getText().length() > 0) {
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @OnClick(R.id.submit_btn)
    public void submitBt() {
        mPassword = mPwdEdt.getText().toString();
        boolean isValid = CheckUtil.checkPassword(this, mPassword);
        if (!isValid) {
            // A rejected password only shows a toast: no request is sent and no dialog is opened.
            showToast("新密码至少6位，由数字或字母组成");
        } else {
            jionUser();
        }
    }

    private void jionUser() {
        HashMap<String,Object> params=new HashMap<String, Object>();
        params.put("phone",mPhone);
        params.put("username",mUsername);
        // The password is hashed the same way as the username, so only its MD5 form goes into
        // params.
        params.put("password", MD5Util.toMd5_16(mPassword));
        params.put("code", mCode);
        params.put("askCode",mAskCode);
        params.put("sex",mSex);
        params.put("nickname",mNickname);
        // The avatar is attached as a File only when the path is set and the file exists;
        // otherwise the join is sent without one.
        if(mImagePath!=null){
            File file=new File(mImagePath);
            if(file.exists()){
                params.put("avatar",file);
            }
        }
        showDialog("提交注册信息...");
        ServiceHelper serviceHelper=ServiceHelper.getInstance(this);
        // Kept so the event handlers can match this request's reply.
        mJoinRequestId=serviceHelper.join(params);
    }

    public void applyInvitationCode() {
        launchApplyForInvitationCodeActivity();
    }

    private void launchApplyForInvitationCodeActivity() {
        mIntent = new Intent(this, ApplyForInvitationCodeActivity.class);
        startActivity(mIntent);
        finish();
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public void onBackPressed() {
        Intent intent=getIntent();
        // Writes the typed text into mBundle and returns it with RESULT_OK, so the previous step's
        // onActivityResult merge can carry it forward.
        mBundle.putString("password",mPwdEdt.getText().toString());
        intent.putExtras(mBundle);
        setResult(RESULT_OK,intent);
        finish();
    }
}
