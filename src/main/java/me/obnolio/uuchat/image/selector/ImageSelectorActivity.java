/*
 * Lets the user pick images from external storage. onCreate finds the views, wires the bottom bar
 * and starts a worker thread. That thread queries MediaStore for JPEG and PNG rows and builds one
 * ImageFloder per parent directory. The handler then dismisses the progress dialog, fills the grid
 * from the first folder and builds the folder popup. Choosing a folder in the popup rebuilds the
 * grid adapter from that directory's listing. mImagePaths is the list shared with each adapter: a
 * single null followed by bare file names.
 */
package me.obnolio.uuchat.image.selector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.obnolio.uuchat.R;

/**
 * Receives three callbacks: a folder chosen in the popup, a click on the adapter's camera view,
 * and a click on an item.
 */
public class ImageSelectorActivity extends Activity implements
		ImageFloderListPopupWindow.OnImageFloderSelectedListener,
		ImageAdapter.OnCameraViewClickListener,
		ImageAdapter.OnItemViewClickListener {

	/**
	 * Read once in onCreate and used only to size the folder popup.
	 */
	private int mScreenHeight;
	private GridView mGirdView;
	private RelativeLayout mBottomBar;
	private TextView mFloderNameView, mTotalSizeView;
	private ProgressDialog mProgressDialog;

	private ImageAdapter mImageAdapter;
	private ImageFloderListPopupWindow mImageFloderListPopupWindow;

	/**
	 * Used only during the scan so that each directory yields one ImageFloder; it is nulled once
	 * the scan finishes.
	 */
	private Set<String> mImageDirs = new HashSet<String>();
	/**
	 * Written by the worker thread in cursor order and read on the main thread only after the
	 * handler message arrives; index 0 is the folder shown first.
	 */
	private List<ImageFloder> mImageFloders = new ArrayList<ImageFloder>();
	/**
	 * Holds names relative to the folder path handed to the adapter, not absolute paths.
	 */
	private List<String> mImagePaths = new ArrayList<String>();

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views; it ignores the message contents.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			updateView();
			// The popup is built only after scanning because it needs the finished folder list;
			// clicking the bottom bar before then does nothing.
			initImageFloderListPopupWindow();
		}
	};

	private void updateView() {
		// With no folders the grid and labels stay empty, but the handler still builds a popup
		// over the empty list.
		if (mImageFloders.isEmpty()) {
			Toast.makeText(this, "没有扫描到图片", Toast.LENGTH_SHORT).show();
		} else {
			// Init the view
			ImageFloder imageFloder = mImageFloders.get(0);
			File imageDir = new File(imageFloder.getFloderPath());
			String[] imageNames = imageDir
					.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							// Suffix matching is case-sensitive, so "IMG.JPG" is skipped, and the
							// grid can show fewer files than the stored count.
							return filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg");
						}
					});
			// File.list returns null if the path is not a readable directory; that case becomes an
			// empty grid.
			List<String> imagePaths = imageNames == null ? new ArrayList<String>()
					: Arrays.asList(imageNames);
			mImagePaths.clear();
			mImagePaths.add(null);
			mImagePaths.addAll(imagePaths);

			mImageAdapter = new ImageAdapter(this, mImagePaths,
					R.layout.image_item, imageDir.getAbsolutePath());
			mImageAdapter.setChoiceMode(ImageAdapter.ChoiceMode.SINGLE);
			mImageAdapter.setOnCameraViewClickListener(this);
			mImageAdapter.setOnItemViewClickListener(this);
			mGirdView.setAdapter(mImageAdapter);
			mFloderNameView.setText(imageFloder.getFloderName());
			// The count shown is the one recorded during the scan, not the size of the listing
			// just read.
			mTotalSizeView.setText(String.format("%1$d张",
					imageFloder.getImageSize()));
		}
	}

	@SuppressLint("InflateParams")
	private void initImageFloderListPopupWindow() {
		// Init the PopupWindow, the height is 70% of screen height
		mImageFloderListPopupWindow = new ImageFloderListPopupWindow(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (mScreenHeight * 0.7),
				mImageFloders, LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.floder_menu, null));
		mImageFloderListPopupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						// Undoes the 0.3 dimming applied when the popup is shown.
						WindowManager.LayoutParams params = ImageSelectorActivity.this
								.getWindow().getAttributes();
						params.alpha = 1.0f;
						ImageSelectorActivity.this.getWindow().setAttributes(
								params);
					}
				});
		mImageFloderListPopupWindow.setImageFloderSelectedListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_selector);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenHeight = dm.heightPixels;

		// initEvent needs mBottomBar from initView, and the scan's handler later writes to those
		// views, so this order must hold.
		initView();
		initEvent();
		scanImages();
	}

	private void scanImages() {

		// Without mounted storage no dialog or thread starts, so the popup is never built and
		// bottom-bar clicks do nothing.
		if (!Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())) {
			Toast.makeText(this, "您的手机没有外部存储设备", Toast.LENGTH_SHORT).show();
			return;
		}

		// Show the progress dialog
		mProgressDialog = ProgressDialog.show(this, null, "正在扫描图片...");

		new Thread(new Runnable() {

			@Override
			public void run() {
				String firstImage = null;

				Uri imageUri = Media.EXTERNAL_CONTENT_URI;

				ContentResolver resolver = getContentResolver();
				// Selects rows whose MIME type is image/jpeg or image/png, sorted by DATE_MODIFIED
				// in SQL's default ascending order.
				Cursor cursor = resolver.query(imageUri, null, "mime_type=? or mime_type=?",
						new String[] { "image/jpeg", "image/png" },
						Media.DATE_MODIFIED);
				
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor
							.getColumnIndex(Media.DATA));

					if (firstImage == null) {
						firstImage = path;
					}

					File imageFile = new File(path);
					File floderFile = imageFile.getParentFile();
					
					// getParentFile is null for a path with no directory part, for example
					// "a.jpg"; such rows are skipped.
					if (floderFile == null) {
						continue;
					}

					String floderPath = floderFile.getAbsolutePath();
					// Only the first row seen for a directory creates its entry, so given the sort
					// order firstImagePath is its oldest-modified image.
					if (mImageDirs.contains(floderPath)) {
						continue;
					} else {
						mImageDirs.add(floderPath);
					}

					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setFloderPath(floderPath);
					imageFloder.setFirstImagePath(path);

					String[] picNames = floderFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return filename.endsWith(".jpg")
									|| filename.endsWith(".png")
									|| filename.endsWith(".jpeg");
						}
					});
					// An unlistable directory counts as zero images.
					int picSize = picNames == null ? 0 : picNames.length;

					imageFloder.setImageSize(picSize);

					mImageFloders.add(imageFloder);
				}

				cursor.close();

				// The directory set is no longer needed after scanning
				mImageDirs = null;

				// Task finish
				mHandler.sendEmptyMessage(272);
			}
		}).start();
	}

	private void initView() {
		mGirdView = (GridView) findViewById(R.id.grid_view);
		mBottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		mFloderNameView = (TextView) findViewById(R.id.floder_name);
		mTotalSizeView = (TextView) findViewById(R.id.total_size);
	}

	private void initEvent() {
		mBottomBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null until the scan finishes, so early clicks are ignored.
				if (mImageFloderListPopupWindow == null) {
					return;
				}
				mImageFloderListPopupWindow
						.setAnimationStyle(R.style.ImageFloderListPopupMenu);
				mImageFloderListPopupWindow.showAsDropDown(mBottomBar, 0, 0);

				WindowManager.LayoutParams params = ImageSelectorActivity.this
						.getWindow().getAttributes();
				// Dims the activity while the popup is open; the dismiss listener restores full
				// opacity.
				params.alpha = 0.3f;
				ImageSelectorActivity.this.getWindow().setAttributes(params);
			}
		});
	}

	@Override
	public void selected(ImageFloder floder) {
		File imageDir = new File(floder.getFloderPath());
		mImagePaths.add(null);

		String[] imageNames = imageDir
				.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						return filename.endsWith(".jpg")
								|| filename.endsWith(".png")
								|| filename.endsWith(".jpeg");
					}
				});
		List<String> imagePaths = imageNames == null ? new ArrayList<String>()
				: Arrays.asList(imageNames);

		// After clear the list holds exactly one leading null, followed by the new names.
		mImagePaths.clear();
		mImagePaths.add(null);
		mImagePaths.addAll(imagePaths);

		mImageAdapter = new ImageAdapter(this, mImagePaths,
				R.layout.image_item, imageDir.getAbsolutePath());
		mImageAdapter.setChoiceMode(ImageAdapter.ChoiceMode.MULTI);
		mImageAdapter.setOnCameraViewClickListener(this);
		mImageAdapter.setOnItemViewClickListener(this);
		mGirdView.setAdapter(mImageAdapter);
		mFloderNameView.setText(floder.getFloderName());
		mTotalSizeView.setText(String.format("%1$d张", floder.getImageSize()));
		mImageFloderListPopupWindow.dismiss();
	}

	@Override
	public void onCameraViewClick() {
		Toast.makeText(this, "相机", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onItemViewClick(String path) {
		Toast.makeText(this, "单选", Toast.LENGTH_SHORT).show();
	}
}
