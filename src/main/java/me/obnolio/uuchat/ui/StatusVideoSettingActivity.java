/*
 * Lets the user finish a video status before publishing it: edit its text, pick friends to remind,
 * and toggle the anonymous and sync options. initData reads the upload info, privacy, friends,
 * origin and draft text from the launching intent and fills the views, so the @InjectView fields
 * must already be bound. Text edits are mirrored into mContent, and a new remind selection returns
 * through onActivityResult and refreshes the adapter. Home or back hands the friends and text back
 * to the caller, while the issue menu item saves a Status and the FileUploadInfo and returns
 * maskCode.
 */
package me.obnolio.uuchat.ui;

import android.app.ActionBar;
import android.content.Intent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.util.ArrayList;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.FileUploadInfo;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.UIFriend;
import me.obnolio.uuchat.ui.adapter.SelectedRemindFriendAdapter;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.DensityUtil;

/**
 * 视频编辑
 * 
 */
public class StatusVideoSettingActivity extends BaseActivity implements View.OnClickListener, SelectedRemindFriendAdapter.OnRemindItemClickLitener{
	
	/**
	 * Passed to startActivityForResult in launchRemindSelectActivity and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_CHOOSE_REMIND = 8;
	
	/**
	 * The view fields below are assigned by StatusVideoSettingActivity$$ViewInjector.inject from
	 * these layout ids and set back to null by its reset.
	 */
	@InjectView(R.id.selected_list_view) RecyclerView mSelectedListView;
	@InjectView(R.id.sticker_layout) RelativeLayout mLayout;
	@InjectView(R.id.content_tv) EditText mContentTv;
	@InjectView(R.id.content_len_tv) TextView mContentLenTv;
	@InjectView(R.id.remind_layout) RelativeLayout mRemindLayout;
	@InjectView(R.id.status_img) ImageView mImageView;
	@InjectView(R.id.anonymous_check) CheckBox mAnonymousTv; //匿名
	@InjectView(R.id.buru_check) CheckBox mBuruTv;
	@InjectView(R.id.play_img) ImageView playIv;
	@InjectView(R.id.anonymous_layout) RelativeLayout mAnonymousLayout;
	@InjectView(R.id.sync_layout) RelativeLayout mSyncLayout;
	@InjectView(R.id.sync_check) CheckBox mSyncCheck;
	
	/**
	 * Cover image shown through Glide; the video path is only handed on to VideoPlayerActivity.
	 */
	private String mImagePath;
	private String mVideoPath;
	//其他参数
	private String mContent;//延续的文案
	private String mSessionId;//部落ID，和session ID是一个
	/**
	 * Defaults to -1 when the extra is missing; only the value 4 changes anything in this screen.
	 */
	private int mPrivacy;//部落的隐私模式也传过来，若是为悠悠部落则匿名控件不显示；
	/**选取的提醒好友*/
	private ArrayList<UIFriend> mSelectedFriends;
	//适配器
	private SelectedRemindFriendAdapter mSelectedFriendAdapter;
	
	/**
	 * Starts at 0 and is sent both in the result intent and in the saved Status.
	 */
	private int maskCode;//匿名时为3
	/**
	 * Set at publish time: 1 when the sync checkbox is checked, 2 otherwise.
	 */
	private int mMomentSync;
	/**
	 * The upload id from FileUploadInfo is reused as the Status id, so the saved Status and its
	 * upload info carry the same id.
	 */
	private String statusId;
	private FileUploadInfo mFileUploadInfo;
	
	private String mToken;
	private int mWidth;
	
	/**
	 * Only the literal "FROM_YOYO" is tested, to hide the sync row.
	 */
	private String mFrom;

	@Override
	protected int getContentView() {
		return R.layout.activity_status_video_setting;
	}

	@Override
	protected void initView() {
		
		// The home arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("提醒谁看");
		
		mSyncLayout.requestFocus();
	}

