/*
 * Drives the SMS verification step of sign-up. It shows the phone number passed in as "phone",
 * requests a code at once and again on each timer tap, and checks the code the user types. Each
 * request gets an id from ServiceHelper, and SuccessEvent and ErrorEvent results from EventBus are
 * matched against mGetCodeRequestId or mCheckCodeRequestId. Those results move the TimerView
 * between Idle, Waiting and Timing or, once a code is verified, open JoinNicknameActivity with
 * "code" added to the bundle. Data returned from later steps is merged into mBundle and handed
 * back to the caller on back press.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.TimerView;
import me.obnolio.uuchat.util.CheckUtil;

public class JoinSmsCodeActivity extends BaseActivity {

    @InjectView(R.id.label_phone_num)
    TextView mPhoneTv;
    @InjectView(R.id.sms_have_send)
    TextView mHaveSendTv;
    @InjectView(R.id.code_edt)
    EditText mCodeEdt;
    @InjectView(R.id.timer_view)
    TimerView mTimerView;
    @InjectView(R.id.next_btn)
    Button mNextBtn;

    private Intent mIntent;
    private Bundle mBundle;

    private String mPhoneNum;
    private String mCode;

    @Override
    protected int getContentView() {
        return R.layout.activity_join_code;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("短信验证");
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        mBundle = mIntent.getExtras();
        if (mBundle != null) {
            // The number is read only when extras exist; otherwise mPhoneNum stays null and the
            // label keeps its layout text.
            mPhoneNum = mIntent.getStringExtra("phone");
            mPhoneTv.setText("您的手机号：" + mPhoneNum);
        }
        findViewById(R.id.have_acount_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinSmsCodeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // The timer is made clickable only while idle; getCode below moves it to Waiting straight
        // away.
        if (mTimerView.getState() == TimerView.State.Idle) {
            mTimerView.setEnabled(true);
        }
        // The first code is requested as soon as the screen is set up, without a tap.
        getCode();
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

    @OnTextChanged(R.id.code_edt)
    public void onTextChanged() {
        // Any non-empty input enables next; the format check happens only when next is tapped.
        if (mCodeEdt.getText().length() > 0) {
            mNextBtn.setEnabled(true);
            mNextBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mNextBtn.setEnabled(false);
            mNextBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @OnClick(R.id.timer_view)
    public void getCode() {
        showDialog("获取短信验证码...");
        // Waiting is shown while the request is pending; success switches to Timing and failure
        // back to Idle.
        mTimerView.setState(TimerView.State.Waiting);
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", mPhoneNum);
        params.put("type", 1);
        // The returned id is what the event handlers compare results against.
        mGetCodeRequestId = ServiceHelper.getInstance(this).getSmsCode(params);
    }

    @OnClick(R.id.next_btn)
    public void next() {
        mCode = mCodeEdt.getText().toString();
        // An invalid code is rejected here with a toast, and no request is sent.
        if (!CheckUtil.checkCode(this, mCode)){
            showToast("验证码输入不正确哟~请重新输入");
            return;
        }
        checkSmsCode();
    }

    private void checkSmsCode(){
        showDialog("正在校验验证码...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", mPhoneNum);
        params.put("smscode", mCode);
        // The result arrives through onEventMainThread, which opens the nickname step on success.
        mCheckCodeRequestId = ServiceHelper.getInstance(this).checkSmsCode(params);
    }

    private void launchJoinNicknameActivity() {
        mIntent = new Intent(JoinSmsCodeActivity.this, JoinNicknameActivity.class);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        // The typed code is added to the carried bundle; the bundle is created first if the screen
        // had no extras.
        mBundle.putString("code", mCode);
        mIntent.putExtras(mBundle);
        startActivityForResult(mIntent, 0);
    }

    /**
     * Ids of the latest request of each kind; a new request overwrites the id, so only its result
     * is acted on.
     */
    private long mGetCodeRequestId;
    private long mCheckCodeRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is tied to create and destroy, so results reach this screen even while it
        // is in the background; the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        // Events whose id matches neither request get only the base class handling.
        if (event.getRequestId() == mGetCodeRequestId) {
            dismissDialog();
            showToast(getString(R.string.sms_have_send));
            mHaveSendTv.setVisibility(View.VISIBLE);
            mTimerView.setState(TimerView.State.Timing);
        }else if (event.getRequestId() == mCheckCodeRequestId){
            dismissDialog();
            launchJoinNicknameActivity();
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mGetCodeRequestId){
            // After a failed send the sent label is hidden and the timer returns to Idle, so the
            // user can tap for another code.
            mHaveSendTv.setVisibility(View.INVISIBLE);
            mTimerView.setState(TimerView.State.Idle);
            dismissDialog();
        }else if (event.getRequestId() == mCheckCodeRequestId){
            // A failed check only closes the progress dialog; the user can edit the code and tap
            // next again.
            dismissDialog();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns mBundle, including anything merged from later steps, to the caller as an OK
        // result.
        Intent intent = getIntent();
        intent.putExtras(mBundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps the fields returned by JoinNicknameActivity and the steps after it in mBundle,
        // which launchJoinNicknameActivity made sure exists.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                mBundle.putString("nickname", bundle.getString("nickname"));
                mBundle.putString("date", bundle.getString("date"));
                mBundle.putString("password",bundle.getString("password"));
                mBundle.putString("imagePath", bundle.getString("imagePath"));
                mBundle.putInt("sex",bundle.getInt("sex"));
                mBundle.putString("password",bundle.getString("password"));
            }
        }
    }
}
