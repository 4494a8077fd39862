/*
 * Binds image file names from a single folder into grid cells, where a null item becomes a camera
 * tile that notifies OnCameraViewClickListener. In SINGLE mode a tap reports the bare file name to
 * OnItemViewClickListener. In MULTI mode a tap toggles the full path, folder plus "/" plus name,
 * in mSelectedImages and updates the mark icon and dimming. Cell views are reused, so bindView
 * resets image, mark and filter before reapplying the stored selection.
 */
package me.obnolio.uuchat.image.selector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

import me.obnolio.uuchat.R;

public class ImageAdapter extends CommonAdapter<String> {

	private String mFloderPath;
	/**
	 * Holds full paths, not bare names. contains and remove scan the list linearly.
	 */
	private List<String> mSelectedImages = new LinkedList<String>();

	/**
	 * MULTI is the default until setChoiceMode changes it.
	 */
	private ChoiceMode mChoiceMode = ChoiceMode.MULTI;

	private OnCameraViewClickListener mOnCameraViewClickListener;
	private OnItemViewClickListener mOnItemViewClickListener;

	public ImageAdapter(Context context, List<String> list, int contentViewId,
			String floderPath) {
		super(context, list, contentViewId);
		mFloderPath = floderPath;
	}

	public void setChoiceMode(ChoiceMode mode) {
		mChoiceMode = mode;
	}

	@Override
	public void bindView(ViewHolder holder, final String item) {

		final ImageView imageView = holder.getView(R.id.image);
		final ImageView markView = holder.getView(R.id.mark);
		final ImageView cameraView = holder.getView(R.id.camera);

		// A null item draws the camera tile. The empty BitmapDrawable clears any picture left from
		// a reused cell.
		if (item == null) {
			markView.setVisibility(View.GONE);
			cameraView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(new BitmapDrawable());
			cameraView.setOnClickListener(new CameraViewClickListener());
			return;
		}

		if (mChoiceMode == ChoiceMode.SINGLE) {
			markView.setVisibility(View.GONE);
			cameraView.setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.image_empty);
			// The listener receives the bare name, not the folder-prefixed path.
			imageView.setOnClickListener(new ItemViewClickListener(item));
			holder.setImageByImagePath(mContext, R.id.image, mFloderPath + "/"
					+ item);

		} else {

			markView.setVisibility(View.VISIBLE);
			cameraView.setVisibility(View.GONE);

			imageView.setImageResource(R.drawable.image_empty);
			markView.setImageResource(R.drawable.image_unselected);

			holder.setImageByImagePath(mContext, R.id.image, mFloderPath + "/"
					+ item);
			// The filter is cleared because a reused cell may still be dimmed from a selected
			// item.
			imageView.setColorFilter(null);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle uses the same folder-prefixed path as mSelectedImages, so the
					// lookup only matches entries added from this folder.
					if (mSelectedImages.contains(mFloderPath + "/" + item)) {
						mSelectedImages.remove(mFloderPath + "/" + item);
						markView.setImageResource(R.drawable.image_unselected);
						imageView.setColorFilter(null);
					} else {
						mSelectedImages.add(mFloderPath + "/" + item);
						markView.setImageResource(R.drawable.image_selected);
						// This is a translucent black ARGB overlay that dims selected images.
						imageView.setColorFilter(Color.parseColor("#77000000"));
					}
				}
			});
			// Selection state is reapplied after the reset so a scrolled-back cell shows its
			// stored selection.
			if (mSelectedImages.contains(mFloderPath + "/" + item)) {
				markView.setImageResource(R.drawable.image_selected);
				imageView.setColorFilter(Color.parseColor("#77000000"));
			}
		}
	}

	public void setOnCameraViewClickListener(OnCameraViewClickListener listener) {
		mOnCameraViewClickListener = listener;
	}

	public void setOnItemViewClickListener(OnItemViewClickListener listener) {
		mOnItemViewClickListener = listener;
	}

	private class ItemViewClickListener implements View.OnClickListener {

		private final String mItem;

		public ItemViewClickListener(String item) {
			super();
			mItem = item;
		}

		@Override
		public void onClick(View v) {
			if (mOnItemViewClickListener != null) {
				mOnItemViewClickListener.onItemViewClick(mItem);
			}
		}

	}

	public interface OnItemViewClickListener {
		public void onItemViewClick(String item);
	}

	private class CameraViewClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (mOnCameraViewClickListener != null) {
				mOnCameraViewClickListener.onCameraViewClick();
			}
		}
	}

	public interface OnCameraViewClickListener {
		public void onCameraViewClick();
	}

	public enum ChoiceMode {
		SINGLE, MULTI
	}
}
