/*
 * Sign-up step after JoinSexActivity: the user picks a picture for the avatar in the media picker
 * (one image, camera offered), a copy of it is cropped square by CropImage and shown, and next is
 * enabled once there is one. The caller's bundle (phone, code, nickname, sex, ...) goes on to
 * JoinPwdActivity with "imagePath" added, and the fields the later steps return are merged back
 * into it. Back hands the bundle, with the current "imagePath", to the caller as an OK result.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.InjectView;
import butterknife.OnClick;

import com.norratro.mediapicker.MediaPicker;
import com.norratro.mediapicker.model.Media;
import com.norratro.mediapicker.ui.MediaPickerActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.util.ImageUtil;

public class JoinAvatarActivity extends BaseActivity {

    @InjectView(R.id.avatar_img)
    CircularImageView mAvatarImg;

    @InjectView(R.id.submit_btn)
    Button mSubmitBtn;

    /**
     * Request code of the next step, as the steps before use it.
     */
    private static final int REQUEST_CODE_JOIN_PWD = 0;
    private static final int RESULT_CODE_PICKER_IMAGES = 0x4;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x6;

    private Intent mIntent;

    private Bundle mBundle;

    /**
     * Path of the cropped copy; null until a picture has been cropped or the bundle brought one.
     */
    private String mImagePath;

    @Override
    protected int getContentView() {
        return R.layout.activity_join_avatar;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("头像");
        findViewById(R.id.have_acount_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JoinAvatarActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        mBundle = mIntent.getExtras();
        if (mBundle != null) {
            // An avatar chosen before going back from a later step is shown again.
            mImagePath = mBundle.getString("imagePath");
            if (!TextUtils.isEmpty(mImagePath) && new File(mImagePath).exists()) {
                mAvatarImg.setImageBitmap(ImageUtil.compressBitmapFromFile(mImagePath));
            }
        }
        checkEnabled();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.avatar_img)
    public void takePicture() {
        // 打开图片选择，调用相册、相机
        MediaPicker.showImage();
        MediaPicker.showCamera(true);
        MediaPicker.setSelectionLimit(1);
        MediaPicker.setSelectedMediaCount(0);
        Intent intent = new Intent(this, MediaPickerActivity.class);
        startActivityForResult(intent, RESULT_CODE_PICKER_IMAGES);
    }

    /**
     * 截图
     */
    private void startCropImage(String imagePath) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", imagePath);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private void checkEnabled() {
        if (!TextUtils.isEmpty(mImagePath)) {
            mSubmitBtn.setEnabled(true);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mSubmitBtn.setEnabled(false);
            mSubmitBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }
    }

    @OnClick(R.id.submit_btn)
    public void next() {
        launchJoinPwdActivity();
    }

    private void launchJoinPwdActivity() {
        mIntent = new Intent(this, JoinPwdActivity.class);
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mIntent.putExtras(mBundle);
        mIntent.putExtra("imagePath", mImagePath);
        startActivityForResult(mIntent, REQUEST_CODE_JOIN_PWD);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case RESULT_CODE_PICKER_IMAGES:
                if (data.getExtras() != null) {
                    List<Media> photos = (ArrayList<Media>) data.getExtras().getSerializable("selectedMedias");
                    if (photos != null && !photos.isEmpty()) {
                        // The crop works on a copy, so the picked picture itself stays as it was.
                        String targetPath = ImageUtil.generateFilePath();
                        ImageUtil.createTempFile(photos.get(0).getData(), targetPath);
                        startCropImage(targetPath);
                    } else {
                        showToast("你没有选择任何图片");
                    }
                }
                break;
            case REQUEST_CODE_CROP_IMAGE:
                String imagePath = data.getStringExtra("image-path");
                if (imagePath == null) {
                    showToast("无法访问你的图片");
                    break;
                }
                mImagePath = imagePath;
                Bitmap bitmap = ImageUtil.compressBitmapFromFile(mImagePath);
                mAvatarImg.setImageBitmap(bitmap);
                checkEnabled();
                break;
            case REQUEST_CODE_JOIN_PWD:
                // Keeps what the password step returned, so a later back press passes it on.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    mBundle.putString("nickname", bundle.getString("nickname"));
                    mBundle.putString("date", bundle.getString("date"));
                    mBundle.putString("askCode", bundle.getString("askCode"));
                    mBundle.putInt("sex", bundle.getInt("sex"));
                    mBundle.putString("password", bundle.getString("password"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.putString("imagePath", mImagePath);
        Intent intent = getIntent();
        intent.putExtras(mBundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}
