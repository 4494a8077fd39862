/*
 * Shows a three-page intro in a ViewPager with a dot indicator, each page a full image taken from
 * mImageResIds. Only the last page has a visible enter button, wired directly in initView, which
 * stores a running count of 1 and launches the splash screen. Back presses are ignored, and page
 * changes only record the position.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.adapter.GuidePagerAdapter;
import me.obnolio.uuchat.ui.widget.CirclePageIndicator;
import me.obnolio.uuchat.util.ConfigUtil;

public class GuideActivityOld extends BaseActivity implements ViewPager.OnPageChangeListener {
  @InjectView(R.id.view_pager) ViewPager mViewPager;
  @InjectView(R.id.indicator) CirclePageIndicator mIndicator;

  /**
   * Start page handed to setCurrentItem; afterwards it only tracks the selected page.
   */
  private int mCurrentPage = 0;

  private int[] mImageResIds =
      new int[] { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3 };

  @Override protected int getContentView() {
    return R.layout.activity_guide_old;
  }

  @SuppressLint("InflateParams") @Override protected void initView() {
    int len = mImageResIds.length;
    List<View> views = new ArrayList<>(len);

    for(int i=0; i< len; i++){
      View view = LayoutInflater.from(this).inflate(R.layout.guide_item_old, null);
      ImageView guideIv = (ImageView)view.findViewById(R.id.guide_view);
      guideIv.setBackgroundResource(mImageResIds[i]);
      Button enterButton = (Button)view.findViewById(R.id.enter_btn);
      // Only the last page, index len - 1 (2 for three images), shows the button and gets its
      // click handler; the others hide it.
      if (i == len - 1) {
        enterButton.setVisibility(View.VISIBLE);
        enterButton.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            ConfigUtil.setRunningTimes(GuideActivityOld.this, 1);
            launchSplashActivity(null);
          }
        });
      } else {
        enterButton.setVisibility(View.GONE);
      }
      views.add(view);
    }

    GuidePagerAdapter adapter = new GuidePagerAdapter();
    adapter.setList(views);
    mViewPager.setAdapter(adapter);
    mViewPager.setCurrentItem(mCurrentPage);
    mIndicator.setViewPager(mViewPager);
    mIndicator.setOnPageChangeListener(this);
  }

  @Override protected void initData() {

  }

  @Override protected String getSubClassName() {
    return getClass().getSimpleName();
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  @Override public void onPageSelected(int position) {
    mCurrentPage = position;
  }

  @Override public void onPageScrollStateChanged(int state) {

  }

  /**
   * Back does nothing, leaving the enter button on the last page as the way out.
   */
  @Override public void onBackPressed() {

  }
}
