/*
 * Shows friends tagged with one constellation as a grid of tags, and opens a chat with the friend
 * behind a tapped tag. The constellation comes from the launching intent. initView sets up the
 * action bar and gives the grid a staggered fade-and-slide layout animation. initData then reads
 * the stored token and account, binds the adapter, shows the constellation's name and image, and
 * fires the fetch. The fetch's request id is kept so onRequestSuccess can pick out its reply and
 * pass the tags to the adapter.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.ui.adapter.TagAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.StringUtil;

public class FriendTagActivity extends BaseActivity implements
        TagAdapter.OnViewClickListener, Animation.AnimationListener {

    @InjectView(R.id.constellation_layout)
    LinearLayout mConstellationLayout;
    @InjectView(R.id.constellation_txt)
    TextView mConstellationTxt;
    @InjectView(R.id.constellation_image)
    ImageView mConstellationImg;
    @InjectView(R.id.tag_grid)
    GridView mTagGrid;

    private TagAdapter mTagAdapter;
    private SoundPool mSoundPool;

    private String mToken;
    private User mAccount;
    /**
     * Id returned by ServiceHelper for the latest constellation fetch. onRequestSuccess compares
     * against it so that replies to other requests are never cast to a tag response.
     */
    private long mGetConstellationFriendsRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_friend_tag;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("标签");
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_dark_bg));


        // The layout animation is set here, before initData binds the adapter, so it is already in
        // place when the grid first lays out its children.
        LayoutAnimationController lac = getAnimationController();
        mTagGrid.setLayoutAnimation(lac);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() closes the screen, but the call still falls through to super below.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each grid child fades in while sliding down from one own-height above its slot (-1.0 of self
     * on the Y axis, moving to 0), both over 250 ms. Passing false lets each animation keep its
     * own interpolator instead of sharing one.
     */
    private LayoutAnimationController getAnimationController() {
        AnimationSet set = new AnimationSet(false);

        Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(250);
        set.addAnimation(alphaAnimation);

        Animation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translateAnimation.setDuration(250);
        set.addAnimation(translateAnimation);

        set.setAnimationListener(this);

        // The 0.1f delay is a fraction of the 250 ms duration, so each child starts 25 ms after
        // the one before it. With 10 tags the last begins at 225 ms and settles at 475 ms.
        // ORDER_RANDOM shuffles which child takes which slot in that sequence.
        LayoutAnimationController lac = new LayoutAnimationController(set, 0.1f);
        lac.setOrder(LayoutAnimationController.ORDER_RANDOM);

        return lac;
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));

        // Tag taps come back to this activity through onViewClick.
        mTagAdapter = new TagAdapter(this);
        mTagAdapter.setOnViewClickListener(this);
        mTagGrid.setAdapter(mTagAdapter);

        // One constellation string drives the label, the image and the request. A null or
        // unrecognised value still gets the fallback image from switchConstellation.
        String constellation = getIntent().getStringExtra("constellation");
        mConstellationTxt.setText(constellation);
        mConstellationImg.setImageResource(switchConstellation(constellation));
        getConstellationFriends(constellation);
    }

    /**
     * Shows a progress dialog that stays up until onRequestSuccess or onRequestFailure dismisses
     * it. It then sends the token, the user id as a string and the constellation, and stores the
     * returned id for matching the reply.
     */
    public void getConstellationFriends(String constellation) {
        showDialog("正在获取标签...");
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", mToken);
        params.put("userId", mAccount.userId + "");
        params.put("constellation", constellation);
        mGetConstellationFriendsRequestId = ServiceHelper.getInstance(this).getConstellationFriends(params);
    }

    @Override
    protected void onRequestSuccess(long requestId, int resultCode, Object response) {
        super.onRequestSuccess(requestId, resultCode, response);
        // The dialog is dismissed for every successful reply, including ones that don't match the
        // stored id.
        dismissDialog();
        if (requestId == mGetConstellationFriendsRequestId) {
            Tag.TagResponse tagResponse = (Tag.TagResponse) response;
            ArrayList<Tag> tags = tagResponse.body.results;
            // A null or empty result list leaves the adapter untouched, so the grid keeps whatever
            // it already showed.
            if (tags == null || tags.isEmpty()) {
                return;
            }
            mTagAdapter.setList(tags);
        }
    }

    @Override
    protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
        super.onRequestFailure(requestId, resultCode, retCode, retMessage);
        // A failed request only clears the dialog; the grid stays as it was.
        dismissDialog();
    }

    @Override
    public void onViewClick(Tag tag, View view, int position) {
        onEvent("uu_friend_newfriend_constellation_chooselabel");
        // The signed-in user's id and the tapped tag's userId together identify the chat to open.
        String selectionParams = StringUtil.toSelectionParams(mAccount.userId, false, tag.userId, false, null);
        launchChatActivity(selectionParams);
    }

    /**
     * Tags the launch with from=friendTag and finishes this screen, so backing out of the chat
     * does not return to the tag grid.
     */
    public void launchChatActivity(String selectionParams) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("selectionParams", selectionParams);
        intent.putExtra("from", "friendTag");
        startActivity(intent);
        finish();
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * Maps a constellation name to its drawable by exact string match. Anything not matched by the
     * first eleven names, null included, falls to the final else and gets the pisces image.
     */
    private int switchConstellation(String constellation) {
        int resId;
        if ("白羊座".equals(constellation)) {
            resId = R.drawable.constellation_aries;
        } else if ("金牛座".equals(constellation)) {
            resId = R.drawable.constellation_taurus;
        } else if ("双子座".equals(constellation)) {
            resId = R.drawable.constellation_gemini;
        } else if ("巨蟹座".equals(constellation)) {
            resId = R.drawable.constellation_cancer;
        } else if ("狮子座".equals(constellation)) {
            resId = R.drawable.constellation_leo;
        } else if ("处女座".equals(constellation)) {
            resId = R.drawable.constellation_virgo;
        } else if ("天秤座".equals(constellation)) {
            resId = R.drawable.constellation_libra;
        } else if ("天蝎座".equals(constellation)) {
            resId = R.drawable.constellation_scorpio;
        } else if ("射手座".equals(constellation)) {
            resId = R.drawable.constellation_sagittarius;
        } else if ("摩羯座".equals(constellation)) {
            resId = R.drawable.constellation_capricornus;
        } else if ("水瓶座".equals(constellation)) {
            resId = R.drawable.constellation_aquarius;
        } else {
            resId = R.drawable.constellation_pisces;
        }
        return resId;
    }

    /**
     * 返回当前页面的子类型。
     */
    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }
}
