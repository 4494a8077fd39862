/*
 * Phone step of sign-up. It validates the number and asks the server through ServiceHelper whether
 * an invitation code is needed, then opens either the invitation-code screen or the SMS-code
 * screen. The reply arrives as a SuccessEvent or ErrorEvent on EventBus and is matched by the id
 * held in mCheckAskCodeRequestId. The activity is registered only between onResume and onPause, so
 * a reply posted while it is paused does not reach it. Results from later steps are merged into
 * mBundle and forwarded again.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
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

public class JoinPhoneActivity extends BaseActivity {

    @InjectView(R.id.phone_edt)
    ClearEditText mPhoneEdt;

    @InjectView(R.id.next_btn)
    Button mNextBtn;

    private Intent mIntent;

    private String mPhone;

    /**
     * Created fresh in initData with the incoming "askCode". It then gains the phone and any
     * values returned by later steps.
     */
    private Bundle mBundle;

    /**
     * Id of the pending check. Events carrying any other id belong to other requests and are
     * ignored.
     */
    private long mCheckAskCodeRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_join_phone;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);//setting返回按钮显示
        actionBar.setDisplayShowHomeEnabled(false);// 设置不用默认图标
        actionBar.setDisplayShowTitleEnabled(true);//设置显示标题
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("你的手机号");
    }

    @Override
    protected void initData() {
        // VerifyInvitationCodeActivity passes the invited number and the code it has checked.
        mPhoneEdt.setText(getIntent().getStringExtra("phoneNum"));
        mBundle = new Bundle();
        mBundle.putString("askCode", getIntent().getStringExtra("askCode"));
        // Finishing after starting LoginActivity keeps this screen out of the back stack.
        findViewById(R.id.have_acount_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinPhoneActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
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

    @OnTextChanged(R.id.phone_edt)
    public void onTextChanged() {
        // Only emptiness is tested here; CheckUtil checks the format when next is pressed.
        if (mPhoneEdt.getText().length() > 0) {
            mNextBtn.setEnabled(true);
            mNextBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mNextBtn.setEnabled(false);
            mNextBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @OnClick(R.id.next_btn)
    public void next() {
        mPhone = mPhoneEdt.getText().toString();

        boolean isValid = CheckUtil.checkPhone(this,mPhone);
        if(!isValid){
            showToast("手机号输入不正确哟~");
        }else{
            // The progress dialog stays up until a matching success or error event dismisses it.
            showDialog("正在提交数据...");

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("phone", mPhone);

            ServiceHelper serviceHelper=ServiceHelper.getInstance(this);
            // The returned id is kept so that the event handlers can pick out this request's
            // reply.
            mCheckAskCodeRequestId=serviceHelper.checkNeedAskCode(params);
        }

    }

    private void launchSmsCodeActivity(String phone) {
        mIntent = new Intent(this, JoinSmsCodeActivity.class);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        // The phone is written into mBundle before launch, so it travels together with the sign-up
        // values already collected.
        mBundle.putString("phone", phone);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, 0);
    }

    private void launchVerifyInvitationCodeActivity(String phone) {
        Intent intent = new Intent(this, JoinInvitationCodeActivity.class);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putString("phone", phone);
        intent.putExtras(mBundle);
        startActivityForResult(intent, 0);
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
        if(event.getRequestId()==mCheckAskCodeRequestId){
            dismissDialog();
            // The payload is read as a Boolean: true opens the invitation-code screen, and false
            // goes straight to SMS verification.
            Boolean needAskCode = (Boolean) event.getObj();
            if(needAskCode){
                // 需要邀请码，就转到邀请码页面
                launchVerifyInvitationCodeActivity(mPhone);
            }else{
                // 不需要邀请码，先验证再注册
                launchSmsCodeActivity(mPhone);
            }
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if(event.getRequestId()==mCheckAskCodeRequestId){
            // On error only the dialog closes; the user stays on this screen and can press next
            // again.
            dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Back calls launchSplashActivity with "join" instead of returning to the caller, and no
        // result is set.
        launchSplashActivity("join");
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // This is the same merge as in the nickname step plus "password", so a password
                // from a later step is forwarded on the next launch.
                mBundle.putString("nickname",bundle.getString("nickname"));
                mBundle.putString("date",bundle.getString("date"));
                mBundle.putString("imagePath",bundle.getString("imagePath"));
                mBundle.putString("askCode",bundle.getString("askCode"));
                mBundle.putInt("sex", bundle.getInt("sex"));
                mBundle.putString("password", bundle.getString("password"));
            }
        }
    }

}
