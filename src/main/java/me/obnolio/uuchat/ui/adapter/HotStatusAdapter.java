/*
 * Backs an XListView of statuses with two row kinds: video statuses get a HotStatusVideoItem and
 * every other content type a HotStatusItem. getView bypasses the base newView path. newMultView
 * reuses convertView only when it is already the right widget class, and bindView passes position,
 * the request listener and the Status into that widget. Each notifyDataSetChanged calls
 * VideoManager.clear(true) before the base refresh. The click listener is handed to a widget only
 * when it is created, so it must be set before rows are built.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.ui.widget.HotStatusItem;
import me.obnolio.uuchat.ui.widget.HotStatusVideoItem;
import me.obnolio.uuchat.ui.widget.IStatusItem;
import me.obnolio.uuchat.util.VideoManager;
import me.maxwin.view.XListView;

public class HotStatusAdapter extends ArrayListAdapter<Status> {

    private OnNeedReqListener mOnNeedReqListener;
    private OnStatusViewClickListener mOnViewClickListener;
    private Context mContext;
    private XListView mStatusList;
    /**
     * View type values returned by getItemViewType; newMultView switches on the literals 0 and 1,
     * which equal these.
     */
    private static final int STICKER_STATUS = 0;
    private static final int VIDEO_STATUS = 1;

    public HotStatusAdapter(Context context, XListView statusList) {
        super(context);
        this.mContext = context;
        this.mStatusList = statusList;
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs before every redraw, ahead of the base class refreshing the rows.
        VideoManager.clear(true);
        super.notifyDataSetChanged();
    }

    @Override
    public void setList(List<Status> list) {
        super.setList(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // newView returns null here, so views are built by newMultView rather than the base class.
        View view = newMultView(position, convertView, parent);
        bindView(mContext, position, view);
        return view;
    }

    private View newMultView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                // The instanceof check also discards a recycled view of the other row class, so a
                // new widget is built instead of a wrong cast.
                if (convertView == null || !(convertView instanceof HotStatusItem)) {
                    // mOnViewClickListener is read only at creation, so setting it later does not
                    // reach widgets already built.
                    HotStatusItem statusItem = new HotStatusItem(mContext, mOnViewClickListener, mStatusList);
                    convertView = statusItem;
                }
                break;
            case 1:
                if (convertView == null || !(convertView instanceof HotStatusVideoItem)) {
                    HotStatusVideoItem statusVideoItem = new HotStatusVideoItem(mContext, mOnViewClickListener, mStatusList);
                    convertView = statusVideoItem;
                }
                break;

            // getItemViewType returns only 0 or 1, so this branch is not reached.
            default:

                break;
        }
        return convertView;
    }

    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        // Not used by getView above, which builds rows itself.
        return null;
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Status status = mList.get(position);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case STICKER_STATUS:
                // The holder wraps the row view itself, which is the widget, and is cached in its
                // tag.
                Holder holder = getHolder(view);
                holder.statusItem.setPosition(position);
                holder.statusItem.setOnNeedReqListener(mOnNeedReqListener);
                holder.statusItem.setStatus(status);
                break;
            case VIDEO_STATUS:
                VideoHolder videoHolder = getVideoHolder(view);
                videoHolder.statusItem.setPosition(position);
                videoHolder.statusItem.setOnNeedReqListener(mOnNeedReqListener);
                videoHolder.statusItem.setStatus(status);
                break;

            default:

                break;
        }
    }

    private Holder getHolder(View view) {
        Holder holder;
        // instanceof is false for a null tag too, so a fresh view gets a new holder.
        if (!(view.getTag() instanceof Holder)) {
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        return holder;
    }

    private VideoHolder getVideoHolder(View view) {
        VideoHolder holder;
        if (!(view.getTag() instanceof VideoHolder)) {
            holder = new VideoHolder(view);
            view.setTag(holder);
        } else {
            holder = (VideoHolder) view.getTag();
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: NORMAL maps to 0 and VIDEO to 1, and any other content type also maps to 0, so
        // it is drawn as a HotStatusItem.
        return mList.get(position).getContentType() == Status.STATUS_CONTENT_TYPE_NORMAL ? 0 : (mList.get(position).getContentType() == Status.STATUS_CONTENT_TYPE_VIDEO ? VIDEO_STATUS : 0);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover both values above so the list keeps a separate recycle pool for each row
        // kind.
        return 2;
    }

    public void setOnViewClickListener(OnStatusViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    public void setOnNeedReqListener(OnNeedReqListener listener) {
        mOnNeedReqListener = listener;
    }

    /**
     * Callbacks the row widgets use to ask the caller for data they lack.
     */
    public static interface OnNeedReqListener {
        public void onNeedUserInfo(IStatusItem view, String uid);

        public void onNeedBuru(String uid);
    }

    public static interface OnStatusViewClickListener {
        public void onStatusViewClick(Status status, View view, int position);
    }

    static class VideoHolder {
        HotStatusVideoItem statusItem;

        public VideoHolder(View view) {
            this.statusItem = (HotStatusVideoItem) view;
        }
    }

    static class Holder {
        HotStatusItem statusItem;

        public Holder(View view) {
            this.statusItem = (HotStatusItem) view;
        }
    }
}
