/*
 * Lets the user finish a status post: it shows the draft's text, image and sticker labels, and
 * offers anonymous, buru, sync and remind-friends options. It then saves the status locally and
 * hands it to a background sync service. initData reads the draft from the launching Intent and
 * fills the views. The remind row and list open RemindSelectActivity, whose result comes back
 * through onActivityResult. The issue menu item runs newStatus, which saves a Status, a
 * StickerComment and its Labels, posts a refresh event, starts StatusSyncService and closes the
 * screen. Up and Back both return the current friends and content to the caller as RESULT_OK.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.Sticker;
import me.obnolio.uuchat.model.StickerComment;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.StatusSyncService;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.SelectedRemindFriendAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.SingleTouchViewManager;
import me.obnolio.uuchat.util.SpecificClassExclusionStrategy;
import me.obnolio.uuchat.util.TimeUtil;

/**
 * Listens to clicks on the remind row and list, and to item clicks from the selected-friends
 * adapter, so that any of them opens the friend picker.
 */
public class StatusSettingActivity extends BaseActivity implements View.OnClickListener, SelectedRemindFriendAdapter.OnRemindItemClickLitener {
    /**
     * Request code for the friend picker; onActivityResult reads the picked friends only for this
     * code.
     */
    public static final int REQUEST_CODE_CHOOSE_REMIND = 8;
    /**
     * When non-null, newStatus gives the status type 7 and attaches this id; otherwise it uses
     * type 8. It is also passed on to the friend picker.
     */
    private String mSessionId;
    private ArrayList<UIFriend> mSelectedFriends;
    private SelectedRemindFriendAdapter mSelectedFriendAdapter;
    @InjectView(R.id.selected_list_view)
    RecyclerView mSelectedListView;
    @InjectView(R.id.sticker_layout)
    RelativeLayout mLayout;
    @InjectView(R.id.content_tv)
    EditText mContentTv;
    @InjectView(R.id.content_len_tv)
    TextView mContentLenTv;
    @InjectView(R.id.remind_layout)
    RelativeLayout mRemindLayout;
    @InjectView(R.id.status_img)
    ImageView mImageView;
    @InjectView(R.id.anonymous_check)
    CheckBox mAnonymousTv;
    @InjectView(R.id.buru_check)
    CheckBox mBuruTv;
    @InjectView(R.id.anonymous_layout)
    RelativeLayout mAnonymousLayout;
    @InjectView(R.id.buru_layout)
    RelativeLayout mABurLayout;
    @InjectView(R.id.sync_layout)
    RelativeLayout mSyncLayout;
    @InjectView(R.id.sync_check)
    CheckBox mSyncCheck;
    private SingleTouchViewManager mSingleTouchViewManager;
    private String mImagePath;
    private ArrayList<Label> labels;
    private String labelStr;
    private Status mStatus;
    private long mStatusCreateId;
    private long mStickerCreateId;
    private String mToken;
    /**
     * Comma-joined phone numbers and uids built by toUserIds from the selected friends.
     */
    private String mPhones;
    private String mUsers;
    /**
     * Read from the Intent with -1 as the default; the value 4 hides the anonymous, buru and
     * remind rows.
     */
    private int mPrivacy;
    private int mType;
    private String mContent;
    /**
     * Keeps its last value when neither box is checked, which is 0 before any assignment.
     */
    private int maskCode;
    private int mMomentSync;
    private String mFrom;

    @Override
    protected int getContentView() {
        return R.layout.activity_status_setting;
    }

    @Override
    protected void initView() {
        // Shows an up arrow with a plain title and no logo; the arrow is handled as
        // android.R.id.home in onOptionsItemSelected.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("提醒谁看");
        // Moves the screen's initial focus request to the buru row.
        mABurLayout.requestFocus();
    }

