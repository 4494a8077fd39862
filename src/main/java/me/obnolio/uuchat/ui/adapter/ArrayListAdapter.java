package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo picker's list adapter with rows made by newView (only for a row that is not reused)
 * and filled by bindView. Subclasses make a row in either newView; the one with the position
 * falls back to the one without.
 */
public abstract class ArrayListAdapter<T> extends com.norratro.photopicker.ui.adapter.ArrayListAdapter<T> {

    public ArrayListAdapter(Context context) {
        super(context, new ArrayList<T>());
    }

    /**
     * Shows the given list itself, not a copy.
     */
    public void setList(List<T> list) {
        update(list);
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView == null ? newView(mContext, position, parent) : convertView;
        bindView(mContext, position, view);
        return view;
    }

    public View newView(Context context, int position, ViewGroup parent) {
        return newView(context, parent);
    }

    public View newView(Context context, ViewGroup parent) {
        throw new UnsupportedOperationException("newView not overridden");
    }

    public abstract void bindView(Context context, int position, View view);
}
