/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birthday, signature, sex,
 * verification badge, tags and a strip of recent status photos. initData loads the account from
 * local storage, paints it with updateUI, shows stored statuses and asks the service for a fresh
 * page. Replies come back as EventBus events, matched against the request ids kept in fields. Each
 * edit (text dialog, date picker, or the pick-then-crop avatar flow) first writes its value into
 * the on-screen views. updateAccountInfo then builds the whole update request from those views,
 * and a successful reply replaces mAccount and redraws everything.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import me.obnolio.uuchat.util.DateUtil;
import me.obnolio.uuchat.util.DensityUtil;
import me.obnolio.uuchat.util.ImageUtil;
import me.obnolio.uuchat.util.TaskUtil;

public class MyProfileActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them, so each must
	 * stay distinct.
	 */
	public static final int REQUEST_CODE_CROP_IMAGE = 6;
	private static final int PICK_FROM_CROP = 3;
	private static final int RESULT_CODE_PICKER_IMAGES = 4;
	@InjectView(R.id.avatar_bar)
	RelativeLayout mLayout;
	@InjectView(R.id.user_img)
	ImageView mAvatarImage;
	@InjectView(R.id.nickname_txt)
	TextView mNicknameTxt;
	@InjectView(R.id.nickname_txt1)
	TextView mNicknameTxt1;
	@InjectView(R.id.birthday_txt)
	TextView mBirthdayTxt;
	@InjectView(R.id.sex_txt)
	TextView mSexTxt;
	@InjectView(R.id.desc_txt)
	TextView mDescTxt;
	@InjectView(R.id.status_lv)
	HorizontalListView mStatusLv;
	@InjectView(R.id.tags_layout)
	LinearLayout mTagsLayout;
	@InjectView(R.id.flow_view)
	FlowGroupLayout mFlowView;
	@InjectView(R.id.cert_iv)
	ImageView mCertIv;

	/**
	 * Feeds mStatusLv; updatePhotoUI replaces its contents wholesale.
	 */
	private GroupSpacePhotoAdapter mPhotoAdapter;

	private Uri mImageUri;
	/**
	 * Path of a new avatar file waiting to be uploaded; updateAccountInfo consumes and clears it
	 * so a later edit does not send the same avatar again.
	 */
	private String mImagePath;
	/**
	 * Holds the birthday: updateUI sets it from the account, pickBirthday opens the picker on it,
	 * and onDateSet overwrites its date fields.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	private String mToken;
	private User mAccount;
	/**
	 * Ids of the latest requests; the event handlers compare incoming ids with these, so a newer
	 * request makes replies to older ones fall through unmatched.
	 */
	private long mUpdateUserRequestId;
	private long mGetStatusRequestId;
	/**
	 * Reloaded on every resume by initTags and handed to TagSelectActivity.
	 */
	private ArrayList<Tag> tags;

	@Override
	protected int getContentView() {
		return R.layout.activity_my_profile;
	}

	@Override
	protected void initView() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// Makes the avatar bar square with a side equal to the screen width, e.g. a 1080 px wide
		// screen gives a 1080 x 1080 area.
		int screenWidth = DensityUtil.getScreenWidth(this);

		ViewGroup.LayoutParams params = mLayout.getLayoutParams();
		params.width = screenWidth;
		params.height = screenWidth;
		mLayout.setLayoutParams(params);
	}

	@Override
	protected void initData() {
		// Order matters: mAccount must be loaded before updateUI and getStatusList read it, and
		// the adapter must exist before updatePhotoUI fills it.
		mToken = AccountUtil.getToken(this);
		mAccount = User.getUser(AccountUtil.getUid(this));
		getActionBar().setTitle("个人信息");
		updateUI();
		initListView();
		// startTime 0 asks for the first page; the reply is handled in onEventMainThread.
		getStatusList(0);
		// Stored statuses (up to 40) fill the strip before the network reply arrives.
		List<Status> status = Status.getProfileStatusByUserId(40,
				mAccount.getUid());
		updatePhotoUI(status);
	}

	/**
	 * Runs from onResume, so tags changed in TagSelectActivity show up on return; removeAllViews
	 * first keeps tags from being added twice. The cast requires the stored list to be an
	 * ArrayList.
	 */
	private void initTags() {
		tags = (ArrayList<Tag>) Tag_User_Relation.getTagsByUserId(mAccount
				.getUid());
		mFlowView.removeAllViews();
		if (tags != null && !tags.isEmpty()) {
			// 动态添加tag标签
			final Resources res = getResources();
			for (Tag tag : tags) {
				// Inflated against mFlowView for its layout params but not attached, then added
				// explicitly below.
				final TextView tagView = (TextView) getLayoutInflater()
						.inflate(R.layout.user_tags_view, mFlowView, false);
				tagView.setText(tag.getName());
				int color = res.getColor(R.color.color10_grey_normal);
				int background = R.drawable.tags_view_bg_gray;
				tagView.setTextColor(color);
				tagView.setBackgroundResource(background);
				mFlowView.addView(tagView);
			}
		}
	}

	private void initListView() {
		mPhotoAdapter = new GroupSpacePhotoAdapter(this);
		mStatusLv.setAdapter(mPhotoAdapter);
	}

	@OnClick(R.id.status_box)
	public void onStatusBoxClick() {
		launchPersonalYoYoActivity();
	}

	@OnClick(R.id.tags_layout)
	public void onTagBoxClick() {
		Intent i = new Intent(this, TagSelectActivity.class);
		i.putExtra("tags", tags);
		startActivity(i);
	}

	/**
	 * Sends one page request (20 items from startTime) for this account's statuses; only the id of
	 * the latest call is kept.
	 */
	private void getStatusList(long startTime) {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("listType", 8);
		params.put("targetUid", mAccount.getUid());
		params.put("startTime", startTime);
		params.put("pageSize", 20);
		mGetStatusRequestId = ServiceHelper.getInstance(this).getStatusList(
				params);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home arrow closes the screen; the item is still passed on to super.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void launchPersonalYoYoActivity() {
		Intent i = new Intent(this, PersonalYoYoActivity.class);
		i.putExtra("userId", mAccount.getUid());
		startActivity(i);
	}

	/**
	 * Keeps at most five statuses that are active, not anonymous and not burn, in list order. For
	 * example, with eight statuses where the second is anonymous, items 1, 3, 4, 5 and 6 are kept.
	 * A null or empty list leaves the adapter's current contents as they are.
	 */
	private void updatePhotoUI(List<Status> statuses) {
		if (statuses != null && !statuses.isEmpty()) {
			int size = statuses.size();
			List<Status> data = new ArrayList<>();
			for (int i = 0; i < size; i++) {
				if (data.size() >= 5) {
					break;
				}
				Status status = statuses.get(i);
				if (status.isActive() && !status.isAnonymous()
						&& !status.isBurn()) {
					data.add(status);
				}
			}
			mPhotoAdapter.replaceAll(data);
		}
	}

	/**
	 * Sets the picker options right before each launch: images with camera, one selection, and the
	 * selected count reset to 0.
	 */
	@OnClick(R.id.avatar_bar)
	public void takePicture() {
		MediaPicker.showImage();
		MediaPicker.showCamera(true);
		MediaPicker.setSelectionLimit(1);
		MediaPicker.setSelectedMediaCount(0);
		Intent intent = new Intent(MyProfileActivity.this,
				MediaPickerActivity.class);
		startActivityForResult(intent, RESULT_CODE_PICKER_IMAGES);
	}

	/**
	 * Crops the copied file; aspect 3:3 gives a square crop that matches the square avatar bar.
	 * The result returns under REQUEST_CODE_CROP_IMAGE with an "image-path" extra.
	 */
	private void startCropImage(String path) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results return here, so no branch runs for them.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		// The bitmap from the "data" extra is saved off the UI thread; onPostExecute shows it,
		// stores the saved path and starts the upload.
		case PICK_FROM_CROP:
			Bundle extras = data.getExtras();
			if (extras != null) {
				final Bitmap bitmap = (Bitmap) extras.getParcelable("data");
				TaskUtil.executeAsyncTask(new AsyncTask<Void, Void, String>() {
					protected void onPreExecute() {
						super.onPreExecute();
						showDialog("保存图片...");
					};

					@Override
					protected String doInBackground(Void... params) {
						return ImageUtil.saveBitmap(bitmap);
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						mAvatarImage.setImageBitmap(bitmap);
						mImagePath = result;
						dismissDialog();
						onEvent("uu_mine_nickname");
						updateAccountInfo();
					}
				}, new Void[0]);
			}

			// Deletes the file at mImageUri after the bitmap has been handed to the task.
			File f = new File(mImageUri.getPath());
			if (f.exists())
				f.delete();
			break;
		case RESULT_CODE_PICKER_IMAGES:
			// statistics
			onEvent("uu_mine_avatar_photograph");

			// The first picked item is copied to a new path from ImageUtil, and cropping works on
			// that copy rather than on the picked file.
			if (data != null && data.getExtras() != null) {
				List<Media> photos = (ArrayList<Media>) data.getExtras()
						.getSerializable("selectedMedias");
				if (photos != null && !photos.isEmpty()) {
					String imagePath = photos.get(0).getData();
					String targetPath = ImageUtil.generateFilePath();
					ImageUtil.createTempFile(imagePath, targetPath);
					startCropImage(targetPath);
				} else {
					showToast("你没有选择任何图片");
				}
			}
			break;
		// The cropped file's path is stored in mImagePath so that updateAccountInfo attaches it; a
		// null path shows a toast and sends nothing.
		case REQUEST_CODE_CROP_IMAGE:
			mImagePath = data.getStringExtra("image-path");
			if (mImagePath == null) {
				showToast("无法访问你的图片");
			} else {
				onEvent("uu_mine_nickname");
				updateAccountInfo();
			}
			break;
		}
	}

	/**
	 * Opens a dialog prefilled with the shown name. Empty input is rejected with a toast, and a
	 * name equal to the saved account's sends no request. Otherwise both nickname views are
	 * updated before updateAccountInfo reads them.
	 */
	@SuppressLint("InflateParams")
	@OnClick(R.id.nickname_bar)
	public void updateNickname() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_nickname_entry, null);
		final EditText editView = (EditText) view.findViewById(R.id.edit_view);
		editView.setText(mNicknameTxt.getText());

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("修改名字")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								String nickname = editView.getText().toString();
								if (TextUtils.isEmpty(nickname)) {
									showToast("输入你的名字，大家才更容易找到你");
								} else {
									// Compares against the saved account rather than the view, and
									// requires the account's nickname to be non-null.
									if (!mAccount.getNickname().equals(nickname)) {
										mNicknameTxt.setText(nickname);
										mNicknameTxt1.setText(nickname);
										updateAccountInfo();
									}
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Same flow as updateNickname; desc.equals(mAccount.getDesc()) also copes with a null saved
	 * signature.
	 */
	@OnClick(R.id.desc_bar)
	public void updateDesc() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.alert_dialog_desc_entry, null);
		final EditText editView = (EditText) view.findViewById(R.id.edit_view);
		editView.setText(mDescTxt.getText());

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("设置签名")
				.setView(view)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								String desc = editView.getText().toString();
								if (TextUtils.isEmpty(desc)) {
									showToast("输入你的签名，展示你的个性魅力");
								} else {
									if (!desc.equals(mAccount.getDesc())) {
										mDescTxt.setText(desc);
										updateAccountInfo();
									}
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	@OnClick(R.id.birthday_bar)
	public void pickBirthday() {
		DatePickerDialog dialog = new DatePickerDialog(this, this,
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}

	/**
	 * Only a date that differs from the shown text triggers an update. For example, picking 3 May
	 * 1990 arrives as monthOfYear 4, because Calendar months start at zero, and formats as
	 * "1990-05-03".
	 */
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, monthOfYear);
		mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

		// This pattern must match the one updateAccountInfo uses to parse the text back into a
		// timestamp.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String date = sdf.format(mCalendar.getTime());
		String birthday = mBirthdayTxt.getText().toString();
		if (!date.equals(birthday)) {
			mBirthdayTxt.setText(date);
			onEvent("uu_mine_constellation");
			updateAccountInfo();
		}
	}

	/**
	 * Sends the whole profile read from the views, not just the changed field; username comes from
	 * the saved account.
	 */
	public void updateAccountInfo() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("token", mToken);
		params.put("uid", mAccount.getUid());
		params.put("username", mAccount.getNickname());
		params.put("nickname", mNicknameTxt.getText().toString());
		params.put("birthday", DateUtil.toTimestamp(mBirthdayTxt.getText()
				.toString(), "yyyy-MM-dd"));
		params.put("desc", mDescTxt.getText().toString());
		// The avatar is attached only if the file exists, and the path is cleared either way, so a
		// file is sent at most once.
		if (mImagePath != null) {
			File file = new File(mImagePath);
			if (file.exists()) {
				params.put("avatar", file);
			}
			mImagePath = null;
		}

		// Either event handler closes this progress dialog.
		showDialog("提交用户信息...");
		mUpdateUserRequestId = ServiceHelper.getInstance(this).updateUser(
				params);
	}

	/**
	 * Tags are rebuilt and events subscribed on every resume; onPause unsubscribes, so replies are
	 * handled here only while the screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initTags();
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
		// An update reply is applied only if it carries a user with the same uid.
		if (event.getRequestId() == mUpdateUserRequestId) {
			dismissDialog();
			User account = (User) event.getObj();
			if (account != null && account.getUid().equals(mAccount.getUid())) {
				this.mAccount = account;
				updateUI();
				showToast("修改成功");
			}
		} else if (event.getRequestId() == mGetStatusRequestId) {
			// The reply object for a status request is cast to a list of statuses.
			List<Status> statusList = (ArrayList<Status>) event.getObj();
			updatePhotoUI(statusList);
		}
	}

	/**
	 * Redraws every field from mAccount. Sex codes 1, 2 and 3 map to labels; any other value
	 * leaves the previous text. It also resets mCalendar from the saved birthday, so the picker
	 * opens on that date.
	 */
	private void updateUI() {
		Glide.with(this).load(mAccount.getAvatar())
				.diskCacheStrategy(DiskCacheStrategy.ALL).into(mAvatarImage);
		if (mAccount.getSex() == 1) {
			mSexTxt.setText("男");
		} else if (mAccount.getSex() == 2) {
			mSexTxt.setText("女");
		} else if (mAccount.getSex() == 3) {
			mSexTxt.setText("保密");
		}
		mNicknameTxt.setText(mAccount.getNickname());
		mNicknameTxt1.setText(mAccount.getNickname());

		mCalendar.setTimeInMillis(mAccount.getBirthday());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String date = sdf.format(mCalendar.getTime());
		mBirthdayTxt.setText(date);
		mDescTxt.setText(mAccount.getDesc());
		if (mAccount.isVerified()) {
			mCertIv.setVisibility(View.VISIBLE);
			mCertIv.setImageResource(R.drawable.ic_cert_bg);
		} else {
			mCertIv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);
		dismissDialog();
		if (event.getRequestId() == mUpdateUserRequestId) {
			dismissDialog();
		}
	}

	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}
}
