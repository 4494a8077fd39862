package com.norratro.widget.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Holds one inflated row and the child views already looked up in it. It is kept as the row's tag,
 * so a recycled row is not searched again; its position is the one of the latest bind.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private final Context mContext;
    private final View mConvertView;
    private int mPosition;

    private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mContext = context;
        mPosition = position;
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Inflates layoutId when there is no row to reuse; a reused row must have been made from the
     * same layout, which list views ensure by recycling per view type.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
                                 int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId, position);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public int getPosition() {
        return mPosition;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setTextColorResource(int viewId, int colorResId) {
        ((TextView) getView(viewId)).setTextColor(mContext.getResources().getColor(colorResId));
        return this;
    }

    public ViewHolder setLinkTextColorResource(int viewId, int colorResId) {
        ((TextView) getView(viewId)).setLinkTextColor(mContext.getResources().getColor(colorResId));
        return this;
    }

    /**
     * A hidden view is GONE, so it takes no room in the row.
     */
    public ViewHolder setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setEnabled(int viewId, boolean enabled) {
        getView(viewId).setEnabled(enabled);
        return this;
    }

    public ViewHolder setBackgroundResource(int viewId, int resId) {
        getView(viewId).setBackgroundResource(resId);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    public ViewHolder setImageDrawable(int viewId, Drawable drawable) {
        ((ImageView) getView(viewId)).setImageDrawable(drawable);
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url) {
        return setImageUrl(viewId, url, true);
    }

    /**
     * With cacheOnDisk false nothing is written to the disk cache; that suits local files (a
     * video's frame, for one), which would only be copied there.
     */
    public ViewHolder setImageUrl(int viewId, String url, boolean cacheOnDisk) {
        Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(cacheOnDisk ? DiskCacheStrategy.ALL : DiskCacheStrategy.NONE)
                .into((ImageView) getView(viewId));
        return this;
    }

    public ViewHolder setImageUrl(int viewId, String url, int placeholderResId, int errorResId) {
        Glide.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(placeholderResId)
                .error(errorResId)
                .into((ImageView) getView(viewId));
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }

    public ViewHolder setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        getView(viewId).setOnLongClickListener(listener);
        return this;
    }

    public ViewHolder setLayoutParams(int viewId, ViewGroup.LayoutParams params) {
        getView(viewId).setLayoutParams(params);
        return this;
    }

    public ViewHolder setTag(int viewId, Object tag) {
        getView(viewId).setTag(tag);
        return this;
    }

    public ViewHolder setProgress(int viewId, int progress, int max) {
        ProgressBar bar = (ProgressBar) getView(viewId);
        bar.setMax(max);
        bar.setProgress(progress);
        return this;
    }
}
