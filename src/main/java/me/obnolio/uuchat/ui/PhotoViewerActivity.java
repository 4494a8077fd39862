/*
 * Shows one image, named by the "imageUri" intent extra, full screen in a PhotoView, and lets the
 * user save it as a JPEG. Glide loads the image and, through its listener, keeps the loaded
 * drawable in mDrawable; the save button writes a file only after that field is set. A tap on the
 * photo closes the activity, and the PhotoViewAttacher created in initData is released in
 * onDestroy.
 */
package me.obnolio.uuchat.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.ImageUtil;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoViewerActivity extends BaseActivity implements PhotoViewAttacher.OnPhotoTapListener {

    @InjectView(R.id.photo_view)
    PhotoView mPhotoView;
    private PhotoViewAttacher mAttacher;
    @InjectView(R.id.save_iv)
    ImageView mSaveIv;
    private Drawable mDrawable;

    @Override
    protected int getContentView() {
        return R.layout.activity_photo_viewer;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        String mImageUri = getIntent().getStringExtra("imageUri");

        // With a null or empty extra only a toast is shown: nothing loads, no tap listener is
        // attached and mDrawable stays null, so saving keeps asking the user to wait.
        if (TextUtils.isEmpty(mImageUri)) {
            showToast("加载图片失败！");
        } else {
            Glide.with(this)
                    .load(mImageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide; mDrawable is not
                            // set, so saving stays unavailable.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            mDrawable = resource;
                            // Returning false lets Glide still place the drawable into the
                            // PhotoView after it is kept for saving.
                            return false;
                        }
                    })
                    .into(mPhotoView);
            // The attacher wraps the same PhotoView and delivers taps to onPhotoTap.
            mAttacher = new PhotoViewAttacher(mPhotoView);
            mAttacher.setOnPhotoTapListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // no attacher is created when the image uri is missing
        if (mAttacher != null) {
            mAttacher.cleanup();
        }
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        finish();
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    @OnClick(R.id.save_iv)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_iv:
                // Null until Glide reports the resource ready, so a click before loading finishes
                // or after a failed load only shows a toast.
                if (mDrawable == null) {
                    showToast("再等等，努力加载中...");
                } else {
                    Bitmap bitmap = ImageUtil.drawable2Bitmap(mDrawable);
                    // 20150831125600931.jpg
                    long timestamp = System.currentTimeMillis();
                    // Seventeen digits: four for the year, two each for month, day, hour, minute
                    // and second, then three for milliseconds, so two saves in the same
                    // millisecond get the same name.
                    String format = "yyyyMMddHHmmssSSS";
                    String fileName = DateUtil.formatTime(timestamp, format) + ".jpg";
                    // Quality 100 is passed with the folder and name; the returned path is used
                    // both for the media scan and for the toast.
                    String filePath = ImageUtil.saveBitmap(bitmap, "/UUChat/Photos/", fileName, 100);
                    // 让其他应用扫描该图片文件
                    galleryAddPic(filePath);
                    showToast("文件保存到：" + filePath);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 让其他应用扫描该图片文件
     */
    private void galleryAddPic(String fileName) {
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File f = new File(fileName);
        // The media scanner receives the saved path as a file Uri so the image can be listed by
        // other apps.
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }
}