    @Override
    protected void initData() {
        // Reads the draft and its display state from the launching Intent. The Intent keys must
        // match what RemindSelectActivity and the caller put in and read back.
        mToken = AccountUtil.getToken(this);
        Intent intent = getIntent();
        mSessionId = intent.getStringExtra("sessionId");
        mImagePath = intent.getStringExtra("imagePath");
        mPrivacy = intent.getIntExtra("privacy", -1);
        mSelectedFriends = (ArrayList<UIFriend>) intent.getSerializableExtra("friends");
        labels = (ArrayList<Label>) intent.getSerializableExtra("labels");
        mContent = intent.getStringExtra("content");
        mFrom = intent.getStringExtra("from");
        // With from equal to "FROM_YOYO", the sync row is hidden and newStatus leaves momentSync
        // unset.
        if ("FROM_YOYO".equals(mFrom)){
            mSyncLayout.setVisibility(View.GONE);
        }
        else{
            mSyncLayout.setVisibility(View.VISIBLE);
        }
        // Builds mUsers and mPhones from the friends that arrived with the Intent before the list
        // view is filled.
        toUserIds(mSelectedFriends);
        initContent();
        if (!TextUtils.isEmpty(mImagePath)) {
            // Glide loads the draft image into the preview and caches all variants on disk.
            Glide.with(this).load(mImagePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageView);
        }
        // Stickers are placed only when the caller sent a label list. With no list, labelStr stays
        // null and no sticker comment is created.
        if (labels != null) {
            initlabls();
        }
        initSelectFriends();
        if (mPrivacy == 4) {
            mAnonymousLayout.setVisibility(View.GONE);
            mABurLayout.setVisibility(View.GONE);
            mRemindLayout.setVisibility(View.GONE);
        }
    }

    private void initContent() {
        mContentTv.setText(mContent);
    }

