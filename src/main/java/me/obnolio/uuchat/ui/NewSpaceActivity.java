/*
 * Runs the first screen of making a space: the user enters a name and picks a cover, either a
 * photo from the media picker that is then cropped, or a default cover drawn at random from a list
 * fetched at start. Server requests go out through ServiceHelper, and their replies come back as
 * EventBus events that are matched by stored request ids. For that reason the activity registers
 * in initData before any request and unregisters in onDestroy. checkEnabled combines the name
 * field and the two cover fields into mIsEnable, which the options menu reads to enable the
 * continue item. With a sessionId the space is opened on this screen; without one the data moves
 * on to NewSpaceSettingActivity.
 */
package me.obnolio.uuchat.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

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
import java.util.Random;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.processor.RequestKey;
import me.obnolio.uuchat.service.ErrorEvent;
import me.obnolio.uuchat.service.RefreshEvent;
import me.obnolio.uuchat.service.ServiceHelper;
import me.obnolio.uuchat.service.SuccessEvent;
import me.obnolio.uuchat.ui.widget.ClearEditText;
import me.obnolio.uuchat.util.AccountUtil;
import me.obnolio.uuchat.util.ImageUtil;

@SuppressLint("NewApi")
public class NewSpaceActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the picker result (4) from
	 * the crop result (6) by these, so the two must stay distinct.
	 */
	private static final int RESULT_CODE_PICKER_IMAGES = 4;
	public static final int REQUEST_CODE_CROP_IMAGE = 6;

	@InjectView(R.id.space_img)
	ImageView mSpaceImage;
	@InjectView(R.id.space_name_edt)
	ClearEditText mSpacenameEdt;

	/**
	 * Holds the cropped photo's path, or the imagePath extra; when non-empty it wins over
	 * mDefaultCover, both in the request and in the random-cover step.
	 */
	private String mImagePath;
	/**
	 * Entry drawn at random from the fetched cover list; it is only filled while mImagePath is
	 * empty.
	 */
	private String mDefaultCover;
	private String mToken;
	/**
	 * Cached result of checkEnabled, read by onPrepareOptionsMenu to enable or grey out the
	 * continue item.
	 */
	private boolean mIsEnable;
	/**
	 * Null when no sessionId extra came in; this decides whether continue opens the space here or
	 * moves on to the settings screen.
	 */
	private String mSessionId;
	/**
	 * Ids returned by ServiceHelper, compared with event.getRequestId() to tell which reply a
	 * SuccessEvent belongs to; both stay 0 until their request is sent.
	 */
	private long mSpaceActiveRequestId;
	private long mGetSpaceCoversId;

	@Override
	protected int getContentView() {
		return R.layout.activity_new_space;
	}

	@Override
	protected void initView() {

		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);// 设置一个按钮,左上角的,一般是回退
		actionBar.setDisplayShowHomeEnabled(false); // 隐藏图标
		actionBar.setDisplayShowTitleEnabled(true); // 设置显示标题
		actionBar.setDisplayUseLogoEnabled(false); // 不使用logo
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setTitle("创建圈子");

		// Moves the initial focus to the image view instead of the name field.
		mSpaceImage.requestFocus();
	}

	@Override
	protected void initData() {

		mToken = AccountUtil.getToken(this);
		// Registering before getSpaceCovers runs at the end of this method means the cover list
		// reply always has a subscriber.
		EventBus.getDefault().register(this);

		final Intent intent = getIntent();
		mSessionId = intent.getStringExtra("sessionId");
		mImagePath = intent.getStringExtra("imagePath");
		// If the file is missing or cannot be decoded, the layout's image stays in place, but
		// mImagePath keeps the extra's value, so checkEnabled still counts it as a cover.
		if (!TextUtils.isEmpty(mImagePath)) {
			final File file = new File(mImagePath);

			if (file.exists()) {
				final Bitmap bitmap = BitmapFactory.decodeFile(mImagePath);
				if (null != bitmap) {
					mSpaceImage.setImageBitmap(bitmap);
				}
			}
		} 

		// 获取默认封面图片列表
		getSpaceCovers();
	}

	// 获取默认封面图片列表
	private void getSpaceCovers() {
		// Only the token is sent; the returned id is kept so the success handler can recognise the
		// cover list.
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", mToken);
		mGetSpaceCoversId = ServiceHelper.getInstance(this).getSpaceCovers(
				params);
	}

	@Override
	public void onEventMainThread(SuccessEvent event) {
		super.onEventMainThread(event);

		if (event.getRequestId() == mGetSpaceCoversId) {
			@SuppressWarnings("unchecked")
			final ArrayList<String> list = (ArrayList<String>) event.getObj();
			// A default cover is drawn only when the list has entries and the user has no image of
			// their own; nextInt(size) yields 0 to size-1, so with 3 covers the index is 0, 1 or
			// 2.
			if (null != list && !list.isEmpty()
					&& TextUtils.isEmpty(mImagePath)) {
				final int number = new Random().nextInt(list.size());
				mDefaultCover = list.get(number);
				// 加载封面图片
				Glide.with(NewSpaceActivity.this).load(mDefaultCover)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(mSpaceImage);

				// A cover now exists, so the continue item turns on if a name was already typed.
				checkEnabled();
			}
		} else if (event.getRequestId() == mSpaceActiveRequestId) {
			dismissDialog();

			final Space space = (Space) event.getObj();

			// A null Space skips the refresh broadcast but still opens the space home screen.
			if (null != space) {
				final RefreshEvent refreshEvent = new RefreshEvent(
						RequestKey.PUT_SPACE_ACTIVE.ordinal(),
						space.getSpaceId());
				// Every RefreshEvent subscriber receives this, including this activity's own
				// handler, which finishes on PUT_SPACE_ACTIVE.
				EventBus.getDefault().post(refreshEvent);
			}

			// The home screen is started with the same sessionId before this screen closes.
			launchDetailActivity();
			finish();
		}

	}

	@Override
	public void onEventMainThread(ErrorEvent event) {
		super.onEventMainThread(event);

		if (event.getRequestId() == mGetSpaceCoversId) {
		}

	}

	/**
	 * Called only after the open request succeeds, and that request is only sent when mSessionId
	 * is non-null.
	 */
	public void launchDetailActivity() {
		final Intent intent = new Intent(this, SpaceHomeActivity.class);
		intent.putExtra("sessionId", mSessionId);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.continue_menu, menu);

		// The continue item gets the open label when a session exists and the continue label
		// otherwise; both are coloured through an HTML string resource.
		if (null != mSessionId) {
			menu.findItem(R.id.continue_item)
					.setTitle(
							Html.fromHtml(getString(R.string.label_open_with_color,
									getResources().getColor(R.color.color11_black_normal))));
		} else {
			menu.findItem(R.id.continue_item).setTitle(
					Html.fromHtml(getString(R.string.label_continue_with_color,
							getResources().getColor(R.color.color11_black_normal))));
		}

		return true;
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Below API level 18, the condensed title is turned into a plain String before the
		// framework handles the selection, because the titles here are Spanned results of
		// Html.fromHtml.
		if (Build.VERSION.SDK_INT < 18 && item.getTitleCondensed() != null) {
			item.setTitleCondensed(item.getTitleCondensed().toString());
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs again after each invalidateOptionsMenu from checkEnabled; the enabled state takes
		// the normal colour resource, while the disabled state passes the grey #bebebe as text.
		if (mIsEnable) {

			if (null != mSessionId) {
				menu.findItem(R.id.continue_item)
						.setTitle(
								Html.fromHtml(getString(R.string.label_open_with_color,
										getResources().getColor(R.color.color11_black_normal))));
			} else {
				menu.findItem(R.id.continue_item).setTitle(
						Html.fromHtml(getString(R.string.label_continue_with_color,
								getResources().getColor(R.color.color11_black_normal))));
			}

			menu.findItem(R.id.continue_item).setEnabled(true);
		} else {
			if (null != mSessionId) {
				menu.findItem(R.id.continue_item).setTitle(
						Html.fromHtml(getString(R.string.label_open_with_color,"#bebebe")));
			} else {
				menu.findItem(R.id.continue_item).setTitle(
						Html.fromHtml(getString(R.string.label_continue_with_color,"#bebebe")));
			}

			menu.findItem(R.id.continue_item).setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.continue_item:

			// With a session the space is opened straight away; otherwise the name and both cover
			// fields go to NewSpaceSettingActivity, which on this path always receives a null
			// sessionId.
			if (null != mSessionId) {
				putSpaceActive();
			} else {
				final Intent intent = new Intent(this,
						NewSpaceSettingActivity.class);
				intent.putExtra("sessionId", mSessionId);
				intent.putExtra("cover", mImagePath);
				intent.putExtra("defaultCover", mDefaultCover);
				intent.putExtra("name", mSpacenameEdt.getText().toString());
				startActivity(intent);
			}

			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void putSpaceActive() {
		// The dialog stays up until the success handler dismisses it.
		showDialog("正在开通圈子");

		final HashMap<String, Object> params = new HashMap<String, Object>();
		// The map goes to ServiceHelper.putSpaceActive; the user image is sent as a File under
		// cover, or else the default cover under defaultCover, never both.
		params.put("EXTRA_EXTENDED_ID", "GET_MEMBERS");
		params.put("token", mToken);
		params.put("sessionId", mSessionId);
		params.put("name", mSpacenameEdt.getText().toString());
		if (!TextUtils.isEmpty(mImagePath)) {
			params.put("cover", new File(mImagePath));
		} else {
			params.put("defaultCover", mDefaultCover);
		}
		params.put("privacy", 1);
		mSpaceActiveRequestId = ServiceHelper.getInstance(this).putSpaceActive(
				params);
	}

	public void takePicture() {

		// MediaPicker is set up through static calls before the picker starts: images only, a
		// camera option, one selection, and the count of already selected items reset to 0.
		MediaPicker.showImage();
		MediaPicker.showCamera(true);
		MediaPicker.setSelectionLimit(1);
		MediaPicker.setSelectedMediaCount(0);

		Intent openAlbumIntent = new Intent(NewSpaceActivity.this,
				MediaPickerActivity.class);
		// The result comes back to onActivityResult under RESULT_CODE_PICKER_IMAGES.
		startActivityForResult(openAlbumIntent, RESULT_CODE_PICKER_IMAGES);
	}

	private void startCropImage(final String source) {
		// Crops the image at source with an aspect of 416 by 314, scaling up if needed; the crop
		// screen returns the resulting path under image-path.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", source);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 416);
		intent.putExtra("aspectY", 314);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initData.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A later screen that finishes creating or opening a space posts one of these tags, and this
	 * first screen closes in response.
	 */
	public void onEventMainThread(RefreshEvent event) {
		if (event.getTag() == RequestKey.CREATE_SPACE.ordinal()) {
			finish();
		} else if (event.getTag() == RequestKey.PUT_SPACE_ACTIVE.ordinal()) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored, leaving the previous image and state as they were.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {

			case RESULT_CODE_PICKER_IMAGES:

				onEvent("uu_mine_avatar_photograph");

				if (data != null && data.getExtras() != null) {
					@SuppressWarnings("unchecked")
					List<Media> photos = (ArrayList<Media>) data.getExtras().getSerializable("selectedMedias");
					if (null != photos && !photos.isEmpty()) {

						// Only the first selected media is used; ImageUtil.createTempFile gets it
						// together with a fresh path from generateFilePath, and cropping then runs
						// on that target path.
						final String source = photos.get(0).getData();
						final String target = ImageUtil.generateFilePath();

						ImageUtil.createTempFile(source, target);
						
						startCropImage(target);
					} else {
						showToast("你没有选择任何图片");
					}

				}

				break;

			case REQUEST_CODE_CROP_IMAGE:
				// A missing path shows a toast and overwrites any earlier mImagePath with null, so
				// only a default cover can still enable continue.
				mImagePath = data.getStringExtra("image-path");
				if (mImagePath == null) {
					showToast("无法访问你的图片");
					return;
				}

				// The preview uses ImageUtil's compressed bitmap, while the request later sends
				// the file at mImagePath.
				Bitmap bitmap = ImageUtil.compressBitmapFromFile(mImagePath);
				mSpaceImage.setImageBitmap(bitmap);
				checkEnabled();
				
				break;

			default:
				break;
			}

		}
	}

	@OnClick(R.id.space_img_bt)
	public void pickImg() {
		takePicture();
	}

	@OnTextChanged(R.id.space_name_edt)
	public void onTextChanged() {
		checkEnabled();
	}

	/**
	 * Continue is enabled when a name is typed and either cover is set; for example, name "a" with
	 * only a default cover gives true, and an empty name gives false whatever the covers are.
	 */
	private void checkEnabled() {
		if (mSpacenameEdt.getText().length() > 0
				&& (!TextUtils.isEmpty(mDefaultCover) || !TextUtils
						.isEmpty(mImagePath))) {
			mIsEnable = true;
		} else {
			mIsEnable = false;
		}

		// invalidateOptionsMenu makes the framework call onPrepareOptionsMenu, which applies
		// mIsEnable.
		invalidateOptionsMenu();
	}

	@Override
	protected String getSubClassName() {
		return this.getClass().getSimpleName();
	}
}
