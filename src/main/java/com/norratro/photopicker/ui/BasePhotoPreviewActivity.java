/*
 * Sets up a pager whose pages are built on demand from mPhotos, and a top bar with a back button
 * and a position label. mCurrent is shared: bindData moves the pager to it, and each page change
 * writes it back and refreshes the label. The activity is the click listener of both the back
 * button and every page, and onClick tells them apart by id.
 */
package com.norratro.photopicker.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.norratro.photopicker.model.PhotoInfo;

import java.util.List;

import me.obnolio.uuchat.R;

/**
 * Pages through mPhotos one PhotoPreview each, starting at mCurrent, with "current/total" in the
 * top bar. Subclasses fill mPhotos and mCurrent, then call updatePercent and bindData. A tap on a
 * picture shows or hides the top bar.
 */
public class BasePhotoPreviewActivity extends Activity implements ViewPager.OnPageChangeListener,
        View.OnClickListener {

    /**
     * Null is allowed; the adapter and the label then count zero pictures.
     */
    protected List<PhotoInfo> mPhotos;
    protected int mCurrent;

    private ViewPager mViewPager;
    private TextView mPercentTxt;
    private View mTopBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_preview);
        mTopBar = findViewById(R.id.top_bar);
        mPercentTxt = (TextView) findViewById(R.id.percent_txt);
        findViewById(R.id.back_img).setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * Shows the pages of mPhotos anew, on page mCurrent.
     */
    protected void bindData() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(mCurrent);
    }

    /**
     * For example "3/12" on the third of twelve pictures; "0/0" when there are none.
     */
    protected void updatePercent() {
        int size = mPhotos == null ? 0 : mPhotos.size();
        mPercentTxt.setText((size == 0 ? 0 : mCurrent + 1) + "/" + size);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_img) {
            finish();
        } else {
            // Any other clicked view is a preview page, and a click on it toggles the bar.
            mTopBar.setVisibility(mTopBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps mCurrent in step with swipes, so a later bindData returns to the same page.
        mCurrent = position;
        updatePercent();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private final PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return mPhotos == null ? 0 : mPhotos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view itself, because instantiateItem returns the view.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fresh view is made for each page; destroyItem removes it from the pager when it
            // leaves range.
            PhotoPreview preview = new PhotoPreview(BasePhotoPreviewActivity.this);
            preview.loadImage(mPhotos.get(position));
            preview.setOnClickListener(BasePhotoPreviewActivity.this);
            container.addView(preview);
            return preview;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };
}
