/*
 * Shows the image folders in a popup list. Each row gets the folder name, a thumbnail of its first
 * image and its image count with the suffix "张". Tapping a row passes the ImageFloder at that
 * position to OnImageFloderSelectedListener. initView builds the adapter and initEvent attaches
 * the click handler, which reads mListView, so it needs initView to have run first.
 */
package me.obnolio.uuchat.image.selector;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import me.obnolio.uuchat.R;

public class ImageFloderListPopupWindow extends BaseListPopupWindow<ImageFloder> {

	private ListView mListView;

	private OnImageFloderSelectedListener mImageFloderSelectedListener;

	public ImageFloderListPopupWindow(int width, int height,
			List<ImageFloder> list, View parentView) {
		super(parentView, width, height, true, list);

	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params) {
	}

	@Override
	public void initView() {
		mListView = (ListView) findViewById(R.id.list_view);
		// The adapter is built over mList, the same list onItemClick indexes, so a click position
		// maps directly to the folder shown in that row.
		mListView.setAdapter(new CommonAdapter<ImageFloder>(mContext, mList,
				R.layout.image_floder_item) {

			@Override
			public void bindView(ViewHolder holder, ImageFloder item) {
				holder.setText(R.id.floder_name, item.getFloderName());
				holder.setImageByImagePath(mContext, R.id.first_image,
						item.getFirstImagePath());
				// The count is formatted as a whole number followed by "张". For example, 12 images
				// show as "12张".
				holder.setText(R.id.image_size,
						String.format("%1$d张", item.getImageSize()));
			}
		});
	}

	public void setImageFloderSelectedListener(
			OnImageFloderSelectedListener listener) {
		mImageFloderSelectedListener = listener;
	}

	@Override
	public void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mImageFloderSelectedListener != null) {
					// With no listener set, clicks are ignored.
					mImageFloderSelectedListener.selected(mList.get(position));
				}
			}
		});
	}

	@Override
	public void init() {

	}

	public interface OnImageFloderSelectedListener {
		public void selected(ImageFloder imageFloder);
	}
}
