/*
 * Cycles a list of image URLs in one view, showing the next one every 200 ms. A Timer task bumps
 * mPosition on the timer thread and posts it in a Message to a Handler. The Handler wraps the
 * index and asks Universal Image Loader for that URL, setting the bitmap on success and clearing
 * it on failure. Callers pass the list through setmImages before initTask. Becoming visible with a
 * non-empty list starts the cycle, and becoming GONE stops it.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 动态imageview
 */
public class DynamicImageView extends ImageView {
	/**
	 * Images are cached in memory and on disk and decoded as RGB_565, which uses two bytes per
	 * pixel with no alpha, half the memory of ARGB_8888.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private int mPosition;
	private ArrayList<String> mImages;

	public DynamicImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public DynamicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public DynamicImageView(Context context) {
		this(context, null);
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public void setmImages(ArrayList<String> images) {
		mImages = images;
	}

	/**
	 * 开启线程
	 */
	public void initTask() {
		// The old task and timer are cancelled before new ones are made, so repeated calls never
		// leave two timers ticking. The image stays blank until the first load finishes.
		setImageBitmap(null);
		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
		myTimerTask = new myTimerTask();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(myTimerTask, 0, 200);
	}

	private Timer timer;

	private myTimerTask myTimerTask;

	class myTimerTask extends TimerTask {
		public void run() {
			mPosition++;
			Message message = new Message();
			message.what = 1;
			message.arg1 = mPosition;
			mHandler.sendMessage(message);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			resetImage(msg.arg1);
		}

		private void resetImage(int position) {
			// Past the end the index wraps to 0 and mPosition is reset too. With 3 URLs and a
			// start of 0, the ticks show indexes 1, 2, 0, 1, 2, 0.
			if (position >= mImages.size()) {
				position = 0;
				mPosition = position;
			}
			String mImageUrl = mImages.get(position);
			ImageLoader.getInstance().loadImage(mImageUrl, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							setImageBitmap(loadedImage);
						}

						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							setImageBitmap(null);
						};
					});
		}
	};

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (View.VISIBLE == visibility) {
			if (mImages != null && !mImages.isEmpty()) {
				initTask();
			}

		} else if (View.GONE == visibility) {
			cancleTask();
		}
	}

	public void cancleTask() {
		if (myTimerTask != null) {
			myTimerTask.cancel();
			myTimerTask = null;
		}
		myTimerTask = new myTimerTask();

		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