	@Override
	protected void initData() {
		mToken = AccountUtil.getToken(this);
		Intent intent = getIntent();
		// Without this extra, the image and video paths and statusId stay null; initVideo's
		// isEmpty check then skips the image load.
		mFileUploadInfo = (FileUploadInfo) getIntent().getSerializableExtra("fileUploadInfo");
		if (mFileUploadInfo != null) {
			mImagePath = mFileUploadInfo.getLocImgPath();
			mVideoPath = mFileUploadInfo.getLocVideoPath();
			statusId = mFileUploadInfo.getUploadId();
		}
		mSessionId = intent.getStringExtra("sessionId");
		mPrivacy = intent.getIntExtra("privacy", -1);
		mSelectedFriends = (ArrayList<UIFriend>) getIntent().getSerializableExtra("friends");
		//部落的隐私为优优部落以后，匿名和提醒好友的控件都不显示
		if (mPrivacy == Space.SPACE_PRIVACY_ACTIVITY) {
			mAnonymousLayout.setVisibility(View.GONE);
			mRemindLayout.setVisibility(View.GONE);
        } 
		
		//从Yoyo中启动，则不显示同步到悠聊
		mFrom = intent.getStringExtra("from");
		// equals is called on the literal, so a missing "from" extra (null) leaves the sync row
		// visible.
		if ("FROM_YOYO".equals(mFrom)) {
			mSyncLayout.setVisibility(View.GONE);
		} else {
			mSyncLayout.setVisibility(View.VISIBLE);
		}
		mContent = intent.getStringExtra("content");
		// setText here fires the TextWatcher registered by the injector, so onTextChanged runs at
		// once and the counter starts at the draft's length.
		initContent();
		initVideo();
		// Must run after mSelectedFriends has been read, because it decides whether the strip is
		// shown.
		initSelectFriends();
	}
	
	private void initContent() {
		mContentTv.setText(mContent);
	}
	
	private void initSelectFriends() {
        // Horizontal layout, so the chosen friends appear as a single scrolling strip.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);  
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        
        mSelectedListView.setLayoutManager(linearLayoutManager); 
        //适配器初始化
        mSelectedFriendAdapter = new SelectedRemindFriendAdapter(this);
        mSelectedFriendAdapter.setmOnItemClickLitener(this);
        mSelectedListView.setAdapter(mSelectedFriendAdapter);
        // Here only a null list hides the strip; onActivityResult also hides it for an empty list.
        if (mSelectedFriends != null) {
            mSelectedFriendAdapter.setList(mSelectedFriends);
		} else {
			mSelectedListView.setVisibility(View.GONE);
		}
        // The remind row and the strip both lead to onClick, which opens the picker.
        mRemindLayout.setOnClickListener(this);
        mSelectedListView.setOnClickListener(this);
    }
	
	private void initVideo() {
		mWidth = DensityUtil.getScreenWidth(this);
		
		// 加载图片
		if (!TextUtils.isEmpty(mImagePath)) {
			Glide.with(this)
			.load(mImagePath)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(mImageView);
		}
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {

		// Below API 18 the condensed title is replaced with its plain String form before the
		// normal menu handling runs.
		if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
			item.setTitleCondensed(item.getTitleCondensed().toString());
		}

		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation returns the current friends and text with RESULT_OK, so the caller can
		// restore them.
		case android.R.id.home:
			Intent upResult  = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("friends", mSelectedFriends);
			bundle.putString("content", mContent);
			upResult.putExtras(bundle);
			setResult(RESULT_OK, upResult);
			finish();
			break;
		case R.id.issue_item:
			if (mFileUploadInfo == null) {
				break;
			}
			
			// Only the anonymous checkbox's state at publish time decides the mask code.
			if (mAnonymousTv.isChecked()) {
				maskCode = 3;
			}
			if (mSyncCheck.isChecked()) {
				mMomentSync = Status.STATUS_SYNC_TO_MOMENT_OK;
			} else {
				mMomentSync = Status.STATUS_SYNC_TO_MOMENT_NG;
			}
			
			// The result intent carries only maskCode; the rest goes into the saved Status.
			Intent intent = new Intent();
			intent.putExtra("maskCode", maskCode);
			//插入本地数据和文件上传信息
			Status status = new Status();
			status.setStatusId(statusId);
			status.setMaskCode(maskCode);
			status.setMomentSync(mMomentSync);
			status.setContent(mContent);
			// As StatusSettingActivity does: the posted status, which takes this flag over, then
			// shows in the circle's list.
			status.setIsMyYoYo(true);
			// The friend list is stored as JSON text; Gson turns a null list into the string
			// "null".
			status.setRemendFriends(new Gson().toJson(mSelectedFriends));
			status.save();
			//stauts和FileUploadInfo都保存后才改变状态
			mFileUploadInfo.save();
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
		// The super call still runs after finish, whichever branch was taken.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The issue title is an HTML string resource filled with the color value and rendered
		// through Html.fromHtml.
		if (menu.findItem(R.id.issue_item) == null) {
			getMenuInflater().inflate(R.menu.issue_menu, menu);
		}
		menu.findItem(R.id.issue_item)
				.setTitle(
						Html.fromHtml(getString(
								R.string.label_issue_with_color,
								getResources().getColor(
										R.color.color11_black_normal))));
		return true;
	}
	
