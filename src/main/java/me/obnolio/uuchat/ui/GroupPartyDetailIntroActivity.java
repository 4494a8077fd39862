/*
 * Shows a read-only summary of one group party, looked up by the "groupPartyId" intent extra.
 * initData reads the id and calls resetPartyBox, which fills the topic, image, location, start
 * time, status, joined marker and note from the stored record. The view fields it writes are set
 * by the companion ViewInjector. If the lookup returns null, every view keeps its layout content.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.GroupParty;
import me.obnolio.uuchat.util.DateUtil;

/**
 * 功能：群活动介绍
 */
public class GroupPartyDetailIntroActivity extends BaseActivity {

    @InjectView(R.id.topic_tv) TextView mTopicTv;
    @InjectView(R.id.image_iv) ImageView mImageIv;
    @InjectView(R.id.location_tv) TextView mLocationTv;
    @InjectView(R.id.time_tv) TextView mTimeTv;
    @InjectView(R.id.state_tv) TextView mStateTv;
    @InjectView(R.id.joined_tv) TextView mJoinedTv;
    @InjectView(R.id.intro_tv) TextView mIntroTv;

    /**
     * Comes from the launching intent; it is null when the extra is absent and is passed unchanged
     * to the lookup.
     */
    private String mGroupPartyId;
    private GroupParty mGroupParty;

    @Override
    protected int getContentView() {
        return R.layout.activity_group_party_detail_intro;
    }

    @Override
    protected void initView() {
        initActionBar();
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("活动介绍");
    }

    @Override
    protected void initData() {
        mGroupPartyId = getIntent().getStringExtra("groupPartyId");
        resetPartyBox();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        // Home closes the screen, but the event still goes on to the superclass, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    /**
     * Reloads the record on every call instead of reusing mGroupParty, so calling it again shows
     * the latest stored values.
     */
    private void resetPartyBox() {
        mGroupParty = GroupParty.getGroupParty(mGroupPartyId);
        if (mGroupParty != null) {
            mTopicTv.setText(mGroupParty.getTitle());
            Glide.with(GroupPartyDetailIntroActivity.this).load(mGroupParty.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageIv);

            String place = mGroupParty.getLocation();
            mLocationTv.setText(place);
            // A null or empty location hides the row, so no blank line appears.
            mLocationTv.setVisibility(TextUtils.isEmpty(place) ? View.GONE : View.VISIBLE);

            mTimeTv.setText(DateUtil.formatTime(mGroupParty.getStartTime()));

            int state = mGroupParty.getState();
            // Read once, so every comparison below uses the same instant.
            long now = System.currentTimeMillis();
            // state 1: party is active (not deleted)
            if (state == 1) {
                // Both bounds are inclusive: with start 1000 and end 2000, now 1000 or 2000 gives
                // 进行中, and 2001 gives 已结束.
                if (now < mGroupParty.getStartTime()) {
                    mStateTv.setText("未开始");
                    mStateTv.setEnabled(true);
                } else if (now >= mGroupParty.getStartTime() && now <= mGroupParty.getEndTime()) {
                    mStateTv.setText("进行中");
                    mStateTv.setEnabled(true);
                } else {
                    mStateTv.setText("已结束");
                    mStateTv.setEnabled(false);
                }
            } else {
                // Any state other than 1, for example 0 or 2, shows 已删除 and disables the label, as
                // an ended party does.
                mStateTv.setText("已删除");
                mStateTv.setEnabled(false);
            }

            // The joined marker needs both participation and state 1, so a deleted party the user
            // joined still hides it.
            if (mGroupParty.isParticipated()) {
                if (state == 1) {
                    mJoinedTv.setVisibility(View.VISIBLE);
                } else {
                    mJoinedTv.setVisibility(View.GONE);
                }
            } else {
                mJoinedTv.setVisibility(View.GONE);
            }

            mIntroTv.setText(mGroupParty.getNote());
        }
    }
}
