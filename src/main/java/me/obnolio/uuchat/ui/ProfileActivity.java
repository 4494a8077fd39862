/*
 * Shows one user's profile. It first draws from the User passed in the intent and the local Status
 * store, then asks ServiceHelper to refresh the user and their statuses. Each outgoing request
 * saves its id in an m...RequestId field, and onEventMainThread compares the arriving event's id
 * with those fields to choose a reaction. Events arrive only while the activity is resumed and
 * registered on EventBus. Alias edits, the hide-moments checkbox, friend requests, deletion and
 * chat launches are bound to views through click annotations. After each change the friend is
 * reloaded from the local User store and updateFriendInfo redraws the whole screen.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.Tag;
import me.obnolio.uuchat.model.Tag_User_Relation;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.adapter.GroupSpacePhotoAdapter;
import me.obnolio.uuchat.ui.widget.FlowGroupLayout;
import me.obnolio.uuchat.ui.widget.HorizontalListView;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.CommonUtil;

public class ProfileActivity extends BaseActivity {

    /**
     * Used both as the page size sent with the status request and as the cap on thumbnails shown,
     * so at most five reach the adapter.
     */
    private static final int PAGE_SIZE = 5;

    private String mToken;
    /**
     * Intent extra "from". When it equals action_filter_activity, back navigation opens the main
     * activity instead of simply closing this one.
     */
    private String mFrom;
    private User mAccount;
    /**
     * The profile being shown. After a successful refresh or settings update it is replaced by a
     * fresh copy read from the User store by uid.
     */
    private User mFriend;

    /**
     * Reused on each redraw to turn the birthday milliseconds into a Date for formatting.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Ids returned by ServiceHelper for the latest request of each kind. Success events are routed
     * by plain equality with these fields.
     */
    private long mReqNewFriendRequestId;
    private long mUpdateAliasRequestId;
    private long mGetFriendInfoRequestId;
    private long mGetStatusRequestId;
    private long mDeleteFriendRequestId;

    private GroupSpacePhotoAdapter mPhotoAdapter;

    @InjectView(R.id.space_img)
    ImageView mAvatarImage;

    @InjectView(R.id.nickname_txt)
    TextView mNicknameTxt;

    @InjectView(R.id.birthday_txt)
    TextView mBirthdayTxt;

    @InjectView(R.id.sex_txt)
    TextView mSexTxt;

    @InjectView(R.id.alias_txt)
    TextView mAliasTxt;

    @InjectView(R.id.status_tv)
    TextView mStatusTv;

    @InjectView(R.id.status_lv)
    HorizontalListView mStatusLv;

    @InjectView(R.id.desc_tv)
    TextView mDescTv;

    @InjectView(R.id.anon_chat_btn)
    Button mAnonBt;

    @InjectView(R.id.real_chat_btn)
    Button mRealBt;

    @InjectView(R.id.alias_bar)
    RelativeLayout mAliasLayout;

    @InjectView(R.id.block_tv)
    TextView mBlockTv;

    @InjectView(R.id.block_cb)
    CheckBox mBlockCb;

    @InjectView(R.id.tags_layout)
    LinearLayout mTagsLayout;

    @InjectView(R.id.flow_view)
    FlowGroupLayout mFlowView;

    @InjectView(R.id.block_box)
    LinearLayout mBlockBox;

    @Override
    protected int getContentView() {
        return R.layout.activity_profile;
    }

    @Override
    protected void initView() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        initListView();
    }

    private void initListView() {
        mPhotoAdapter = new GroupSpacePhotoAdapter(this);
        mStatusLv.setAdapter(mPhotoAdapter);
    }

    /**
     * Asks for one page of the friend's statuses starting from startTime, and initData passes 0.
     * The response is never read directly: the success handler queries the local Status store
     * again.
     */
    private void getStatusList(long startTime) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("listType", 8);
        params.put("targetUid", mFriend.getUid());
        params.put("startTime", startTime);
        params.put("pageSize", PAGE_SIZE);

        mGetStatusRequestId = ServiceHelper.getInstance(this).getStatusList(params);
    }

    /**
     * Keeps statuses that are active, not anonymous and not burn, in list order, up to PAGE_SIZE.
     * For example, 8 statuses where the 2nd is anonymous and the 4th is burn give items 1, 3, 5, 6
     * and 7. A null or empty list leaves the adapter's previous content in place instead of
     * clearing it.
     */
    private void updatePhotoUI(List<Status> statuses) {
        if (statuses != null && !statuses.isEmpty()) {
            int size = statuses.size();
            List<Status> data = new ArrayList<Status>();
            for (int i = 0; i < size && data.size() < PAGE_SIZE; i++) {
                Status status = statuses.get(i);
                if (status.isActive() && !status.isAnonymous() && !status.isBurn()) {
                    data.add(status);
                }
            }
            mPhotoAdapter.replaceAll(data);
        }
    }

    @Override
    protected void initData() {
        mToken = AccountUtil.getToken(this);
        mAccount = User.getUser(AccountUtil.getUid(this));
        mFriend = (User) getIntent().getSerializableExtra("friend");
        mFrom = getIntent().getStringExtra("from");

        if (mFriend != null) {

            updateFriendInfo();
            getStatusList(0);

            // The same cached query runs again in the success handler once the status request has
            // finished.
            List<Status> status = Status.getProfileStatusByUserId(40, mFriend.getUid());
            updatePhotoUI(status);
        }

        getFriendInfo();
    }

    /* Tag */
    private ArrayList<Tag> tags;
    /**
     * Tags of the shown user and of the account. myTags must be loaded before the chip loop
     * because isTheSameWithMe reads it.
     */
    private ArrayList<Tag> myTags;

    /**
     * Rebuilds the chips from scratch on every call, because updateFriendInfo runs again after
     * each refresh; removeAllViews keeps chips from piling up. When there are no tags the whole
     * tag section is hidden.
     */
    private void initTags() {
        tags = (ArrayList<Tag>) Tag_User_Relation.getTagsByUserId(mFriend.getUid());
        myTags = (ArrayList<Tag>) Tag_User_Relation.getTagsByUserId(mAccount.getUid());

        mFlowView.removeAllViews();

        if (tags != null && !tags.isEmpty()) {

            mTagsLayout.setVisibility(View.VISIBLE);
            int color = 0;
            int background = 0;
            Resources res = getResources();

            for (Tag tag : tags) {

                // Inflated against mFlowView so it gets that parent's layout params, but not
                // attached; addView below adds it explicitly.
                TextView tagView = (TextView) getLayoutInflater().inflate(R.layout.user_tags_view, mFlowView, false);
                tagView.setText(tag.getName());

                // Tags shared with the current user are shown in green.
                if (isTheSameWithMe(tag)) {
                    color = res.getColor(R.color.color5_green_normal);
                    background = R.drawable.tags_view_bg_green;
                } else {
                    color = res.getColor(R.color.color10_grey_normal);
                    background = R.drawable.tags_view_bg_gray;
                }

                tagView.setTextColor(color);
                tagView.setBackgroundResource(background);

                mFlowView.addView(tagView);

            }
        } else {
            mTagsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Compares tag ids with equals across all of myTags and returns true if any id matches. It
     * returns false when myTags is null or empty. Each initTags call costs tags times myTags
     * comparisons.
     */
    private boolean isTheSameWithMe(Tag tag) {
        boolean isSame = false;
        if (myTags != null) {
            for (Tag t : myTags) {
                if (t.getTagId().equals(tag.getTagId())) {
                    isSame = true;
                }
            }
        }
        return isSame;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The overflow menu, which holds the remove-friend action, is inflated only when mFriend
        // is already a friend.
        if (mFriend != null && mFriend.isFriend()) {
            getMenuInflater().inflate(R.menu.profile_menu, menu);
            return true;
        } else {
            return super.onCreateOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes through onBackPressed, so the redirect for the filter screen
                // applies here too.
                onBackPressed();
                break;

            case R.id.profile_more_item:
                showPopupMenu();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showPopupMenu() {

        // Anchors the popup to the action-bar view whose id is the menu item's id.
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.profile_more_item));

        popup.inflate(R.menu.profile_item_action_menu);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.remove_item:
                        deleteFriend();
                        break;
                    default:
                        break;
                }

                // Every popup item counts as handled, including ones that do nothing.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Shows a progress dialog and sends the delete. The activity finishes only when the matching
     * SuccessEvent arrives; an ErrorEvent just closes the dialog.
     */
    private void deleteFriend() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        showDialog("删除好友");
        params.put("token", mToken);
        params.put("uid", mFriend.getUid());
        params.put("EXTRA_EXTENDED_ID", "DELETE_FRIENDS");

        mDeleteFriendRequestId = ServiceHelper.getInstance(this).getDeleteFriend(params);

    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(mFrom) && "action_filter_activity".equals(mFrom)) {
            launchMainActivity();
        } else {
            super.onBackPressed();
        }
    }

    private void launchPhotoViewerActivity(String imageUri) {
        CommonUtil.launchActivity(ProfileActivity.this, PhotoViewerActivity.class, "imageUri", imageUri);
    }

    private void updateFriendInfo() {
        // Hide alias related View when the friend is current user.
        String desc = null;
        // Three layouts. On your own profile the chat, alias and block controls are all hidden. A
        // friend gets the real-chat button plus the alias and block rows. A non-friend sees only
        // the anon button, relabelled as an add-friend action.
        if (mAccount.getUid().equals(mFriend.getUid())) {
            mAnonBt.setVisibility(View.GONE);
            mRealBt.setVisibility(View.GONE);
            mAliasLayout.setVisibility(View.GONE);
            mBlockBox.setVisibility(View.GONE);
        } else {
            if (mFriend.isFriend()) {
                mAnonBt.setVisibility(View.GONE);
                mRealBt.setVisibility(View.VISIBLE);
                mAnonBt.setText(getString(R.string.label_anon_chat));
                mRealBt.setText(getString(R.string.label_real_chat));
                mAliasLayout.setVisibility(View.VISIBLE);
                mBlockBox.setVisibility(View.VISIBLE);
            } else {
                mAliasLayout.setVisibility(View.GONE);
                mAnonBt.setVisibility(View.VISIBLE);
                mRealBt.setVisibility(View.GONE);
                mBlockBox.setVisibility(View.GONE);
                // The same button sends a friend request here; onChatButtonClick checks isFriend
                // to decide whether to request or open a chat.
                mAnonBt.setText("加为好友");
            }
        }

        Glide.with(this)
                .load(mFriend.getAvatar())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_avatar_default)
                .error(R.drawable.ic_avatar_default)
                .into(mAvatarImage);

        // Sex codes 1, 2 and 3 set the pronoun in the block label, the sex text and the default
        // description. Any other code leaves those texts as they were and desc stays null.
        if (mFriend.getSex() == 0x01) {
            mBlockTv.setText("不看他的好友圈");
            mSexTxt.setText("男");
            desc = "他很懒，什么也没留下";
        } else if (mFriend.getSex() == 0x02) {
            mBlockTv.setText("不看她的好友圈");
            mSexTxt.setText("女");
            desc = "她很懒，什么也没留下";
        } else if (mFriend.getSex() == 0x03) {
            mBlockTv.setText("不看TA的好友圈");
            mSexTxt.setText("保密");
            desc = "TA很懒，什么也没留下";
        }

        // Desc
        if (!TextUtils.isEmpty(mFriend.getDesc())) {
            // A non-empty description of the user's own overrides the pronoun default. If sex is
            // outside 1 to 3 and there is no description, null is shown.
            desc = mFriend.getDesc();
        }

        mDescTv.setText(desc);

        // With an alias, the alias is the main name and a separate nickname line appears. Without
        // one, the nickname fills the main slot and that line is hidden.
        if (!TextUtils.isEmpty(mFriend.getAlias())) {
            mAliasTxt.setText(mFriend.getAlias());
            mNicknameTxt.setVisibility(View.VISIBLE);
        } else {
            mAliasTxt.setText(mFriend.getNickname());
            mNicknameTxt.setVisibility(View.GONE);
        }

        // Set friend nickname txt.
        mNicknameTxt.setText("昵称：" + mFriend.getNickname());

        if (TextUtils.isEmpty(mFriend.getAlias())) {
            getActionBar().setTitle(mFriend.getNickname());
        } else {
            getActionBar().setTitle(mFriend.getAlias());
        }

        int hideTargetMoments = mFriend.getHideTargetMoments();
        // Only 1 checks the box; 2 and any other value leave it unchecked. updateBlock sends back
        // 1 or 2.
        if (hideTargetMoments == 0x01) {
            // Block this friend.
            mBlockCb.setChecked(true);
        } else if (hideTargetMoments == 0x02) {
            // Donot block this friend.
            mBlockCb.setChecked(false);
        } else {
            // Donot block this friend.
            mBlockCb.setChecked(false);
        }

        mCalendar.setTimeInMillis(mFriend.getBirthday()); //将mFriend.getBirthday（）获取的值转成日期显示再mBirthdayTxt
        // Birthday is treated as epoch milliseconds in the default time zone. For example, 0
        // formats as 1970-01-01 in zones at or east of UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String date = sdf.format(mCalendar.getTime());

        mBirthdayTxt.setText(date);

        // Runs last, once mAccount and mFriend are set, and redraws the tags on every refresh.
        initTags();
    }

    @OnClick(R.id.space_img)
    public void avatarImg() {
        launchPhotoViewerActivity(mFriend.getAvatar());
    }

    @SuppressLint("InflateParams")
    @OnClick(R.id.alias_bar)
    public void updateAlias() {
        // Inflated with a null parent because the AlertDialog supplies its own container, which is
        // why the lint warning is suppressed.
        View view = LayoutInflater.from(ProfileActivity.this).inflate(R.layout.alert_dialog_remark_entry, null);

        final EditText editView = (EditText) view.findViewById(R.id.edit_view);

        if (!TextUtils.isEmpty(mFriend.getAlias())) {
            editView.setText(mFriend.getAlias());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this)
                .setTitle("修改备注名")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty entry only shows a toast and an unchanged alias sends nothing,
                        // so a request goes out only for a new non-empty alias.
                        dialog.dismiss();
                        String alias = editView.getText().toString();
                        if (TextUtils.isEmpty(alias)) {
                            showToast("备注名不能为空");
                        } else if (!alias.equals(mFriend.getAlias())) {
                            updateRemark(alias);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /****************************************************************
     * 不看他的好友圈
     **************************************/
    @OnClick(R.id.block_cb)
    public void updateBlock() {
        // The checkbox has already toggled when this click arrives. Checked sends 1 and unchecked
        // sends 2, the same codes updateFriendInfo reads.
        boolean isChecked = mBlockCb.isChecked();
        if (isChecked) {
            updateHideTragetMoments(1);
        } else {
            updateHideTragetMoments(2);
        }
    }

    /**
     * On success the shared handler reloads mFriend from the store and redraws the screen,
     * including the action-bar title.
     */
    private void updateRemark(String alias) {
        showDialog("正在修改备注名...");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("targetUid", mFriend.getUid());
        params.put("alias", alias);
        params.put("EXTRA_EXTENDED_ID", "CONTACT_FRAGMENT_REFRESH_EXTENDED_ID");

        mUpdateAliasRequestId = ServiceHelper.getInstance(this).updateAlias(params);
    }

    /**
     * Sent through the same updateAlias service call, with a hideTargetMoments field in place of
     * alias. Its id goes into mUpdateAliasRequestId, so success takes the alias reload path.
     */
    private void updateHideTragetMoments(int hideTargetMoments) {
        showDialog("正在修改设置...");
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("targetUid", mFriend.getUid());
        params.put("hideTargetMoments", hideTargetMoments);
        params.put("EXTRA_EXTENDED_ID", "REAL_STATUS_FRAGMENT_REFRESH");

        mUpdateAliasRequestId = ServiceHelper.getInstance(this).updateAlias(params);
    }

    /**
     * The returned object is only checked for null. The screen then reads the friend back from the
     * local User store by uid.
     */
    public void getFriendInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("token", mToken);
        params.put("uid", mFriend.getUid());

        mGetFriendInfoRequestId = ServiceHelper.getInstance(this).getUser(params);
    }

    @OnClick({R.id.anon_chat_btn, R.id.real_chat_btn})
    public void onChatButtonClick(View view) {
        // On your own profile both chat buttons only show a toast.
        if (mAccount.getUid().equals(mFriend.getUid())) {
            showToast("不能和自己聊天");
        } else {
            switch (view.getId()) {
                case R.id.anon_chat_btn:
                    // For a friend, opens ChatActivity with the third buildBundle argument false,
                    // where the real-chat button passes true, and closes the profile. Otherwise it
                    // sends a friend request and waits for the success event.
                    if (mFriend.isFriend()) {
                        onEvent("uu_friend_details_newchat_chat1");
                        CommonUtil.launchActivity(ProfileActivity.this, ChatActivity.class, ChatActivity.buildBundle(mAccount.getUid(), mFriend.getUid(), false, true));
                        finish();
                    } else {
                        showDialog("好友申请发送中...");
                        HashMap<String, Object> params = new HashMap<String, Object>();

                        params.put("token", mToken);
                        params.put("targetUid", mFriend.getUid());

                        mReqNewFriendRequestId = ServiceHelper.getInstance(this).applyToBeFriend(params);
                    }
                    break;
                case R.id.real_chat_btn:
                    onEvent("uu_friend_details_newchat_chat2");
                    CommonUtil.launchActivity(ProfileActivity.this, ChatActivity.class, ChatActivity.buildBundle(mAccount.getUid(), mFriend.getUid(), true, true));
                    finish();
                    break;
                default:
                    break;
            }
        }
    }


    @OnClick(R.id.status_box)
    public void onStatusBoxClick() {
        launchPersonalYoYoActivity();
    }

    @Override
    public File getFileStreamPath(String name) {
        return super.getFileStreamPath(name);
    }

    private void launchPersonalYoYoActivity() {
        Intent intent = new Intent(this, PersonalYoYoActivity.class);
        intent.putExtra("userId", mFriend.getUid());
        startActivity(intent);
    }

    /**
     * Events are received only between onResume and onPause, so replies that arrive while paused
     * get no reaction here.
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

    @Override
    public void onEventMainThread(SuccessEvent event) {
        super.onEventMainThread(event);
        dismissDialog();

        if (event.getRequestId() == mGetFriendInfoRequestId) {
            // Only the null check uses the returned user; the fresh data comes from the local
            // store.
            User u = (User) event.getObj();
            if (u != null) {
                mFriend = User.getUser(mFriend.getUid());
                // Reload from DB and update UI.
                updateFriendInfo();
            }
        } else if (event.getRequestId() == mReqNewFriendRequestId) {
            showToast("你的好友申请已经成功发送了哟~");
            // Disabling the button keeps the friend request from being sent twice.
            mAnonBt.setText("等待验证...");
            mAnonBt.setEnabled(false);
        } else if (event.getRequestId() == mUpdateAliasRequestId) {
            // Reload from DB and update UI.
            mFriend = User.getUser(mFriend.getUid());
            updateFriendInfo();
        } else if (event.getRequestId() == mGetStatusRequestId) {
            // Same cached query as in initData, now updated by the finished request.
            List<Status> statusList = Status.getProfileStatusByUserId(40, mFriend.getUid());
            updatePhotoUI(statusList);
        } else if (event.getRequestId() == mDeleteFriendRequestId) {
            dismissDialog();
            finish();
        }
    }

    @Override
    public void onEventMainThread(ErrorEvent event) {
        super.onEventMainThread(event);
        dismissDialog();

        if (event.getRequestId() == mDeleteFriendRequestId) {
            dismissDialog();
        }
    }

    @Override
    protected String getSubClassName() {
        return getClass().getSimpleName();
    }
}
