/*
 * The caller builds every page view; the pager adds a page's view to its container when shown and
 * removes it when dropped, so each view stays reusable.
 */
package me.obnolio.uuchat.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over ready-made guide pages, one view per page.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public void setList(List<View> views) {
        mViews = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero until setList is called, so the pager shows nothing before then.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view itself is the page key, which isViewFromObject compares by identity.
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached and can be added again later.
        container.removeView((View) object);
    }
}
