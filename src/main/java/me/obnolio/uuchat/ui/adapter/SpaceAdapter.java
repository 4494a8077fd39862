package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import me.obnolio.uuchat.model.Space;
import me.obnolio.uuchat.ui.widget.SpaceInviterItem;
import me.obnolio.uuchat.ui.widget.SpaceItem;

/**
 * Spaces of the user: a space one is invited to (spaceStateMark 200) is a SpaceInviterItem row,
 * any other a SpaceItem row, which shows the remark while the list holds recommended spaces.
 */
public class SpaceAdapter extends ArrayListAdapter<Space> {

    private static final int TYPE_SPACE = 0;
    private static final int TYPE_INVITATION = 1;

    private OnSpaceViewClickListener mOnViewClickListener;
    private OnNeedReqListener mOnNeedReqListener;
    private boolean mIsRecommend;

    public SpaceAdapter(Context context) {
        super(context);
    }

    public boolean isRecommend() {
        return mIsRecommend;
    }

    public void setRecommend(boolean isRecommend) {
        mIsRecommend = isRecommend;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getSpaceStateMark() == Space.SPACE_STATE_MARK_INVITATION
                ? TYPE_INVITATION : TYPE_SPACE;
    }

    /**
     * The click listener goes to each row when it is made, so it must be set before the list
     * shows.
     */
    @Override
    public View newView(Context context, int position, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_INVITATION) {
            return new SpaceInviterItem(context, mOnViewClickListener);
        }
        return new SpaceItem(context, mOnViewClickListener);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Space space = mList.get(position);
        if (view instanceof SpaceInviterItem) {
            SpaceInviterItem item = (SpaceInviterItem) view;
            // Set before setSpace, which asks it for a missing inviter.
            item.setmOnNeedReqListener(mOnNeedReqListener);
            item.setPosition(position);
            item.setSpace(space);
        } else {
            SpaceItem item = (SpaceItem) view;
            item.setPosition(position);
            item.setSpace(space, mIsRecommend);
        }
    }

    public void setOnViewClickListener(OnSpaceViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    public void setOnNeedReqListener(OnNeedReqListener listener) {
        mOnNeedReqListener = listener;
    }

    public interface OnSpaceViewClickListener {
        /**
         * spaceItem is null for a click in an invitation row.
         */
        void onViewClick(SpaceItem spaceItem, Space space, View view, int position);
    }

    public interface OnNeedReqListener {
        void onNeedUserInfo(String uid);
    }
}
