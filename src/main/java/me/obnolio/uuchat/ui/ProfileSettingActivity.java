/*
 * Collects avatar, nickname, sex and birthday and submits them, along with the phone, username,
 * code, password and askCode passed in as extras, as a join request. initData fills the form from
 * those extras. The avatar goes from a media picker, through a copy and a square crop, into
 * mImagePath. Every field change calls checkEnabled to gate the join button. join asks for
 * confirmation, then jionUser sends the request and keeps its id; the EventBus reply with that id
 * either saves the account and opens the main screen or only closes the progress dialog.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.norratro.mediapicker.MediaPicker;
import com.norratro.mediapicker.model.Media;
import com.norratro.mediapicker.ui.MediaPickerActivity;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Account;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.ClearEditText;
import me.obnolio.uuchat.util.ActivityUtil;
import me.obnolio.uuchat.util.DBUtil;
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DialogUtil;
import me.obnolio.uuchat.util.ImageUtil;
import me.obnolio.uuchat.util.MD5Util;

@SuppressLint("NewApi")
public class ProfileSettingActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    @InjectView(R.id.space_img)
    CircularImageView mAvatarImage;
    @InjectView(R.id.nickname_bar)
    LinearLayout mNicknameBar;
    @InjectView(R.id.nickname_edt)
    ClearEditText mNicknameEdt;
    @InjectView(R.id.birthday_txt)
    TextView mBirthdayTxt;
    @InjectView(R.id.agreement_bt)
    TextView mAgreementTxt;
    @InjectView(R.id.join_btn)
    Button mJoinBtn;
    @InjectView(R.id.sex_boy_cb)
    CheckBox mBoyCb;
    @InjectView(R.id.sex_girl_cb)
    CheckBox mGirlCb;

    /**
     * The extras this screen was started with; goback writes the edited values back into this same
     * bundle, so keys it does not touch, such as phone and password, return to the caller
     * unchanged.
     */
    private Bundle mBundle;
    private String mPhone;
    private String mUsername;
    private String mCode;
    private String mPassword;
    private String mAskCode;
    /**
     * Path of the cropped avatar file; a non-empty value is one of the conditions checkEnabled
     * needs before it enables joining.
     */
    private String mImagePath;

    /**
     * Holds the chosen birthday so the date picker opens on it; initData seeds it and onDateSet
     * updates it.
     */
    private Calendar mCalendar = Calendar.getInstance();

    private long mJoinRequestId;
    /**
     * 1 for boy, 2 for girl, -1 once the checked box is cleared; initData reads the starting value
     * from the extras, where a missing key gives 0.
     */
    private int mSex;

    private static final int RESULT_CODE_PICKER_IMAGES = 0x4;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x6;

    private Uri mImageUri;

    @Override
    protected int getContentView() {
        return R.layout.activity_profile_setting;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("个人信息");

        // 用户协议下划线
        mAgreementTxt.getPaint().setAntiAlias(true);
        mAgreementTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mBundle = intent.getExtras();

        // Without extras the form stays empty and the birthday text is never set.
        if (mBundle != null) {
            mPhone = mBundle.getString("phone");
            mUsername = mBundle.getString("username");
            mCode = mBundle.getString("code");
            mPassword = mBundle.getString("password");
            mAskCode = mBundle.getString("askCode");

            int sex = mBundle.getInt("sex");
            mSex = sex;
            // A stored value checks the matching box; any other value, including the 0 of a
            // missing key, leaves both boxes clear.
            if (sex == 2) {
                mGirlCb.setChecked(true);

            } else if (sex == 1) {
                mBoyCb.setChecked(true);
            }

            mImagePath = mBundle.getString("imagePath");

            // The preview is restored only when the path is non-empty, the file exists and it
            // decodes; mImagePath keeps the path either way.
            if (!TextUtils.isEmpty(mImagePath)) {
                File file = new File(mImagePath);

                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);

                    if (bitmap != null) {
                        mAvatarImage.setImageBitmap(bitmap);
                    }
                }
            }

            String nickname = mBundle.getString("nickname");
            mNicknameEdt.setText(nickname);

            String date = mBundle.getString("date");

            // With no saved birthday the text falls back to DateUtil.getDate with a pattern whose
            // year is fixed at 1995; the text is then parsed back as yyyy-MM-dd to seed mCalendar.
            if (TextUtils.isEmpty(date)) {
                date = DateUtil.getDate("1995-MM-dd");
            }

            mCalendar.setTimeInMillis(DateUtil.toTimestamp(date, "yyyy-MM-dd"));
            mBirthdayTxt.setText(date);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration lasts only while the screen is in the foreground, so a reply posted while
        // it is paused does not reach these handlers.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);

        // Only the join reply acts here. All open activities are finished, and DBUtil.reset runs
        // before the returned Account is saved and the main screen is launched.
        if (event.getRequestId() == mJoinRequestId) {
            dismissDialog();

            ActivityUtil.finishAll();
            DBUtil.reset(this);

            Account account = (Account) event.getObj();
            DBUtil.saveAccount(account);

            launchMainActivity();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);

        // A failed join only closes the progress dialog, so the form keeps its values and join can
        // be pressed again.
        if (event.getRequestId() == mJoinRequestId) {
            dismissDialog();
        }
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

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    /**
     * The picker is set up through static MediaPicker settings before launch: images with the
     * camera option, at most one selection, none preselected.
     */
    @OnClick(R.id.space_img)
    public void takePicture() {
        // 打开图片选择，调用相册、相机
        MediaPicker.showImage();
        MediaPicker.showCamera(true);
        MediaPicker.setSelectionLimit(1);
        MediaPicker.setSelectedMediaCount(0);
        Intent intent = new Intent(ProfileSettingActivity.this, MediaPickerActivity.class);
        startActivityForResult(intent, RESULT_CODE_PICKER_IMAGES);
    }

    /**
     * 截图
     */

    private void startCropImage(String imagePath) {

        // The aspect extras are equal, 3 by 3, so the crop comes out square; the result returns
        // under REQUEST_CODE_CROP_IMAGE.
        Intent intent = new Intent(ProfileSettingActivity.this, CropImage.class);

        intent.putExtra("image-path", imagePath);
        intent.putExtra("scale", true);

        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra("aspectX", 3);

        intent.putExtra("aspectY", 3);

        // start activity
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // Picker result: the first selected media's path is copied to a new file from
                // ImageUtil.generateFilePath, and the crop works on that copy rather than on the
                // picked file.
                case RESULT_CODE_PICKER_IMAGES:
                    // 统计
                    this.onEvent("uu_mine_avatar_photograph");

                    // When data or its extras are null nothing happens; only a missing or empty
                    // list shows the toast.
                    if(data != null && data.getExtras() != null) {
                        List<Media> photos = (ArrayList<Media>) data.getExtras().getSerializable("selectedMedias");

                        if(photos != null && !photos.isEmpty()) {
                            String imagePath = photos.get(0).getData();

                            String targetPath = ImageUtil.generateFilePath();
                            ImageUtil.createTempFile(imagePath, targetPath);

                            startCropImage(targetPath);
                        } else {
                            showToast("你没有选择任何图片");
                        }
                    }
                    break;

                // Crop result: the cropped file becomes the avatar, its compressed bitmap is
                // shown, and checkEnabled runs because the avatar is one of the join conditions.
                case REQUEST_CODE_CROP_IMAGE:

                    mImagePath = data.getStringExtra("image-path");

                    // With no path returned mImagePath is now null, and the button keeps its
                    // current state until the next field change recomputes it.
                    if (mImagePath == null) {

                        showToast("无法访问你的图片");
                        break;
                    }

                    Bitmap categoryAvatarBitmap = ImageUtil.compressBitmapFromFile(mImagePath);

                    mAvatarImage.setImageBitmap(categoryAvatarBitmap);

                    checkEnabled();

                    break;
            }
        }
    }

    @OnClick(R.id.agreement_bt)
    public void rule() {
        launchWebActivity("http://app.example/static/protocol.html", "用户协议");
    }

    @OnClick(R.id.birthday_txt)
    public void pickBirthday() {
        DatePickerDialog dialog = new DatePickerDialog(this, this, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    @OnTextChanged(R.id.nickname_edt)
    public void onTextChanged() {
        checkEnabled();
    }

    /**
     * Join is enabled only when the nickname is non-empty, at least one sex box is checked and an
     * avatar path is set; the button's text color switches with the state.
     */
    private void checkEnabled() {

        if (mNicknameEdt.getText().length() > 0 && (mGirlCb.isChecked() || mBoyCb.isChecked())
                && mBirthdayTxt.getText().toString() != null && !TextUtils.isEmpty(mImagePath)) {
            mJoinBtn.setEnabled(true);
            mJoinBtn.setTextColor(getResources().getColor(R.color.color11_black_normal));
        } else {
            mJoinBtn.setEnabled(false);
            mJoinBtn.setTextColor(getResources().getColor(R.color.color9_white_normal));
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based like Calendar's, so year 1995, monthOfYear 4 and day 9
        // become the text 1995-05-09, the form that initData and jionUser parse.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, monthOfYear);
        mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        String date = sdf.format(mCalendar.getTime());
        mBirthdayTxt.setText(date);

        checkEnabled();
    }

    /**
     * 选择性别--女
     */
    @OnCheckedChanged(R.id.sex_girl_cb)
    public void checkSex() {

        // Clearing the boy box fires checkSexBoy, which sets mSex to -1, so the assignment of 2
        // has to come after that call.
        if (mGirlCb.isChecked()) {

            if (mBoyCb.isChecked()) {
                mBoyCb.setChecked(false);
            }

            mSex = 2;

        } else {
            mSex = -1;
        }

        checkEnabled();
    }

    /**
     * 选择性别--男
     */
    @OnCheckedChanged(R.id.sex_boy_cb)
    public void checkSexBoy() {

        // Mirrors checkSex: clearing the girl box runs checkSex, which sets -1 before this sets 1;
        // unchecking boy leaves no sex chosen.
        if (mBoyCb.isChecked()) {

            if (mGirlCb.isChecked()) {
                mGirlCb.setChecked(false);
            }

            mSex = 1;

        } else {
            mSex = -1;
        }

        checkEnabled();

    }

    @OnClick(R.id.join_btn)
    public void join() {
        DialogUtil dialogUtil = new DialogUtil(this);
        // The confirmation warns that sex cannot be changed once set; only the positive button
        // submits, and the negative one has no listener.
        dialogUtil.buildDialog("提示", "性别设置成功后不能修改，是否继续？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jionUser();
            }
        }, null);
    }

    /**
     * The password is sent as its MD5Util.toMd5_16 hash, the avatar only if the file still exists,
     * and the birthday as a timestamp parsed from its yyyy-MM-dd text; the returned id is what the
     * event handlers match replies against.
     */
    private void jionUser() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", mPhone);
        params.put("username", mUsername);
        params.put("password", MD5Util.toMd5_16(mPassword));
        params.put("code", mCode);
        params.put("askCode", mAskCode);
        params.put("sex", mSex);
        params.put("nickname", mNicknameEdt.getText().toString());

        if (mImagePath != null) {
            File file = new File(mImagePath);

            if (file.exists()) {
                params.put("avatar", file);
            }
        }

        params.put("birthday", DateUtil.toTimestamp(mBirthdayTxt.getText().toString(), "yyyy-MM-dd"));

        showDialog("提交注册信息...");
        mJoinRequestId = ServiceHelper.getInstance(this).join(params);
    }

    @Override
    public void onBackPressed() {
        // Back does not simply close: it hands the current nickname, birthday text, avatar path
        // and sex back to the caller with RESULT_OK.
        String nickname = mNicknameEdt.getText().toString();
        String date = mBirthdayTxt.getText().toString();

        goback(nickname, date, mImagePath);
    }

    /**
     * These are the same keys initData reads, so starting this screen again with the returned
     * extras restores the form.
     */
    private void goback(String nickname, String date, String imagePath) {
        Intent intent = new Intent();

        if (mBundle == null) {
            mBundle = new Bundle();
        }

        mBundle.putString("nickname", nickname);
        mBundle.putString("date", date);
        mBundle.putString("imagePath", imagePath);
        mBundle.putInt("sex", mSex);

        intent.putExtras(mBundle);

        setResult(RESULT_OK, intent);

        finish();
    }
}
