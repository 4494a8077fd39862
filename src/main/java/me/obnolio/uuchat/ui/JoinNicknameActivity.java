/*
 * Nickname step of sign-up: it collects a nickname and passes it on to JoinSexActivity, carrying a
 * Bundle of sign-up values both ways. initData restores the nickname from the launching extras.
 * The submit button is enabled only while the field holds text. Results from JoinSexActivity are
 * merged into mBundle, and back returns the current nickname to the caller as RESULT_OK, so typed
 * text is not lost.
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

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.ClearEditText;

public class JoinNicknameActivity extends BaseActivity {

    @InjectView(R.id.nickname_edt)
    ClearEditText mNicknameEdt;

    @InjectView(R.id.submit_btn)
    Button mSubmitBtn;

    private Intent mIntent;

    private String mNickname;

    /**
     * Shared store of sign-up values. It is filled from the launching intent, sent on to the next
     * step, updated by that step's result and returned on back.
     */
    private Bundle mBundle;

    @Override
    protected int getContentView() {
        return R.layout.activity_join_nickname;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("昵称");
        // Finishing after starting LoginActivity keeps this screen out of the back stack behind
        // the login.
        findViewById(R.id.have_acount_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinNicknameActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow behaves like the back key, so it also hands the nickname back as a
                // result.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        mIntent=new Intent();
        mNickname = mNicknameEdt.getText().toString();
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putString("nickname",mNickname);
        mIntent.putExtras(mBundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        mBundle = mIntent.getExtras();
        if (mBundle != null) {
            mNickname = mBundle.getString("nickname");
            mNicknameEdt.setText(mNickname);
        }
    }

    @OnTextChanged(R.id.nickname_edt)
    public void onTextChanged() {
        // Any single character enables the button, because nothing is trimmed: a lone space has
        // length 1 and counts.
        if (mNicknameEdt.getText().length() > 0) {
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @OnClick(R.id.submit_btn)
    public void verifyInvitationCode() {
        mNickname = mNicknameEdt.getText().toString();
        // The raw nickname is sent on to JoinSexActivity without any check.
        launchJoinSexActivity(mNickname);
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    private void launchJoinSexActivity(String nickname) {
        mIntent = new Intent(this, JoinSexActivity.class);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mIntent.putExtras(mBundle);
        // This is added after putExtras, so it overrides any older "nickname" copied from mBundle.
        mIntent.putExtra("nickname", nickname);
        // Request code 0 is not checked in onActivityResult, so any RESULT_OK reply gets merged.
        startActivityForResult(mIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                // Copies five keys from the reply so that values entered in later steps survive a
                // return here and travel on at the next submit. Absent keys become null, and a
                // missing "sex" becomes 0.
                mBundle.putString("nickname",bundle.getString("nickname"));
                mBundle.putString("date",bundle.getString("date"));
                mBundle.putString("imagePath",bundle.getString("imagePath"));
                mBundle.putString("askCode",bundle.getString("askCode"));
                mBundle.putInt("sex", bundle.getInt("sex"));
            }
        }
    }

}