    /**
     * Sets up a horizontal list of the chosen friends. When none were passed in, the list stays
     * hidden until onActivityResult shows it.
     */
    private void initSelectFriends() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectedListView.setLayoutManager(linearLayoutManager);
        mSelectedFriendAdapter = new SelectedRemindFriendAdapter(this);
        mSelectedFriendAdapter.setmOnItemClickLitener(this);
        mSelectedListView.setAdapter(mSelectedFriendAdapter);
        if (mSelectedFriends != null) {
            mSelectedFriendAdapter.setList(mSelectedFriends);
        } else {
            mSelectedListView.setVisibility(View.GONE);
        }
        mRemindLayout.setOnClickListener(this);
        mSelectedListView.setOnClickListener(this);
    }

    /**
     * Serializes the labels to JSON in labelStr, then redraws each one as a sticker on mLayout at
     * the preview's scale.
     */
    private void initlabls() {
        if (labels.size() != 0) {
            // The exclusion strategy targets Model.class, so Gson applies it to the ActiveAndroid
            // label objects.
            Gson gson = new GsonBuilder()
                    .setExclusionStrategies(
                            new SpecificClassExclusionStrategy(null, Model.class))
                    .create();
            labelStr = gson.toJson(labels);
        }
        int imageWidth = getPixelSize(R.dimen.status_image_width);
        int screenWidth = DensityUtil.getScreenWidth(this);
        // Ratio of the preview width to the screen width. For example, with a 540 px preview on a
        // 1080 px screen, scale is 0.5, so a label saved with scale 2.0 is drawn at 1.0.
        float scale = imageWidth * 1.0f / screenWidth;
        mSingleTouchViewManager = new SingleTouchViewManager(this, mLayout);
        for (Label lable : labels) {
            // Looks up the label's sticker in the local database by its stickerId to get its
            // images and text-box geometry.
            Sticker sticker = new Select().from(Sticker.class)
                    .where("stickerId=?", lable.getStickerId()).executeSingle();
            ArrayList<String> images = new ArrayList<String>();
            for (String str : sticker.getImages_()) {
                images.add(str);
            }
            // Both x and y are multiplied by the preview width. With a width of 540, a label at
            // (0.2, 0.3) lands at (108, 162).
            mSingleTouchViewManager.addStickerView(lable.getRotation(),
                    new PointF(lable.getX() * imageWidth, lable.getY() * imageWidth),
                    lable.getScale() * scale, images, false, sticker.getStickerId(),
                    null, sticker.getStickerType(), sticker.getTh(), sticker.getTw(),
                    sticker.getTx(), sticker.getTy(), lable.getText(), lable.getIsYFliped());
        }
    }

    private int getPixelSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Below API 18, this replaces the condensed title with its plain String form before normal
        // handling.
        if (Build.VERSION.SDK_INT < 18) {
            if (item.getTitleCondensed() != null) {
                item.setTitleCondensed(item.getTitleCondensed().toString());
            }
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns friends, content and from to the caller as RESULT_OK and closes the
                // screen without posting.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("friends", mSelectedFriends);
                bundle.putString("content", mContent);
                bundle.putString("from", mFrom);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.issue_item:
                newStatus();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Inflates the issue menu when the menu does not hold it yet. Its title is an HTML string
        // formatted with a color value from resources.
        if (menu.findItem(R.id.issue_item) == null) {
            getMenuInflater().inflate(R.menu.issue_menu, menu);
        }
        menu.findItem(R.id.issue_item).setTitle(
                Html.fromHtml(getString(R.string.label_issue_with_color, getResources().getColor(R.color.color11_black_normal))));
        return true;
    }

    /**
     * Builds the new status from the current fields and checkboxes and saves it locally with state
     * 4. The status must be saved before createStickerComment runs, because the comment refers to
     * its statusId. After that, the list refresh is posted, the sync service is started and the
     * screen closes.
     */
    private void newStatus() {
        Status status = new Status();
        if (mSessionId != null) {
            mType = 7;
            status.setSessionId(mSessionId);
        } else {
            mType = 8;
        }
        // 1 = anonymous, 2 = buru, 3 = both
        if (mAnonymousTv.isChecked() && mBuruTv.isChecked()) {
            maskCode = 3;
        } else if (mAnonymousTv.isChecked()) {
            maskCode = 1;
        } else if (mBuruTv.isChecked()) {
            maskCode = 2;
        }
        if (mSyncCheck.isChecked()) {
            // A checked sync box gives 1 and an unchecked box gives 2. The value is stored only
            // when the screen was not opened from "FROM_YOYO".
            mMomentSync = Status.STATUS_SYNC_TO_MOMENT_OK;
        } else {
            mMomentSync = Status.STATUS_SYNC_TO_MOMENT_NG;
        }
        // The status id is the current time in milliseconds as a string, for example
        // "1700000000000".
        String stautId = String.valueOf(System.currentTimeMillis());
        status.setStatusId(stautId);
        status.setMaskCode(maskCode);
        if (!"FROM_YOYO".equals(mFrom)){
            status.setMomentSync(mMomentSync);
        }
        status.setContent(mContent);
        status.setImage(mImagePath);
        status.setType(mType);
        // The remind list is stored as JSON text, serialized from mSelectedFriends as it is.
        status.setRemendFriends(new Gson().toJson(mSelectedFriends));
        status.setState(4);
        status.setCreatedAt(TimeUtil.getServerTime(this));
        status.setActive(true);
        status.setUid(AccountUtil.getUid(this));
        status.setContentType(Status.STATUS_CONTENT_TYPE_NORMAL);
        status.setIsMyYoYo(true);
        status.save();
        createStickerComment(status.getStatusId());
        // Tells the status list to refresh so that the locally saved status appears before syncing
        // finishes.
        SuccessEvent event = new SuccessEvent("REAL_STATUS_FRAGMENT_REFRESH", null);
        EventBus.getDefault().post(event);
        handleSyncStatus();
        finish();
    }

    /**
     * Creates one StickerComment for the status only when labels exist, then links every label to
     * it through the comment id.
     */
    private void createStickerComment(String statusId) {
        if (labels != null&&labels.size()!=0) {
            StickerComment sc = new StickerComment();
            sc.setStatusId(statusId);
            // The comment id is the current time plus 2 ms, so a clock reading of 1000 gives
            // "1002".
            String stickerCommentId = String.valueOf(System.currentTimeMillis() + 2L);
            sc.setStickerCommentId(stickerCommentId);
            sc.setState(4);
            sc.setUid(AccountUtil.getUid(this));
            sc.setCreatedAt(TimeUtil.getServerTime(this));
            sc.save();
            for (Label lable : labels) {
                lable.setStickerCommentId(stickerCommentId);
                lable.save();
            }
        }
    }

    /**
     * Starts StatusSyncService with action "NEW_STATUS" to upload what newStatus saved.
     */
    private void handleSyncStatus() {
        Bundle bundle = new Bundle();
        bundle.putString("action", "NEW_STATUS");
        CommonUtil.launchService(this, StatusSyncService.class, bundle);
    }

    @OnTextChanged(R.id.content_tv)
    public void onTextChanged() {
        int len = 0;
        mContent = mContentTv.getText().toString();
        if (!TextUtils.isEmpty(mContent)) {
            len = mContent.length();
        }
        mContentLenTv.setText(String.format("%1$d/1200", len));
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Registers with EventBus only while the screen is in the foreground, so the onEventMainThread
     * handlers fire only between onResume and onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.anonymous_layout, R.id.buru_layout})
    public void onButtonClick(View button) {
        switch (button.getId()) {
            case R.id.anonymous_layout:
                mAnonymousTv.setChecked(!mAnonymousTv.isChecked());
                break;
            case R.id.buru_layout:
                mBuruTv.setChecked(!mBuruTv.isChecked());
                break;
        }
    }

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mStatusCreateId) {
            mStatus = (Status) event.getObj();
            if (labelStr != null) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("token", mToken);
                params.put("statusId", mStatus.getStatusId());
                params.put("labels", labelStr);
                params.put("EXTRA_EXTENDED_ID", "REAL_STATUS_FRAGMENT_REFRESH");
                mStickerCreateId = ServiceHelper.getInstance(this).createStickerComment(params);
            } else {
                dismissDialog();
                finish();
            }
            EventBus.getDefault().post(new RefreshEvent(RequestKey.CREATE_STATUS.ordinal(), mStatus.getStatusId()));

        } else if (event.getRequestId() == mStickerCreateId) {
            EventBus.getDefault().post(new RefreshEvent(RequestKey.CREATE_STICKER_COMMENT.ordinal(), mStatus.getStatusId()));
            dismissDialog();
            finish();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        if (event.getRequestId() == mStickerCreateId) {
            dismissDialog();
            finish();
        } else if (event.getRequestId() == mStatusCreateId) {
            dismissDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_REMIND:
                    mSelectedFriends = (ArrayList<UIFriend>) data.getSerializableExtra("friends");
                    if (mSelectedFriends != null && mSelectedFriends.size() != 0) {
                        toUserIds(mSelectedFriends);
                        mSelectedListView.setVisibility(View.VISIBLE);
                        mSelectedFriendAdapter.setList(mSelectedFriends);
                    } else {
                        mSelectedFriendAdapter.clear();
                        mSelectedListView.setVisibility(View.GONE);
                        mUsers = null;
                        mPhones = null;
                    }
                    break;
            }
        }
    }

    /**
     * Splits friends into comma-joined uids (states 0 and 1) and phone numbers (state 3); friends
     * in other states are skipped. Each trailing comma is cut off. For example, uids 5 and 9 give
     * "5,9". A kind with no matches is set to null.
     */
    public void toUserIds(ArrayList<UIFriend> users) {
        if (users != null && !users.isEmpty()) {
            StringBuffer sbUser = new StringBuffer();
            StringBuffer sbPhone = new StringBuffer();
            int size = users.size();
            for (int i = 0; i < size; i++) {
                UIFriend user = users.get(i);
                // States 0 and 1 are collected by uid, state 3 by phone number
                if (user.getState() == 0 || user.getState() == 1) {
                    sbUser.append(user.getUid()).append(",");
                } else if (user.getState() == 3) {
                    sbPhone.append(user.getPhone()).append(",");
                }
            }
            if (sbUser.length() != 0) {
                mUsers = sbUser.toString().substring(0, sbUser.length() - 1);
            } else {
                mUsers = null;
            }
            if (sbPhone.length() != 0) {
                mPhones = sbPhone.toString().substring(0, sbPhone.length() - 1);
            } else {
                mPhones = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the same result as Up but without "from". The super call then performs the
        // normal back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("friends", mSelectedFriends);
            bundle.putString("content", mContent);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_list_view:
            case R.id.remind_layout:
                launchRemindSelectActivity();
                break;
        }
    }

    /**
     * Opens the friend picker with the current selection and session id. Its answer arrives in
     * onActivityResult under REQUEST_CODE_CHOOSE_REMIND.
     */
    private void launchRemindSelectActivity() {
        Intent intent = new Intent(this, RemindSelectActivity.class);
        intent.putExtra("friends", mSelectedFriends);
        intent.putExtra("sessionId", mSessionId);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_REMIND);
    }

    @Override
    public void onItemClick(int position) {
        launchRemindSelectActivity();
    }
}
