/*
 * Shows and edits one group space's settings, identified by the "sessionId" intent extra. initData
 * reads the Space from local storage through Space.getSpace, and fetches it only when that returns
 * null. Each user action sends a request through ServiceHelper and keeps the returned id in one of
 * the m*RequestId fields. Results come back as SuccessEvent or ErrorEvent on the main thread and
 * are matched against those ids. Most successful results re-read the Space and call updateUI, so
 * local storage stays the one source the screen is drawn from. Changing the cover chains three
 * activities: picker, crop, then upload.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norratro.mediapicker.MediaPicker;
import com.norratro.mediapicker.model.Media;
import com.norratro.mediapicker.ui.MediaPickerActivity;

import de.greenrobot.event.EventBus;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Message;
import me.obnolio.uuchat.model.Sharing;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ActionBarUtil;
import me.obnolio.uuchat.util.CommonUtil;
import me.obnolio.uuchat.util.ImageUtil;
import me.obnolio.uuchat.util.ShareBuilder;

public class GroupSpaceSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes keep onActivityResult's branches apart: image picker results use 4 and crop
     * results use 6.
     */
    private static final int REQUEST_CODE_PICKER_IMAGES = 4;
    public static final int REQUEST_CODE_CROP_IMAGE = 6;

    @InjectView(R.id.image_iv)
    ImageView mImageIv;
    @InjectView(R.id.name_box)
    LinearLayout mNameBox;
    @InjectView(R.id.name_tv)
    TextView mNameTv;
    @InjectView(R.id.name_arrow_iv)
    ImageView mNameArrowIv;
    @InjectView(R.id.search_box)
    LinearLayout mSearchBox;
    @InjectView(R.id.search_cb)
    CheckBox mSearchCb;
    @InjectView(R.id.verify_box)
    LinearLayout mVerifyBox;
    @InjectView(R.id.verify_cb)
    CheckBox mVerifyCb;
    @InjectView(R.id.complaint_box)
    LinearLayout mComplaintBox;
    @InjectView(R.id.quit_btn)
    Button mQuitBtn;
    private ActionBar mActionBar;
    private Space mSpace;
    private String mToken;
    private String mUid;
    private String mSessionId;
    /**
     * Each id is compared with SuccessEvent/ErrorEvent.getRequestId() to tell which request an
     * event answers. An id holds 0 until its request has been sent once.
     */
    private long mQuitGroupRequestId;
    private long mUpdateSpaceNameRequestId;
    private long mUpdateSpaceCoverRequestId;
    private long mGetSpaceRequestId;
    private long mUpdateSpaceSearchableRequestId;
    private long mUpdateSpaceJoinAuditNeededRequestId;
    private long mShareRequestId;

    @Override
    protected int getContentView() {
        return R.layout.activity_group_space_setting;
    }

    @Override
    protected void initView() {
        initActionBar();
        // Click handling for the view ids below is also bound through @OnClick. A later
        // setOnClickListener call replaces whatever listener the view had before.
        initMemberGridViewFooter();
    }

    private void initMemberGridViewFooter() {
        mNameBox.setOnClickListener(this);
        mComplaintBox.setOnClickListener(this);
        mQuitBtn.setOnClickListener(this);
    }

    private void initActionBar() {
        mActionBar = this.getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setTitle("圈子设置");

        // The home-up icon and title colour are set by the helper after the bar options, so they
        // apply to the title that is now shown.
        ActionBarUtil.setActionBarHomeUpDrawable(this, R.drawable.ic_home_up_black);
        ActionBarUtil.setActionBarTitleColor(this, getColorResources(R.color.color6_black_normal));
    }

    private int getColorResources(int resId) {
        return getResources().getColor(resId);
    }

    @Override
    protected void initData() {
        // Token and uid come from the stored account. mUid is compared with Space.getUid() to
        // decide owner-only controls.
        mToken = AccountUtil.getToken(this);
        mUid = AccountUtil.getUid(this);
        mSessionId = this.getIntent().getStringExtra("sessionId");
        mSpace = Space.getSpace(mSessionId);
        // When there is no local copy, the fetch is started, but updateUI still runs at once.
        // Every setter below skips its work while mSpace is null, and the screen is filled when
        // the GET_SPACE response arrives.
        if (mSpace == null) {
            getSpace();
        }
        updateUI();

    }

    private void getSpace() {
        showDialog("正在获取圈子信息...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        // Keeping this id lets the success handler dismiss the progress dialog for this request
        // only.
        mGetSpaceRequestId = ServiceHelper.getInstance(this).getSpace(params);

    }

    /**
     * Redraws every part of the screen from mSpace. It is called again after each change is saved,
     * so the setters must stay idempotent.
     */
    private void updateUI() {
        setGroupImage();
        setGroupName();
        setGroupPermission();
        setArrowIcon();
        setQuitButton();
    }

    private void setGroupImage() {
        if (mSpace != null) {
            // Caches both the source and the resized image on disk, so redrawing after each update
            // does not download the cover again.
            Glide.with(this).load(mSpace.getCover())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(mImageIv);
        }
    }

    private void setGroupName() {
        if (mSpace != null) {
            String name = mSpace.getName();
            // Falls back to a fixed label when the name is null or empty.
            if (TextUtils.isEmpty(name)) {
                name = "群聊";
            }
            mNameTv.setText(name);
        }
    }

    private void setGroupPermission() {
        if (mSpace != null) {
            // Only the space owner, whose uid matches mUid, can see the permission rows. Everyone
            // else gets both rows hidden.
            if (mSpace.getUid().equals(mUid)) {
                int privacy = mSpace.getPrivacy();
                int searchable = mSpace.getSearchable();
                int joinAuditNeeded = mSpace.getJoinAuditNeeded();

                // Privacy 1 shows only the join-verification row. Privacy 2 and any other value
                // hide both rows. The search row is hidden in every branch.
                if (privacy == 1) {
                    mSearchBox.setVisibility(View.GONE);
                    mVerifyBox.setVisibility(View.VISIBLE);
                }
                else if (privacy == 2) {
                    mSearchBox.setVisibility(View.GONE);
                    mVerifyBox.setVisibility(View.GONE);
                }
                else {
                    mSearchBox.setVisibility(View.GONE);
                    mVerifyBox.setVisibility(View.GONE);
                }

                // The server values are treated as flags: 1 means on, and any other value means
                // off. The click handler sends 1 or 2 back.
                if (searchable == 1) {
                    mSearchCb.setChecked(true);
                } else {
                    mSearchCb.setChecked(false);
                }

                if (joinAuditNeeded == 1) {
                    mVerifyCb.setChecked(true);
                } else {
                    mVerifyCb.setChecked(false);
                }

            } else {
                mSearchBox.setVisibility(View.GONE);
                mVerifyBox.setVisibility(View.GONE);
            }
        }
    }

    private void setArrowIcon() {
        // The arrow marks the name as editable. It is shown only to the owner, matching the owner
        // check in onClick for name_box.
        if (mSpace != null && mSpace.getUid().equals(mUid)) {
            mNameArrowIv.setVisibility(View.VISIBLE);
        } else {
            mNameArrowIv.setVisibility(View.GONE);
        }
    }

    private void setQuitButton() {
        mQuitBtn.setText("退出圈子");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes this screen. The call still falls through to super, so the base class can also
        // see the item.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means request results are delivered
        // here only while the screen is in the foreground.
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

        // Branches are tried in order and the first match wins. The extended-id checks come before
        // the mGetSpaceRequestId check, so a GET_SPACE response tagged with that extended id is
        // handled there, and that branch does not dismiss the progress dialog.
        if (event.getRequestId() == mQuitGroupRequestId) {
            dismissDialog();

            // After leaving, the message list for the session is refreshed, and a RefreshEvent
            // keyed by QUIT_GROUP's ordinal tells other subscribers which session was left. Only
            // then does the screen close.
            this.getMessages();
            RefreshEvent e = new RefreshEvent(RequestKey.QUIT_GROUP.ordinal(), mSessionId);
            EventBus.getDefault().post(e);

            finish();

        } else if (event.getRequestId() == mUpdateSpaceNameRequestId) {
            dismissDialog();
            mSpace = Space.getSpace(mSessionId);
            updateUI();

            // A rename also pulls new messages for the session.
            this.getMessages();

        } else if (event.getRequestId() == mUpdateSpaceCoverRequestId) {
            dismissDialog();
            mSpace = Space.getSpace(mSessionId);
            updateUI();

        } else if ("GET_SESSION".equals(event.getExtendedId())) {
            mSpace = Space.getSpace(mSessionId);
            updateUI();
        } else if ("GET_SPACE".equals(event.getExtendedId())) {
            mSpace = Space.getSpace(mSessionId);
            updateUI();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
            mSpace = Space.getSpace(mSessionId);
            updateUI();

        } else if (event.getRequestId() == mUpdateSpaceSearchableRequestId) {
            dismissDialog();
            mSpace = Space.getSpace(mSessionId);
            updateUI();

        } else if (event.getRequestId() == mUpdateSpaceJoinAuditNeededRequestId) {
            dismissDialog();
            mSpace = Space.getSpace(mSessionId);
            updateUI();
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            // The success payload for a share request is a Sharing object. Its title, description,
            // image URL and link build the share sheet.
            Sharing sharing = (Sharing)event.getObj();

            OnekeyShare oks = ShareBuilder.buildShare(sharing.getTitle(), sharing.getDesc(), sharing.getImgUrl(), sharing.getShareUrl(), null);
            // 将 UUChat 作为分享平台
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.logo_uuchat);
            String label = getResources().getString(R.string.label_uuchat);
            // Adds an extra in-app target to the share sheet. Choosing it opens the friend picker
            // for this session instead of an outside platform.
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View v) {
                    launchFriendPickerActivity();
                }
            };
            oks.setCustomerLogo(logo, logo, label, listener);
            oks.show(this);

        }
    }

    private void launchFriendPickerActivity() {
        CommonUtil.launchActivity(this, FriendPickerActivity.class, "sessionId", mSpace.getSessionId());
    }

    private void getMessages() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("EXTRA_EXTENDED_ID", "GET_MESSAGES");
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        // lastMsgTime is the creation time of the newest message not sent by mUid, or 0 when there
        // is none, so the request covers everything after that point.
        Message message = mSpace == null ? null : mSpace.getLatestMessageNotMine(mUid);
        params.put("lastMsgTime", message == null ? 0L : message.getCreatedAt());
        ServiceHelper.getInstance(this).getMessageList(params);
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        // Failures only close the progress dialog. Sharing is the only request that also shows a
        // toast. Searchable and join-audit failures also redraw the checkboxes from mSpace.
        super.onEventMainThread(event);
        if (event.getRequestId() == mQuitGroupRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mUpdateSpaceNameRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mUpdateSpaceCoverRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mGetSpaceRequestId) {
            dismissDialog();
        } else if (event.getRequestId() == mUpdateSpaceSearchableRequestId) {
            dismissDialog();
            setGroupPermission();
        } else if (event.getRequestId() == mUpdateSpaceJoinAuditNeededRequestId) {
            dismissDialog();
            setGroupPermission();
        } else if (event.getRequestId() == mShareRequestId) {
            dismissDialog();
            showToast("分享失败");
        }
    }

    @OnClick({R.id.image_iv, R.id.share_box, R.id.name_box, R.id.search_cb, R.id.verify_cb, R.id.complaint_box, R.id.quit_btn})
    @Override
    public void onClick(View v) {
        // Image and name edits are owner-only; clicks from other members do nothing. The checkbox
        // cases read the state the click has just toggled to.
        switch (v.getId()) {
            case R.id.image_iv:
                if (mSpace != null && mSpace.getUid().equals(mUid)) {
                    takePicture();
                }
                break;

            case R.id.share_box:
                if (mSpace != null) {
                    share();
                }
                break;

            case R.id.name_box:
                if (mSpace != null && mSpace.getUid().equals(mUid)) {
                    buildUpdateSessionDialog().show();
                }
                break;

            case R.id.search_cb: {
                // The checkbox maps to the server flag: checked sends 1, unchecked sends 2.
                updateSpaceSearchable(mSearchCb.isChecked() ? 1 : 2);
                break;
            }

            case R.id.verify_cb: {
                updateSpaceJoinAuditNeeded(mVerifyCb.isChecked() ? 1 : 2);
                break;
            }

            case R.id.complaint_box:
                launchComplaintActivity();
                break;

            case R.id.quit_btn: {
                buildQuitGroupDialog().show();
            }
            break;
        }
    }

    private void share() {
        // Share type 3 is sent with the space's spaceId as the resource, looked up again by the
        // current space's session id.
        int shareType = 3;
        Space space = Space.getSpace(mSpace.getSessionId());
        String resId = space.getSpaceId();
        sharing(shareType, resId);
    }

    private void sharing(int shareType, String resId) {
        this.showDialog("获取分享信息...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("shareType", shareType);
        params.put("resourceId", resId);
        mShareRequestId = ServiceHelper.getInstance(this).share(params);
    }

    private void takePicture() {
        // MediaPicker is set up through static calls, so these settings last between launches. The
        // count is reset to 0 and the limit set to 1 so exactly one new image can be picked.
        MediaPicker.showImage();
        MediaPicker.showCamera(true);
        MediaPicker.setSelectionLimit(1);
        MediaPicker.setSelectedMediaCount(0);
        Intent intent = new Intent(this, MediaPickerActivity.class);
        startActivityForResult(intent, REQUEST_CODE_PICKER_IMAGES);
    }

    /**
     * Request code for the privacy activity below. A RESULT_OK only triggers a re-read of the
     * stored Space.
     */
    private static final int REQUEST_CODE = 16;

    private void launchUpdateSpacePrivacyActivity() {
        Intent intent = new Intent(this, UpdateSpacePrivacyActivity.class);
        intent.putExtra("privacy", mSpace.getPrivacy());
        intent.putExtra("sessionId", mSessionId);
        CommonUtil.launchActivityForResult(this, intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 获取隐私设置
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            mSpace = Space.getSpace(mSessionId);
            updateUI();
        }

        // 选择图片
        else if (requestCode == REQUEST_CODE_PICKER_IMAGES && resultCode == RESULT_OK) {

            if (data != null && data.getExtras() != null) {
                // The picker returns a serialized list under "selectedMedias". Only the first item
                // is used, because takePicture limits the selection to one.
                List<Media> photos = (ArrayList<Media>) data.getExtras().getSerializable("selectedMedias");
                if (photos != null && !photos.isEmpty()) {
                    String imagePath = photos.get(0).getData();

                    // The picked image is copied to a new file path first, and that copy is what
                    // the crop screen receives.
                    String path = ImageUtil.generateFilePath();
                    ImageUtil.createTempFile(imagePath, path);

                    startCropImage(path);

                } else {
                    showToast("你没有选择任何图片");
                }
            }
        }

        // 裁剪图片
        else if (requestCode == REQUEST_CODE_CROP_IMAGE && resultCode == RESULT_OK) {
            // The crop screen returns the path of the finished image under "image-path". That path
            // becomes the cover upload.
            String imagePath = data.getStringExtra("image-path");
            if (imagePath == null) {
                showToast("无法访问你的图片");
            } else {
                updateSpaceCover(imagePath);
            }
        }
    }

    private void startCropImage(String path) {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        // Asks for a 416:314 crop ratio and allows scaling up when the source is smaller.
        intent.putExtra("aspectX", 416);
        intent.putExtra("aspectY", 314);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private void launchComplaintActivity() {
        Bundle bundle = new Bundle();
        // The complaint screen gets model 2 and the session id.
        bundle.putInt("model", 2);
        bundle.putString("sessionId", mSessionId);
        CommonUtil.launchActivity(this, ComplaintActivity.class, bundle);
    }

    private AlertDialog buildQuitGroupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("退出圈子")
                .setMessage("退出圈子后，你将不再收到此圈子的任何信息，真的要退出吗？")
                .setPositiveButton("残忍退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The dialog is dismissed before the request starts. quitGroup then shows
                        // its own progress dialog.
                        quitGroup();
                    }
                }).setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    private void quitGroup() {
        showDialog("正在退群...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        mQuitGroupRequestId = ServiceHelper.getInstance(this).quitGroup(params);
    }

    private AlertDialog buildUpdateSessionDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.alert_dialog_groupname_entry, null);
        final EditText editView = (EditText) view.findViewById(R.id.edit_view);
        // The field starts with the current name. The positive button rejects an empty name with a
        // toast and sends nothing when the name is unchanged.
        editView.setText(mSpace.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this).setTitle("修改圈子名称")
                .setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();

                        String name = editView.getText().toString();

                        if (TextUtils.isEmpty(name)) {
                            showToast("圈子名称不能为空");
                        } else if (!name.equals(mSpace.getName())) {
                            updateSpaceName(name);
                        }

                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * The searchable and join-audit updates both use updateSpace, but each keeps its own request
     * id so the success branches can tell them apart.
     */
    private void updateSpaceSearchable(int searchable) {
        showDialog("正在修改圈子权限...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        params.put("searchable", searchable);
        mUpdateSpaceSearchableRequestId = ServiceHelper.getInstance(this).updateSpace(params);
    }

    private void updateSpaceJoinAuditNeeded(int joinAuditNeeded) {
        showDialog("正在修改圈子权限...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        params.put("joinAuditNeeded", joinAuditNeeded);
        mUpdateSpaceJoinAuditNeededRequestId = ServiceHelper.getInstance(this).updateSpace(params);
    }

    private void updateSpaceName(String name) {
        showDialog("正在修改圈子名称...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        params.put("name", name);
        mUpdateSpaceNameRequestId = ServiceHelper.getInstance(this).updateSpace(params);
    }

    private void updateSpaceCover(String imagePath) {
        showDialog("正在上传图片...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);
        params.put("sessionId", mSessionId);
        // The cover file is attached only if it exists on disk. Otherwise the update is still
        // sent, with only the token and session id.
        if (imagePath != null) {
            File file = new File(imagePath);
            if (file.exists()) {
                params.put("cover", file);
            }
        }
        mUpdateSpaceCoverRequestId = ServiceHelper.getInstance(this).updateSpace(params);
    }
}
