/*
 * Shows the pictures of a space album one page each, opened from GroupSpacePhotosActivity with the
 * list of their URLs ("IMAGE_URLS") and the position of the tapped one ("IMAGE_POSITION"), which is
 * the page shown first. Each page is a zoomable PhotoView loaded by Glide; a tap on a picture
 * closes the screen, as in PhotoViewerActivity.
 */
package me.obnolio.uuchat.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import me.obnolio.uuchat.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {

    @InjectView(R.id.view_pager)
    ViewPager mViewPager;

    private ArrayList<String> mImageUrls;

    @Override
    protected int getContentView() {
        return R.layout.activity_image_pager;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        mImageUrls = getIntent().getStringArrayListExtra("IMAGE_URLS");
        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.setCurrentItem(getIntent().getIntExtra("IMAGE_POSITION", 0));
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(ImagePagerActivity.this);
            photoView.setOnPhotoTapListener(ImagePagerActivity.this);
            Glide.with(ImagePagerActivity.this).load(mImageUrls.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
