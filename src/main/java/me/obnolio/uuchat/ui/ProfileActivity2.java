/*
 * Shows one user's profile, filled from a Card passed in the launching Intent under the key
 * "card". initView sizes the square avatar and the photo strip and creates mPhotoAdapter. initData
 * then fills the text views, status photos and tag chips from the card and asks ServiceHelper for
 * that user's data. initData relies on mPhotoAdapter, so it must run after initView. Clicks on the
 * badge, the status row and the like button lead to CertActivity, PersonalYoYoActivity or back to
 * the caller.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Card;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.adapter.ProfilePhotoAdapter;
import me.obnolio.uuchat.ui.widget.FlowGroupLayout;
import me.obnolio.uuchat.ui.widget.HorizontalListView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DensityUtil;

public class ProfileActivity2 extends BaseActivity {

    /**
     * The annotated view fields are assigned by ProfileActivity2$$ViewInjector.inject and are null
     * before that call and after reset.
     */
    @InjectView(R.id.avatar_iv)
    ImageView mAvatarIv;
    @InjectView(R.id.cert_iv)
    ImageView mCertIv;
    @InjectView(R.id.name_tv)
    TextView mNameIv;
    @InjectView(R.id.age_tv)
    TextView mAgeTv;
    @InjectView(R.id.school_tv)
    TextView mSchoolTv;
    @InjectView(R.id.distance_tv)
    TextView mDistanceTv;
    @InjectView(R.id.status_lv)
    HorizontalListView mStatusLv;
    @InjectView(R.id.constellation_tv)
    TextView mConstellationTv;
    @InjectView(R.id.birthday_tv)
    TextView mBirthdayTv;
    @InjectView(R.id.city_tv)
    TextView mCityTv;
    @InjectView(R.id.sign_tv)
    TextView mSignTv;
    @InjectView(R.id.status_layout)
    LinearLayout mStatusLayout;
    @InjectView(R.id.tags_layout)
    LinearLayout mTagsLayout;

    @InjectView(R.id.flow_view)
    FlowGroupLayout mFlowView;

    /**
     * Read from AccountUtil in initData and sent with every getUserInfo request; null until
     * initData runs.
     */
    private String mToken;
    private ProfilePhotoAdapter mPhotoAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_profile2;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("个人详情");

        // Width and height are both set to the screen width so the avatar is a square the width of
        // the display, e.g. 1080 by 1080 pixels on a 1080-pixel-wide screen.
        int w = DensityUtil.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = mAvatarIv.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = w;
        mAvatarIv.setLayoutParams(layoutParams);

        initListView();
    }

    /**
     * Sets the status strip height to a quarter of the screen width, so a 1080-pixel-wide screen
     * gives a 270-pixel row, and attaches the adapter that initData later fills.
     */
    private void initListView() {
        int screenWidth = DensityUtil.getScreenWidth(this);
        int height = screenWidth / 4;
        ViewGroup.LayoutParams layoutParams = mStatusLv.getLayoutParams();
        layoutParams.height = height;
        mStatusLv.setLayoutParams(layoutParams);

        mPhotoAdapter = new ProfilePhotoAdapter(this);
        mStatusLv.setAdapter(mPhotoAdapter);
    }

    /**
     * Sends the session token and the user id to ServiceHelper. Nothing in this class reads the
     * reply.
     */
    public void getUserInfo(String userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("uid", userId);
        ServiceHelper.getInstance(this).getUser(params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow behaves like the back button, and the item is still passed to the
            // superclass.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public File getFileStreamPath(String name) {
        return super.getFileStreamPath(name);
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Passes the user id under the extra key "userId", the same key the CertActivity intent uses.
     */
    private void launchPersonalYoYoActivity(String uid) {
        Intent intent = new Intent(this, PersonalYoYoActivity.class);
        intent.putExtra("userId", uid);
        startActivity(intent);
    }


    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        // If the extra is missing, every view keeps its layout defaults and no request is sent.
        Card card = (Card) getIntent().getSerializableExtra("card");
        if (card != null) {
            Glide.with(this).load(card.getAvatar()).diskCacheStrategy(DiskCacheStrategy.ALL).into(mAvatarIv);
            mCertIv.setVisibility(card.isVerified() ? View.VISIBLE : View.GONE);
            mNameIv.setText(card.getNickname());
            mAgeTv.setText(card.getAge());
            mSchoolTv.setText(card.getCollage());
            // The distance gets a "km" suffix, so a distance of 3 shows as "3km".
            mDistanceTv.setText(card.getDistance() + "km");
            mConstellationTv.setText(card.getConstellation());
            mBirthdayTv.setText(DateUtil.formatTime(card.getBirthday(), "yyyy-MM-dd"));
            mCityTv.setText(card.getCity());
            mSignTv.setText(card.getDesc());


            // The anonymous listeners capture card, so each click uses the uid of the card shown
            // when initData ran.
            mCertIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProfileActivity2.this, CertActivity.class);
                    intent.putExtra("userId", card.getUid());
                    startActivity(intent);
                }
            });

            mStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchPersonalYoYoActivity(card.getUid());
                }
            });

            List<String> statusList = card.getStatusList();
            // A null status list leaves the adapter as it was instead of clearing it.
            if (statusList != null) {
                mPhotoAdapter.replaceAll(statusList);
            }

            List<Tag> tags = card.getTagList();
            if (tags != null && !tags.isEmpty()) {
                Resources res = getResources();
                for (Tag tag : tags) {
                    // The tag view is inflated with mFlowView as parent so it gets matching layout
                    // params, but it is not attached until addView below.
                    TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.user_tags_view, mFlowView, false);
                    tagView.setText(tag.getName());
                    int color;
                    int resId;
                    // Tags the viewer shares are shown in green text on a green background, and
                    // all others in grey.
                    if (tag.isTheSameWithMe()) {
                        color = res.getColor(R.color.color5_green_normal);
                        resId = R.drawable.tags_view_bg_green;
                    } else {
                        color = res.getColor(R.color.color10_grey_normal);
                        resId = R.drawable.tags_view_bg_gray;
                    }
                    tagView.setTextColor(color);
                    tagView.setBackgroundResource(resId);
                    mFlowView.addView(tagView);
                }
                mTagsLayout.setVisibility(View.VISIBLE);
            } else {
                // A null or empty tag list hides the whole tags section.
                mTagsLayout.setVisibility(View.GONE);
            }
        }

        // The request is sent only after the views are filled from the card, and only when a card
        // is present.
        if (card != null) {
            getUserInfo(card.getUid());
        }

    }

    /**
     * The like button reports RESULT_OK to the activity that started this one and closes the
     * profile.
     */
    @OnClick(R.id.like_layout)
    public void likeClick() {
        setResult(RESULT_OK);
        finish();
    }
}
