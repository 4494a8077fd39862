/*
 * Binds a list to rows of one layout. getView takes a holder from ViewHolder.get, which inflates
 * the layout for a new row or returns the holder tagged on a recycled one. It then passes that
 * holder, with the item at that position, to the subclass's bindView, and returns the holder's row
 * view.
 */
package me.obnolio.uuchat.image.selector;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list that inflates one layout per row and hands its ViewHolder with the item to
 * bindView.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	private final int mLayoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		mContext = context;
		mDatas = datas;
		mLayoutId = layoutId;
	}

	public abstract void bindView(ViewHolder holder, T item);

	@Override
	public int getCount() {
		// A null list shows as zero rows, so the list then asks for no item or view.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
		bindView(holder, getItem(position));
		return holder.getConvertView();
	}
}
