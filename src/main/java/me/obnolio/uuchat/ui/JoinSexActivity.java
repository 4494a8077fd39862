/*
 * Lets the user pick one of three sex options during sign-up and stores the choice as an int code
 * in mSex. The caller's extras arrive in mBundle, and initData restores a previous choice from
 * them. The three checkbox handlers keep at most one box ticked and enable submit only while one
 * is ticked. Submit forwards the bundle plus "sex" to JoinAvatarActivity, and fields returned from
 * there are merged back into mBundle. Back navigation hands mBundle, with the current sex, to the
 * caller as an OK result.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import me.obnolio.uuchat.R;

public class JoinSexActivity extends BaseActivity {

    @InjectView(R.id.sex_boy_cb)
    CheckBox mBoyCb;
    @InjectView(R.id.sex_girl_cb)
    CheckBox mGirlCb;
    @InjectView(R.id.sex_m_cb)
    CheckBox mMdCb;
    @InjectView(R.id.submit_btn)
    Button mSubmitBtn;

    /**
     * Starts as the launching intent and is replaced by the outgoing intent in
     * launchJoinAvatarActivity.
     */
    private Intent mIntent;
    private Bundle mBundle;

    /**
     * Selected option: 1 for the boy box, 2 for the girl box, 3 for the mMdCb box, and -1 once the
     * ticked box is cleared.
     */
    private int mSex;

    @Override
    protected int getContentView() {
        return R.layout.activity_join_sex;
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
        // This link abandons sign-up: it opens LoginActivity and finishes this screen without
        // setting a result.
        findViewById(R.id.have_acount_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinSexActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow goes through onBackPressed, so it also returns the current selection to
            // the caller as a result.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // If the screen was started without extras, a fresh bundle is made so the result still
        // carries "sex".
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putInt("sex", mSex);
        mIntent.putExtras(mBundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        // getExtras is null when the launcher supplied no extras; in that case mSex keeps its
        // default 0 and no box is ticked.
        mBundle = mIntent.getExtras();
        if (mBundle != null) {
            // Bundle.getInt returns 0 when "sex" is absent. Ticking a box here fires its
            // checked-change handler, which sets mSex again and enables submit.
            mSex = mBundle.getInt("sex");
            if (mSex == 2) {
                mGirlCb.setChecked(true);
            } else if (mSex == 1) {
                mBoyCb.setChecked(true);
            } else if (mSex == 3) {
                mMdCb.setChecked(true);
            }
        }
    }

    @OnCheckedChanged(R.id.sex_girl_cb)
    public void checkSex() {
        // Unticking the other boxes runs their handlers at once, and each takes its else branch,
        // setting mSex to -1 and disabling submit. The assignments below must therefore come after
        // the unticking so they win. For example, with boy ticked the user ticks girl: checkSexBoy
        // runs first and leaves -1, then this method sets 2.
        if (mGirlCb.isChecked()) {
            if (mBoyCb.isChecked()) {
                mBoyCb.setChecked(false);
            }
            if (mMdCb.isChecked()){
                mMdCb.setChecked(false);
            }
            mSex = 2;
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            // Clearing the only ticked box leaves no choice, so submit stays disabled until a box
            // is ticked again.
            mSex = -1;
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @OnCheckedChanged(R.id.sex_boy_cb)
    public void checkSexBoy() {
        // Same pattern as checkSex, but for code 1; the other boxes must be unticked before mSex
        // is set.
        if (mBoyCb.isChecked()) {
            if (mGirlCb.isChecked()) {
                mGirlCb.setChecked(false);
            }
            if (mMdCb.isChecked()){
                mMdCb.setChecked(false);
            }
            mSex = 1;
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mSex = -1;
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @OnCheckedChanged(R.id.sex_m_cb)
    public void checkSexMd(){
        // Same pattern as checkSex, but for code 3.
        if (mMdCb.isChecked()){
            if (mGirlCb.isChecked()){
                mGirlCb.setChecked(false);
            }
            if (mBoyCb.isChecked()){
                mBoyCb.setChecked(false);
            }
            mSex = 3;
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        }else {
            mSex = -1;
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }
    @OnClick(R.id.submit_btn)
    public void verifyInvitationCode() {
        launchJoinAvatarActivity();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    private void launchJoinAvatarActivity() {
        // putExtra runs after putExtras, so the current mSex overrides any older "sex" copied from
        // the bundle.
        mIntent = new Intent(JoinSexActivity.this, JoinAvatarActivity.class);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mIntent.putExtras(mBundle);
        mIntent.putExtra("sex", mSex);
        startActivityForResult(mIntent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Merges the fields that the later steps returned into mBundle, so a later back press
        // passes them to this screen's caller. launchJoinAvatarActivity created mBundle before
        // that child started.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                mBundle.putString("nickname", bundle.getString("nickname"));
                mBundle.putString("date", bundle.getString("date"));
                mBundle.putString("imagePath", bundle.getString("imagePath"));
                mBundle.putString("askCode", bundle.getString("askCode"));
                mBundle.putInt("sex", bundle.getInt("sex"));
                mBundle.putString("password",bundle.getString("password"));
            }
        }
    }
}
