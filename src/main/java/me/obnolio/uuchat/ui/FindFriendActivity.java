/*
 * Shows a "lucky star" screen that asks the server for a random constellation and displays it. A
 * button tap builds a request from the stored token and user id and keeps the returned request id.
 * When a success callback arrives with that id, the constellation text and image are filled in and
 * the layout slides up into view. The slide's start event plays a sound loaded into a SoundPool in
 * initData. Tapping the image passes the last received constellation to FriendTagActivity and
 * closes this screen.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.StringModel;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.util.AccountUtil;

/**
 * 发现好友界面
 */
public class FindFriendActivity extends BaseActivity implements Animation.AnimationListener {

    private String mToken;
    private User mAccount;
    private SoundPool mSoundPool;
    private int mTrackId;
    private String mConstellation;
    /**
     * Id of the latest randConstellation request; onRequestSuccess compares incoming ids against
     * it, so only the most recent call's response is shown.
     */
    private long mRandConstellationRequestId;
    @InjectView(R.id.constellation_layout)
    LinearLayout mConstellationLayout;
    @InjectView(R.id.constellation_txt)
    TextView mConstellationTxt;
    @InjectView(R.id.constellation_image)
    ImageView mConstellationImg;
    @InjectView(R.id.get_constellation_btn)
    Button mGetConstellationBtn;

    @Override
    protected int getContentView() {
        return R.layout.activity_find_friend;
    }

