/*
 * Shows a list of Status items, choosing between two row widgets by content type: StatusVideoItem
 * for video content and StatusItem for everything else. getView first gets a row from newMultView,
 * which reuses convertView only when it is already the right widget class. It then always runs
 * bindView, which pushes the position, share rule, request listener, author id and status onto the
 * row. The click listeners and the XListView are passed to the widget constructors. For that
 * reason, the listener setters should be called before rows are first created.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.ui.widget.IStatusItem;
import me.obnolio.uuchat.ui.widget.StatusItem;
import me.obnolio.uuchat.ui.widget.StatusVideoItem;
import me.obnolio.uuchat.util.VideoManager;
import me.maxwin.view.XListView;

public class RealStatusAdapter1 extends ArrayListAdapter<Status> {

    private static final int STICKER_STATUS = 0;
    private static final int VIDEO_STATUS = 1;

    private Context mContext;
    private OnStatusViewClickListener mOnViewClickListener;
    private OnVideoViewClickListener mOnVideoViewClickListener;
    private OnNeedReqListener mOnNeedReqListener;
    private ArrayList<StatusItem> mStatusItems = new ArrayList<StatusItem>();
    /**
     * The share rule and author id are copied onto each row in bindView, so a new value reaches
     * rows on screen only after the next refresh.
     */
    private int mShareRule;

    private String mAuthorId;

    /**
     * The list view itself is handed to every row widget's constructor.
     */
    private XListView mStatusList;

    public RealStatusAdapter1(Context context,XListView list){
        super(context);
        mContext = context;
        mStatusList = list;
    }

    /**
     * VideoManager.clear(false) is called ahead of each refresh, before any row is rebound.
     */
    @Override public void notifyDataSetChanged() {
        VideoManager.clear(false);
        super.notifyDataSetChanged();
    }

   @Override public void setList(List<Status> list) {
        super.setList(list);
    }

    public String getmAuthorId() {
        return mAuthorId;
    }

    public void setmAuthorId(String mAuthorId) {
        this.mAuthorId = mAuthorId;
    }

    public int getmShareRule() {
        return mShareRule;
    }

    public void setmShareRule(int mShareRule) {
        this.mShareRule = mShareRule;
    }

    /**
     * Every call rebinds, even when newMultView returns the recycled convertView unchanged.
     */
    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View v =  newMultView(position, convertView, parent);
        bindView(mContext, position, v);
        return v;
    }

    /**
     * A new widget is built when convertView is null or of the other widget class. Otherwise
     * convertView is reused. A listener captured in a constructor stays with that widget, so
     * changing a listener later does not affect rows already built.
     */
    private View newMultView(int position, View convertView, ViewGroup parent) {
        View v;
        int type = getItemViewType(position);
        switch (type) {
            case VIDEO_STATUS:
                if (convertView == null || !(convertView instanceof StatusVideoItem)) {
                    v = new StatusVideoItem(mContext, mOnVideoViewClickListener, mStatusList);
                } else {
                    v = convertView;
                }
                break;
            case STICKER_STATUS:
                if (convertView == null || !(convertView instanceof StatusItem)) {
                    v = new StatusItem(mContext, mOnViewClickListener, mStatusList);
                    mStatusItems.add((StatusItem) v);
                } else {
                    v = convertView;
                }
                break;
            default:
                if (convertView == null || !(convertView instanceof StatusItem)) {
                    v = new StatusItem(mContext, mOnViewClickListener, mStatusList);
                } else {
                    v = convertView;
                }
                break;
        }
        return v;
    }

    @Override public View newView(Context context, int position, ViewGroup parent) {
        return null;
    }

    /**
     * This depends on newMultView having matched the view to the type. The holder constructors
     * cast the view directly, so a mismatched view would throw ClassCastException.
     */
    @Override public void bindView(Context context, int position, View view) {
        Status status = mList.get(position);
        int type = getItemViewType(position);
        switch (type) {
            case VIDEO_STATUS:
                VideoHolder videoHolder = getVideoHolder(view);
                // All settings are re-applied on every bind, because a recycled row still carries
                // the values set for its previous position.
                videoHolder.statusItem.setPosition(position);
                videoHolder.statusItem.setmShareRule(mShareRule);
                videoHolder.statusItem.setOnNeedReqListener(mOnNeedReqListener);
                videoHolder.statusItem.setmAuthorId(mAuthorId);
                videoHolder.statusItem.setStatus(status);
                break;
            case STICKER_STATUS:
                Holder holder = getHolder(view);
                holder.statusItem.setPosition(position);
                holder.statusItem.setmShareRule(mShareRule);
                holder.statusItem.setOnNeedReqListener(mOnNeedReqListener);
                holder.statusItem.setmAuthorId(mAuthorId);
                holder.statusItem.setStatus(status);
                break;
            default:
                break;
        }
    }

    /**
     * The holder is cached in the view's tag. The instanceof test replaces a tag of any other
     * type, not only a null one.
     */
    private Holder getHolder(View view) {
        Holder holder;
        if (!(view.getTag() instanceof Holder)) {
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        return holder;
    }

    /**
     * Same caching as getHolder, keyed on VideoHolder, so a view switching types never gets the
     * wrong holder class back.
     */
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

    // content type 2 uses the video item, every other type the sticker item
    @Override public int getItemViewType(int position) {
        return mList.get(position).getContentType() == Status.STATUS_CONTENT_TYPE_NORMAL
            ? STICKER_STATUS
            : mList.get(position).getContentType() == Status.STATUS_CONTENT_TYPE_VIDEO
                ? VIDEO_STATUS
                : STICKER_STATUS;
    }

    /**
     * ListView requires every getItemViewType result to lie in 0 to count-1. The constants 0 and 1
     * fill exactly that range.
     */
    @Override public int getViewTypeCount() {
        return 2;
    }

    public void setOnViewClickListener(OnStatusViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    /**
     * This is captured only by StatusVideoItem instances created after the call.
     */
    public void setOnVideoViewClickListener(OnVideoViewClickListener listener) {
        mOnVideoViewClickListener = listener;
    }

    /**
     * Unlike the click listeners, this one is applied at each bind to both row types, so a change
     * shows after the next refresh.
     */
    public void setOnNeedReqListener(OnNeedReqListener listener) {
        mOnNeedReqListener = listener;
    }

    /**
     * The holder only wraps the row, since the row view is itself the StatusVideoItem.
     */
    static class VideoHolder {

        StatusVideoItem statusItem;

        public VideoHolder(View view) {
            statusItem = (StatusVideoItem) view;
        }
    }

    static class Holder {

        StatusItem statusItem;

        public Holder(View view) {
            statusItem = (StatusItem) view;
        }
    }

    public interface OnStatusViewClickListener {

        void onStatusViewClick(StatusItem statusItem, Status status, View v, int which);
    }

    public interface OnVideoViewClickListener {

        void onVideoViewClick(StatusVideoItem statusItem, Status status, View v, int which);
    }

    public interface OnNeedReqListener {

        void onNeedUserInfo(IStatusItem item, String userId);

        void onNeedBuru(String userId);

        void onNeedStickerComment(IStatusItem item, int which, Status status,
            long spaceId);

        void onStickerInfo(int stickerId);
    }
}
