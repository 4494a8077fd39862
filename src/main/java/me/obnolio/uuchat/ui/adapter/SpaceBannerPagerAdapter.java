/*
 * Feeds a ViewPager with one banner_item page per Banner, loading each image with Glide and
 * reporting the tapped banner's id to an OnViewClickListener. setList swaps the list and calls
 * notifyDataSetChanged, which stores the page count in mChildCount. getItemPosition then answers
 * POSITION_NONE for that many calls, so the pager drops its existing pages and rebuilds them
 * through instantiateItem.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.Banner;

/**
 * 空间中显示的轮播广告的Adapter
 */
public class SpaceBannerPagerAdapter extends PagerAdapter {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<Banner> banners;
    /**
     * Number of getItemPosition calls still to answer with POSITION_NONE after the last refresh;
     * it is reset to the page count on every notifyDataSetChanged.
     */
    private int mChildCount;
    private OnViewClickListener mOnViewClickListener;

    public SpaceBannerPagerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<Banner> list) {
        this.banners = list;
        // 刷新一下数据
        notifyDataSetChanged();
    }

    /**
     * 每次刷新数据都要更新一下个数
     */
    @Override
    public void notifyDataSetChanged() {
        // The count must be stored before calling super, because the pager queries getItemPosition
        // during that call.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    /**
     * 这里是为了防止数据刷新之后，界面不能及时更新视图
     */
    @Override
    public int getItemPosition(Object object) {
        int result;
        // Example: after setList with 3 banners, the first 3 calls return POSITION_NONE and later
        // calls fall back to the default POSITION_UNCHANGED.
        if (mChildCount > 0) {
            mChildCount--;
            result = POSITION_NONE;
        } else {
            result = super.getItemPosition(object);
        }
        return result;
    }

    @Override
    public int getCount() {
        return (banners != null) ? banners.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // The cast requires banner_item's root view to be a RelativeLayout, since that root is the
        // object instantiateItem returns.
        RelativeLayout child = (RelativeLayout) object;
        view.removeView(child);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mInflater.inflate(R.layout.banner_item, null);
        ContentViewHolder holder = new ContentViewHolder(view);
        // The modulo keeps the index inside the list; with getCount equal to the list size, each
        // position maps to itself.
        final Banner banner = banners.get(position % banners.size());
        Glide.with(mContext).load(banner.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.onViewClick(banner.getBannerId());
                }
            }
        });
        container.addView(view);
        return view;
    }


    /**
     * Empties the same List object that was passed to setList, so the caller's list is cleared
     * too; does nothing before any list has been set.
     */
    public void clear() {
        if (banners != null) {
            banners.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnViewClickListener(OnViewClickListener l) {
        this.mOnViewClickListener = l;
    }


    static final class ContentViewHolder {
        final ImageView image;

        public ContentViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.banner_img);
        }
    }
}