    @Override
    protected void initView() {
        // 获取ActionBar
        ActionBar actionBar = getActionBar();
        // 设置返回为主页的上层
        actionBar.setDisplayHomeAsUpEnabled(true);
        // 设置不显示主页图标，并设置返回为主页的上层
        actionBar.setDisplayShowHomeEnabled(false);
        // 设置可以显示标题
        actionBar.setDisplayShowTitleEnabled(true);
        // 设置不显示应用图标
        actionBar.setDisplayUseLogoEnabled(false);
        // 设置导航模式为标准模式
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // 设置标题
        actionBar.setTitle("幸运星");
        // Replaces the default action bar background with a dark drawable.
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_dark_bg));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Reports the back tap to onEvent before the screen closes.
            onEvent("uu_friend_newfriend_constellation_back");
            finish();
            break;

        default:
            break;
        }
        // Home also falls through to the superclass, and its return value is what the menu system
        // receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initData() {
        // Token and account are read once here and reused by every request; getRandConstellation
        // dereferences mAccount, so it must be set before the button is pressed.
        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));
        // Up to 10 simultaneous streams on the music stream; a quality argument of 0 is the
        // default.
        mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads samples asynchronously, so the id is returned at once, but playing
        // before the load finishes can produce no sound.
        mTrackId = mSoundPool.load(this, R.raw.ball_pop, 0);
    }

    @OnClick(R.id.get_constellation_btn)
    public void onButtonClick() {
        getRandConstellation();
    }

    private void getRandConstellation() {
        // The progress dialog stays up until either onRequestSuccess or onRequestFailure dismisses
        // it.
        showDialog("正在请求幸运星...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        // userId is sent as a string, built by concatenating it onto an empty string.
        params.put("userId", "" + mAccount.userId);
        // Each tap overwrites the stored id, so a response to an earlier tap is ignored apart from
        // dismissing the dialog.
        mRandConstellationRequestId = ServiceHelper.getInstance(this).randConstellation(params);
    }

    @OnClick(R.id.constellation_image)
    public void getFriendTag() {
        onEvent("uu_friend_newfriend_constellation_chooseconstellation");
        launchFriendTagActivity();
    }

    private void launchFriendTagActivity() {
        Intent intent = new Intent(this, FriendTagActivity.class);
        // mConstellation is assigned only in onRequestSuccess, so before any successful request
        // this extra is null.
        intent.putExtra("constellation", mConstellation);
        startActivity(intent);
        // Finishing here means Back from the tag screen does not return to this one.
        finish();
    }

    @Override
    protected void onRequestSuccess(long requestId, int resultCode, Object response) {
        super.onRequestSuccess(requestId, resultCode, response);
        // The dialog is dismissed for any request id, before the id check.
        dismissDialog();
        if (requestId == mRandConstellationRequestId) {
            // The cast assumes a response to this request is always a StringModel.StringResponse.
            StringModel.StringResponse stringResponse = (StringModel.StringResponse) response;
            // 星座
            mConstellation = stringResponse.body.result;
            // 显示星座
            mConstellationTxt.setText(mConstellation);
            // 切换星座图片
            mConstellationImg.setImageResource(switchConstellation(mConstellation));
            // The layout must be visible before the animation starts, or the slide would not be
            // drawn.
            mConstellationLayout.setVisibility(View.VISIBLE);
            // 创建动画
            AnimationSet animationSet = new AnimationSet(false);
            // X stays at 0 while Y moves from 1.0 to 0.0 of the parent's height, so the layout
            // slides up from one full parent height below its place; in an 800 px tall parent it
            // starts 800 px lower.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            // The slide lasts 300 ms.
            translateAnimation.setDuration(300);
            animationSet.addAnimation(translateAnimation);
            // Only onAnimationStart does anything, so the sound is timed to the start of the
            // slide.
            animationSet.setAnimationListener(this);
            // 添加星座显示动画
            mConstellationLayout.startAnimation(animationSet);
        }
    }

    /**
     * 根据星座切换图片
     * 
     * @param constellation
     *            星座
     */
    private int switchConstellation(String constellation) {
        // 白羊座
        if ("白羊座".equals(constellation)) {
            // Each branch calls equals on the literal, so a null constellation never throws and
            // falls through to the final else.
            return R.drawable.constellation_aries;
        }
        // 金牛座
        else if ("金牛座".equals(constellation)) {
            return R.drawable.constellation_taurus;
        }
        // 双子座
        else if ("双子座".equals(constellation)) {
            return R.drawable.constellation_gemini;
        }
        // 巨蟹座
        else if ("巨蟹座".equals(constellation)) {
            return R.drawable.constellation_cancer;
        }
        // 狮子座
        else if ("狮子座".equals(constellation)) {
            return R.drawable.constellation_leo;
        }
        // 处女座
        else if ("处女座".equals(constellation)) {
            return R.drawable.constellation_virgo;
        }
        // 天秤座
        else if ("天秤座".equals(constellation)) {
            return R.drawable.constellation_libra;
        }
        // 天蝎座
        else if ("天蝎座".equals(constellation)) {
            return R.drawable.constellation_scorpio;
        }
        // 射手座
        else if ("射手座".equals(constellation)) {
            return R.drawable.constellation_sagittarius;
        }
        // 摩羯座
        else if ("摩羯座".equals(constellation)) {
            return R.drawable.constellation_capricornus;
        }
        // 水瓶座
        else if ("水瓶座".equals(constellation)) {
            return R.drawable.constellation_aquarius;
        }
        // 双鱼座
        else {
            // The final else catches 双鱼座 and also any unmatched or null value, so the image always
            // receives a drawable.
            return R.drawable.constellation_pisces;
        }
    }

    @Override
    protected void onRequestFailure(long requestId, int resultCode, int retCode, String retMessage) {
        super.onRequestFailure(requestId, resultCode, retCode, retMessage);
        // On failure only the dialog is closed; the previously shown constellation, if any, stays
        // on screen.
        dismissDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check guards against destruction before initData created the pool; release
        // frees all loaded samples.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // 播放启动音效
        playSound(mTrackId);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * 播放音效
     * 
     * @param trackId
     */
    private void playSound(int trackId) {
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 获取最大的音频音量
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 获取当前音量
        float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 计算音量的比率
        float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
        // Scaling by the current/max ratio of the music stream gives, for example, 5 of 15 → 0.333
        // on both channels. The values are floats, so the division is not integer division, which
        // would give 0. Priority 0, loop 0 (play once) and rate 1 (normal speed).
        mSoundPool.play(trackId, volumnRatio, volumnRatio, 0, 0, 1);
    }

    @Override
    protected String getSubClassName() {
        // Returns the runtime class's simple name, so a subclass would report its own name.
        return getClass().getSimpleName();
    }

}
