/*
 * Fills one page of an emoticon grid from a flat list of drawable resource ids. Each adapter holds
 * its page number and the page size set by setNum. bindView maps each cell to an index in the full
 * list and leaves cells past the end blank. setNum must be called before anything shows, since
 * getCount returns mNum, which starts at 0.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.obnolio.uuchat.R;

/**
 * 表情
 */
public class EmoticonAdapter extends ArrayListAdapter<Integer> {

    /**
     * 当前页
     */
    private int mCurrentPage = 0;
    /**
     * 表情数量
     */
    private int mNum;

    public EmoticonAdapter(Context context, int currentPage) {
        super(context);
        mCurrentPage = currentPage;
    }

    /**
     * 将表情加载到表情池中
     *
     * @param map  表情转义字符到实际表情索引的映射
     */
    public void setList(Map<String, Integer> map) {
        // A null or empty map leaves the current list as it is; otherwise the values are copied in
        // the map's own iteration order.
        if (map != null && !map.isEmpty()) {
            List<Integer> list = new ArrayList<>();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                list.add(entry.getValue());
            }
            setList(list);
        }
    }

    /**
     * 设置该页加载多少个表情
     *
     * @param num
     */
    public void setNum(int num) {
        mNum = num;
    }

    /**
     * The count is the page size, not the list size, so a partly filled last page still lays out
     * full cells.
     */
    @Override
    public int getCount() {
        return mNum;
    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.emoticon_item, parent, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);

        // 注意:position不能作为表情索引值, 否则第一页显示完成之后就没表情加载了
        int index = mNum * mCurrentPage + position;
        if (index < mList.size()) {
            // 显示表情
            holder.emoticon.setImageResource(mList.get(index));
        } else {
            // 显示空图片, 当滑动表情后,该页表情不一定能添加满,则用空占位
            holder.emoticon.setImageDrawable(null);
        }
    }

    /**
     * The holder is created on the first bind of a new view and stored in its tag; recycled views
     * reuse it.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    static class Holder {
        @InjectView(R.id.emoticon)
        ImageView emoticon;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
