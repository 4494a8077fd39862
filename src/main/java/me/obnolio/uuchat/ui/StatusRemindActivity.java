/*
 * Lets the user publish a status image with its stickers and choose friends to remind about it.
 * initData reads the session id, image path, friends and labels from the launching Intent. It
 * joins the friends into uid and phone strings, serializes the labels to JSON and places each
 * label's sticker over the image. Publishing sends a create-status request, and its success may
 * chain a sticker-comment request; stored request ids link the EventBus replies to these calls. On
 * home or back, the current friend list is returned to the caller.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.InjectView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Label;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.Sticker;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.SelectedRemindFriendAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.SingleTouchViewManager;
import me.obnolio.uuchat.util.SpecificClassExclusionStrategy;

public class StatusRemindActivity extends BaseActivity implements View.OnClickListener, SelectedRemindFriendAdapter.OnRemindItemClickLitener {

    /**
     * Request code used to start RemindSelectActivity; onActivityResult only reads results that
     * carry this code.
     */
    public static final int REQUEST_CODE_CHOOSE_REMIND = 8;

    @InjectView(R.id.selected_list_view)
    RecyclerView mSelectedListView;

    @InjectView(R.id.sticker_layout)
    RelativeLayout mLayout;

    @InjectView(R.id.remind_layout)
    RelativeLayout mRemindLayout;

    @InjectView(R.id.status_img)
    ImageView mImageView;

    /**
     * Request ids returned by ServiceHelper; the event handlers compare each event's request id
     * with these to tell the status reply from the sticker-comment reply.
     */
    private long mStatusCreateId;
    private long mStickerCreateId;

    /**
     * Comma-joined uids of selected friends in state 0 or 1, or null when there are none; sent as
     * the uids parameter.
     */
    private String mUsers;

    /**
     * Comma-joined phones of selected friends in state 3, or null when there are none; sent as the
     * phones parameter.
     */
    private String mPhones;

    private SelectedRemindFriendAdapter mSelectedFriendAdapter;

    private String mToken;
    private String mSessionId;

    private int mWidth;
    private String mImagePath;

    private SingleTouchViewManager mSingleTouchViewManager;
    /**
     * JSON of the labels; it stays null when the label list is empty, and then the success handler
     * finishes without a sticker-comment request.
     */
    private String labelStr;
    private Status mStatus;
    private ArrayList<Label> labels;

    private ArrayList<UIFriend> mSelectedFriends;


    @Override
    protected int getContentView() {
        return R.layout.activity_status_remind;
    }

    @Override
    protected void initView() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle("提醒谁看");
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        Intent intent = getIntent();
        mSessionId = intent.getStringExtra("sessionId");
        mImagePath = intent.getStringExtra("imagePath");
        mSelectedFriends = (ArrayList<UIFriend>) getIntent().getSerializableExtra("friends");
        labels = (ArrayList<Label>) getIntent().getSerializableExtra("labels");
        // Fills mUsers and mPhones from the friends passed in, so publishing works without opening
        // the selector again.
        toUserIds(mSelectedFriends);
        initlabls();
        initSelectFriends();
    }

    private void initSelectFriends() {
        //初始化已选好友列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mSelectedListView.setLayoutManager(linearLayoutManager);
        mSelectedFriendAdapter = new SelectedRemindFriendAdapter(this);
        mSelectedFriendAdapter.setmOnItemClickLitener(this);
        mSelectedListView.setAdapter(mSelectedFriendAdapter);

        // A null friend list leaves the adapter empty.
        if (mSelectedFriends != null) {
            mSelectedFriendAdapter.setList(mSelectedFriends);
        }

        // Tapping the remind row or the selected strip opens the friend selector.
        mRemindLayout.setOnClickListener(this);
        mSelectedListView.setOnClickListener(this);
    }

    private void initlabls() {

        if (labels.size() != 0) {
            // Gson is built with SpecificClassExclusionStrategy for Model.class before the labels
            // are serialized; the result is sent later as the labels parameter.
            Gson gson = new GsonBuilder().setExclusionStrategies(new SpecificClassExclusionStrategy(null, Model.class)).create();
            labelStr = gson.toJson(labels);
        }


        // Screen width scales both x and y of each label, so the stored coordinates are fractions
        // of the width: x=0.5, y=0.25 on a 1080-pixel-wide screen places the sticker at (540,
        // 270).
        mWidth = DensityUtil.getScreenWidth(this);
        if (!TextUtils.isEmpty(mImagePath)) {
            Glide.with(this).load(mImagePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(mImageView);
        }
        mSingleTouchViewManager = new SingleTouchViewManager(this, mLayout);
        for (Label lable : labels) {
            // Loads the locally stored sticker whose stickerId matches the label, to get its
            // images and geometry.
            Sticker sticker = new Select().from(Sticker.class).where("stickerId=?", lable.getStickerId()).executeSingle();
            ArrayList<String> images = new ArrayList<>();
            for (String image : sticker.getImages_()) {
                images.add(image);
            }
            // The label supplies rotation, position, scale, text and flip; the sticker supplies
            // images, id, type and the th, tw, tx and ty values.
            mSingleTouchViewManager.addStickerView(lable.getRotation(), new PointF(lable.getX() * mWidth, lable.getY() * mWidth), lable.getScale(), images, false, sticker.getStickerId(), null, sticker.getStickerType(), sticker.getTh(), sticker.getTw(), sticker.getTx(), sticker.getTy(), lable.getText(), lable.getIsYFliped());
        }
    }

    /**
     * Below API 18 the condensed title is replaced by its plain string form.
     */
    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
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
            // Home returns the current selection as RESULT_OK and finishes, the same result the
            // back key sets.
            case android.R.id.home:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("friends", mSelectedFriends);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.issue_item:
                // Starts publishing; the activity stays open until the event handlers finish it.
                newStatus();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.issue_menu, menu);
        // The publish item's title comes from an HTML string resource formatted with the color
        // #ec5d0f.
        menu.findItem(R.id.issue_item).setTitle(Html.fromHtml(getString(R.string.label_issue_with_color, "#ec5d0f")));
        return true;
    }

    private void newStatus() {
        // The dialog stays up until the request chain succeeds or an error event dismisses it.
        showDialog("正在发布动态...");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", mToken);

        // With a session id the request uses type 7 and carries the session; without one it uses
        // type 6.
        if (mSessionId != null) {
            params.put("type", 7); // 新建动态类型
            params.put("sessionId", mSessionId);
        } else {
            params.put("type", 6); // 新建动态类型
        }

        // The image is attached as a File only when a path was passed in.
        if (mImagePath != null) {
            params.put("image", new File(mImagePath));
        }

        // Either value may be null when no selected friend has that kind of contact.
        params.put("uids", mUsers);
        params.put("phones", mPhones);
        // The refresh target sent with the request depends on whether a session id is present.
        if (mSessionId == null) {
            params.put("EXTRA_EXTENDED_ID", "TAB_REAL_STATUS");
        } else {
            params.put("EXTRA_EXTENDED_ID", "SPACE_FRAGMENT_REFRESH");
        }
        // Keeps the id so onEventMainThread can recognise this request's reply.
        mStatusCreateId = ServiceHelper.getInstance(this).createStatus(params);
    }


    @Override
    protected String getSubClassName() {
        return this.getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means the handlers below only run
        // while this activity is in the foreground.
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
        // On status success the new Status is kept. If labels exist, a sticker-comment request is
        // chained and the dialog stays up; otherwise the activity closes. In both cases a
        // CREATE_STATUS RefreshEvent with the status id is posted.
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
            //此处带回去的结果也没意义了,status直接在event里面
            finish();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        // A failed sticker comment still closes the activity because the status already exists. A
        // failed status only dismisses the dialog, so the user can publish again.
        if (event.getRequestId() == mStickerCreateId) {
            dismissDialog();
            //此处带回去的结果也没意义了,status直接在event里面
            finish();
        } else if (event.getRequestId() == mStatusCreateId) {
            dismissDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selector leaves the previous selection untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_REMIND:
                    mSelectedFriends = (ArrayList<UIFriend>) data.getSerializableExtra("friends");

                    // An empty selection must clear mUsers and mPhones here, because toUserIds
                    // returns early on empty input and would keep the old values.
                    if (mSelectedFriends == null || mSelectedFriends.size() == 0) {
                        mSelectedFriendAdapter.clear();
                        mUsers = null;
                        mPhones = null;
                    } else {
                        toUserIds(mSelectedFriends);
                        mSelectedFriendAdapter.setList(mSelectedFriends);
                    }
                    break;
            }
        }
    }


    /**
     * Splits friends by state into uid and phone lists. For friends (state 0, uid 5), (state 3,
     * phone p), (state 1, uid 9), mUsers becomes "5,9" and mPhones becomes "p". Friends in any
     * other state are skipped, and null or empty input changes nothing.
     */
    public void toUserIds(ArrayList<UIFriend> users) {
        if (users == null || users.isEmpty()) {
            return;
        }
        StringBuffer sbUser = new StringBuffer();
        StringBuffer sbPhone = new StringBuffer();
        int size = users.size();
        for (int i = 0; i < size; i++) {
            UIFriend user = users.get(i);
            // states 0 and 1 are sent as uids, state 3 as phone numbers
            if (user.getState() == 0 || user.getState() == 1) {
                sbUser.append(user.getUid()).append(",");
            } else if (user.getState() == 3) {
                sbPhone.append(user.getPhone()).append(",");
            }
        }

        // Drops the trailing comma that the loop appends after every entry.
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back only sets the result; super.onKeyDown still performs the normal back handling that
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("friends", mSelectedFriends);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The strip and the remind row both open the selector.
        switch (v.getId()) {
            case R.id.selected_list_view:
            case R.id.remind_layout:
                launchRemindSelectActivity();
                break;
        }

    }

    private void launchRemindSelectActivity() {
        // Passes the current selection and session id to the selector, whose result comes back
        // through onActivityResult.
        Intent intent = new Intent(this, RemindSelectActivity.class);
        intent.putExtra("friends", mSelectedFriends);
        intent.putExtra("sessionId", mSessionId);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_REMIND);
    }

    @Override
    public void onItemClick(int position) {
        // Any tapped item reopens the selector, whatever the position.
        launchRemindSelectActivity();
    }

}
