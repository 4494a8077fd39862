/*
 * Lists Status items as TreeHoleItem views, telling each its position and status on every bind.
 * Click handling belongs to the TreeHoleItem: the adapter hands it the OnTreeHoleViewClickListener
 * only when the view is created, so setOnViewClickListener has to be called before rows are
 * created for those rows to receive it.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.ui.widget.TreeHoleItem;

public class TreeHoleAdapter1 extends ArrayListAdapter<Status> {

	private Context mContext;
	private OnTreeHoleViewClickListener mOnViewClickListener;

	public TreeHoleAdapter1(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public View newView(Context context, int position, ViewGroup parent) {
		LayoutInflater.from(context).inflate(R.layout.tree_hole_item, parent, false);
		// The listener field is read here, at creation; views already made keep whatever listener
		// was set at that moment, possibly null.
		return new TreeHoleItem(mContext, mOnViewClickListener);
	}

	@Override
	public void bindView(Context context, int position, View view) {
		Status status = mList.get(position);

		Holder holder = getHolder(view);
		holder.statusItem.setPosition(position);
		holder.statusItem.setStatus(status);
	}

	private Holder getHolder(View view) {
		Holder holder = (Holder) view.getTag();
		if (holder == null) {
			holder = new Holder(view);
			view.setTag(holder);
		}
		return holder;
	}

	public void setOnViewClickListener(OnTreeHoleViewClickListener listener) {
		this.mOnViewClickListener = listener;
	}

	/**
	 * The Holder just wraps the row view itself, which must be a TreeHoleItem, as newView returns.
	 */
	static class Holder {
		TreeHoleItem statusItem;
		public Holder(View view) {
			statusItem = (TreeHoleItem) view;
		}
	}

	public interface OnTreeHoleViewClickListener {
		 /**
		  * Receives the clicked item, its status, the clicked view and the row position.
		  */
		 void onViewClick(TreeHoleItem item, Status s, View view, int position);
	}

}
