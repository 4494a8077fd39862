package com.norratro.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list whose rows are inflated from one layout (or one per view type, through
 * getViewHolder) and handed with their item to bindView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutResourceId;
    private List<T> mData;

    public ArrayListAdapter(Context context, int layoutResourceId) {
        this(context, layoutResourceId, new ArrayList<T>());
    }

    public ArrayListAdapter(Context context, int layoutResourceId, List<T> objects) {
        mContext = context;
        mLayoutResourceId = layoutResourceId;
        mData = objects;
    }

    public Context getContext() {
        return mContext;
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * Shows the given list itself, not a copy: later changes to it show on the next refresh.
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * Shows a copy of the given list.
     */
    public void replaceAll(List<T> data) {
        mData = new ArrayList<T>(data);
        notifyDataSetChanged();
    }

    public void addAll(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = getViewHolder(convertView, parent, mLayoutResourceId, position);
        bindView(holder, getItem(position));
        return holder.getView();
    }

    protected ViewHolder getViewHolder(View convertView, ViewGroup parent, int layoutId, int position) {
        return ViewHolder.get(mContext, convertView, parent, layoutId, position);
    }

    protected abstract void bindView(ViewHolder holder, T item);
}