	@OnTextChanged(R.id.content_tv)
	public void onTextChanged() {
		// Counter example: typing "hello" sets mContent to "hello" and shows "5/1200"; an empty
		// field shows "0/1200". Nothing here enforces the 1200.
		mContent = mContentTv.getText().toString();
		int length = 0;
		if (!TextUtils.isEmpty(mContent)) {
			length = mContent.length();
		}
		mContentLenTv.setText(String.format("%1$d/1200", length));
	}
	
	@Override
	protected String getSubClassName() {
		return getClass().getSimpleName();
	}

	/**
	 * The injector wires these ids to this method through DebouncingOnClickListener.
	 */
	@OnClick({R.id.buru_layout, R.id.anonymous_layout, R.id.play_img})
	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.anonymous_layout:
			// Tapping the whole row flips its checkbox, so the row acts as one large toggle.
			mAnonymousTv.setChecked(!mAnonymousTv.isChecked());
			break;
		case R.id.buru_layout:
			mBuruTv.setChecked(!mBuruTv.isChecked());
			break;
		case R.id.play_img:
			Intent intent  = new Intent(this, VideoPlayerActivity.class);
			// If there was no FileUploadInfo, this path is null.
			intent.putExtra("videoPath", mVideoPath);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns early, so the current selection stays unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		//提醒谁看的回调
		case REQUEST_CODE_CHOOSE_REMIND:
			// With RESULT_OK, data is taken to be non-null.
			mSelectedFriends = (ArrayList<UIFriend>) data.getSerializableExtra("friends");
			// A null or empty result clears the adapter and hides the strip; otherwise the strip
			// shows the new list.
			if (mSelectedFriends == null || mSelectedFriends.size() == 0) {
				mSelectedFriendAdapter.clear();
			    mSelectedListView.setVisibility(View.GONE);
            } else {
				mSelectedListView.setVisibility(View.VISIBLE);
				mSelectedFriendAdapter.setList(mSelectedFriends);
			}
			break;

		default:
			break;
		}
	}
	//保存已选定好友
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The result is set before super handles back, which finishes the activity, so the caller
		// receives the friends and text.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent  = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("friends", mSelectedFriends);
			bundle.putString("content", mContent);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the remind row and the strip open the same picker.
		case R.id.remind_layout:
		case R.id.selected_list_view:
			launchRemindSelectActivity();
			break;
		default:
			break;
		}
	}
	private void launchRemindSelectActivity() {
		Intent intent = new Intent(this, RemindSelectActivity.class);
		//回传是否已选
		intent.putExtra("friends", mSelectedFriends);
		// sessionId is forwarded together with the current selection.
		intent.putExtra("sessionId", mSessionId);
		startActivityForResult(intent, REQUEST_CODE_CHOOSE_REMIND);
	}

	@Override
	public void onItemClick(int position) {
		// The position is ignored; tapping any chip reopens the picker.
		launchRemindSelectActivity();
	}
	
}
