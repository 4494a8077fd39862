/*
 * A filter choice tile that inflates the filter_item layout into itself and offers setters for its
 * preview bitmap, its label and a focus mark.
 */
package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.obnolio.uuchat.R;

public class FilterItemView extends RelativeLayout {
	private Context mContext;
	private ImageView mImageView;
	private TextView mTv;
	private TextView mFocuse;

	public FilterItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FilterItemView(Context context) {
		super(context, null);
		mContext = context;
		init();
	}

	public ImageView getImageView() {
		return mImageView;
	}

	private void init() {
		// Using this as the root makes the layout's children its own, so the findViewById calls
		// below find them.
		LayoutInflater.from(mContext).inflate(R.layout.filter_item, this);
		mImageView = (ImageView) findViewById(R.id.filter_iv);
		mTv = (TextView) findViewById(R.id.filter_name_tv);
		mFocuse = (TextView) findViewById(R.id.focused_mark);
	}

	public void setFocus(boolean focuse) {
		// GONE rather than INVISIBLE means the hidden mark takes no space in the layout.
		if (focuse) {
			mFocuse.setVisibility(VISIBLE);
		} else {
			mFocuse.setVisibility(GONE);
		}
	}

	public void setText(String mText) {
		mTv.setText(mText);
	}

	public void setImage(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}
}
