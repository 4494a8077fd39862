/*
 * Adds an optional trailing row with an indeterminate ProgressBar after the data rows of a list
 * adapter. While the row is shown, the count grows by one. Any position at or past the data size
 * gets view type 1 and a null item, is disabled, and is drawn by the progress view rather than the
 * parent's row.
 */
package com.norratro.widget.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.List;

public abstract class ArrayListAdapterWithProgress<T> extends ArrayListAdapter<T> {

    private boolean displayIndeterminateProgress = false;

    public ArrayListAdapterWithProgress(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }

    public ArrayListAdapterWithProgress(Context context, int layoutResourceId, List<T> objects) {
        super(context, layoutResourceId, objects);
    }

    public void showIndeterminateProgress(boolean display){
        // Refreshes the list only when the flag actually changes, so repeated calls with the same
        // value cause no redraw.
        if (display != displayIndeterminateProgress){
            displayIndeterminateProgress = display;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return getData().size() + (displayIndeterminateProgress ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        // With three items and the progress row shown, position 3 returns null.
        return position >= getData().size() ? null : getData().get(position);
    }

    @Override
    public boolean isEnabled(int position) {
        return (position < getData().size());
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle progress views only into the progress row and item rows
        // only into item rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position >= getData().size() ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemViewType(position) == 0 ? super.getView(position, convertView, parent)
                : createIndeterminateProgressView(convertView, parent);
    }

    private View createIndeterminateProgressView(View convertView, ViewGroup parent) {
        // A non-null convertView is reused unchanged, because type-1 rows are recycled only from
        // earlier progress views.
        if (convertView == null){
            FrameLayout container = new FrameLayout(getContext());
            container.setForegroundGravity(Gravity.CENTER);
            ProgressBar progress = new ProgressBar(getContext());
            container.addView(progress);
            convertView = container;
        }
        return convertView;
    }
}
