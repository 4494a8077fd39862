/*
 * Shows a swipeable intro in a ViewPager with a dot indicator, each page pairing a head image with
 * a looping GIF body. initData copies the guide.amr asset to external storage, and each page
 * change plays that file on page 1 and stops playback elsewhere. The enter button takes the
 * indicator's place on the last page; pressing it either just closes the screen in demo mode or
 * stores a running count of 1 and moves on to the splash screen.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.ant.liao.GifView;
import com.norratro.voicechanger.VoicePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.adapter.GuidePagerAdapter;
import me.obnolio.uuchat.ui.widget.CirclePageIndicator;
import me.obnolio.uuchat.util.ConfigUtil;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
  @InjectView(R.id.view_pager) ViewPager mViewPager;
  @InjectView(R.id.indicator) CirclePageIndicator mIndicator;
  @InjectView(R.id.enter_btn) Button mEnterButton;

  private VoicePlayer mVoicePlayer;
  /**
   * Fixed path in external storage, written by copyFileToSDCard and read by playVoice.
   */
  private final String mVoicePath =
      Environment.getExternalStorageDirectory().toString() + "/guide.amr";

  private int mCurrentPage = 0;

  /**
   * Indexed by the same position as mBodyResIds in initView, so it needs at least as many entries
   * as that array.
   */
  private int[] mHeadResIds =
      new int[] {R.drawable.guide_head_1, R.drawable.guide_head_2, R.drawable.guide_head_3};

  private int[] mBodyResIds =
      new int[] {R.raw.guide_body_1, R.raw.guide_body_2, R.raw.guide_body_3};

  /**
   * Pages built in initView; its size decides which page counts as the last one, and its views are
   * the GIFs released in onDestroy.
   */
  private List<View> mViews = new ArrayList<>(mBodyResIds.length);
  private boolean mIsDemo;

  @Override protected int getContentView() {
    return R.layout.activity_guide;
  }

  @SuppressLint("InflateParams") @Override protected void initView() {
    for (int i = 0; i < mBodyResIds.length; i++) {
      View view = LayoutInflater.from(this).inflate(R.layout.guide_item, null);
      ImageView headIv = (ImageView) view.findViewById(R.id.head_iv);
      headIv.setImageResource(mHeadResIds[i]);

      GifView bodyIv = (GifView) view.findViewById(R.id.body_iv);
      bodyIv.setLoopAnimation();
      bodyIv.setGifImage(mBodyResIds[i]);

      mViews.add(view);
    }

    GuidePagerAdapter adapter = new GuidePagerAdapter();
    adapter.setList(mViews);
    mViewPager.setAdapter(adapter);
    mViewPager.setCurrentItem(mCurrentPage);
    mIndicator.setViewPager(mViewPager);
    mIndicator.setOnPageChangeListener(this);
  }

  @Override protected void initData() {
    // Defaults to false when the extra is missing, which makes the enter button lead to the splash
    // screen.
    mIsDemo = getIntent().getBooleanExtra("isDemo", false);
    mVoicePlayer = VoicePlayer.newInstance();
    copyFileToSDCard();
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (mVoicePlayer != null && mVoicePlayer.isPlaying()) {
      mVoicePlayer.stopPlaying();
    }
    destroyGif();
  }

  private void destroyGif(){
    for (View view : mViews) {
      GifView bodyIv = (GifView) view.findViewById(R.id.body_iv);
      bodyIv.destroy();
    }
  }

  /**
   * Streams the asset in 1 KB chunks to mVoicePath, replacing any earlier file. Failures are only
   * printed; playVoice checks that the file exists before playing it.
   */
  private void copyFileToSDCard() {
    InputStream myInput = null;
    OutputStream myOutput = null;
    try {
      AssetManager assetManager = getAssets();
      myInput = assetManager.open("guide.amr");
      myOutput = new FileOutputStream(mVoicePath);
      byte[] buffer = new byte[1024];
      int length = -1;
      while ((length = myInput.read(buffer)) != -1) {
        myOutput.write(buffer, 0, length);
      }
      myOutput.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (myInput != null) {
        try {
          myInput.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }

      if (myOutput != null) {
        try {
          myOutput.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override protected String getSubClassName() {
    return getClass().getSimpleName();
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Stores the position first, because playVoice and showEnterButton both read mCurrentPage.
   */
  @Override public void onPageSelected(int position) {
    mCurrentPage = position;
    playVoice();
    showEnterButton();
  }

  /**
   * Position 1, the second page, starts the recording if the file is there; selecting any other
   * page stops playback only if it is running.
   */
  private void playVoice() {
    if (mCurrentPage == 1) {
      File file = new File(mVoicePath);
      if (file.exists()) {
        mVoicePlayer.startPlaying(file.getAbsolutePath());
      }
    } else if (mVoicePlayer.isPlaying()) {
      mVoicePlayer.stopPlaying();
    }
  }

  /**
   * On the last page, e.g. index 2 with three pages, the button replaces the indicator; on every
   * other page the indicator shows instead.
   */
  private void showEnterButton() {
    int len = mViews.size();
    if (mCurrentPage == len - 1) {
      mEnterButton.setVisibility(View.VISIBLE);
      mIndicator.setVisibility(View.GONE);
    } else {
      mEnterButton.setVisibility(View.GONE);
      mIndicator.setVisibility(View.VISIBLE);
    }
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  /**
   * Back does nothing, so the enter button is the only way to leave this screen.
   */
  @Override public void onBackPressed() {

  }

  /**
   * Demo mode simply closes; otherwise running times is set to 1 before the splash screen is
   * launched with no arguments.
   */
  @OnClick(R.id.enter_btn) public void onClick(View view) {
    switch (view.getId()) {
      case R.id.enter_btn:
        if (mIsDemo) {
          finish();
        } else {
          ConfigUtil.setRunningTimes(GuideActivity.this, 1);
          launchSplashActivity(null);
        }
        break;
    }
  }
}
