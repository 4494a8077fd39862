/*
 * Lists FileDownloadInfo entries, with each row showing the Status found by the entry's source id:
 * its text, thumbnail and author. When no status is found, the row shows a plain video label with
 * the default image instead. Holders are cached in view tags. Clicks on the row carry the entry
 * and its position to the single OnViewClickListener.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.model.FileDownloadInfo;
import me.obnolio.uuchat.model.Status;
import me.obnolio.uuchat.model.User;
import me.obnolio.uuchat.ui.widget.CircularImageView;

/**
 * 我的下载列表适配器
 */
public class MyDownloadAdapter extends ArrayListAdapter<FileDownloadInfo> {
    /**
     * This is checked on each click, and with none set, clicks do nothing.
     */
    private OnViewClickListener mOnViewClickListener;

    public MyDownloadAdapter(Context context) {
        super(context);
    }

    @Override
    public View newView(Context context, int position, ViewGroup container) {
        // The row is returned unattached, so the list adds it and the container only supplies
        // layout params.
        return LayoutInflater.from(context).inflate(R.layout.search_space_item, container, false);
    }

    @Override
    public void bindView(Context context, int position, View view) {
        Holder holder = getHolder(view);
        FileDownloadInfo info = mList.get(position);
        Status status = null;

        // An empty or null source id skips the lookup, so status stays null and the fallback
        // branch runs.
        if (!TextUtils.isEmpty(info.getSrcId())) {
            status = Status.getStatus(info.getSrcId());
        }

        if (status!=null) {
            // With a status, the thumbnail of its video content loads with full disk caching, and
            // the default image serves as placeholder and error image.
            holder.name.setText(status.getContent());

            // 设置缩略图
            Glide.with(context)
                    .load(status.getVideoContent().getThumbnailImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .into(holder.image);

            view.setOnClickListener(new ViewClickListener(info,position));
        } else {
            // With no status, the row still gets a label and a click listener, so every row stays
            // clickable.
            holder.name.setText("视频");
            Glide.with(context)
                    .load(R.drawable.ic_avatar_default)
                    .into(holder.image);
            view.setOnClickListener(new ViewClickListener(info,position));
        }

        User author = status != null ? status.getAuthor() : null;

        // With no author the leader text is cleared, so a recycled view does not show the
        // previous row's author.
        if (author != null) {
            holder.leader.setText(author.getRealName());
        } else {
            holder.leader.setText("");
        }
        // The listener stores the position passed to this bind, so the callback gets the row's
        // index as it was at bind time. If the list changes later, rebind before relying on that
        // index.
        ViewClickListener viewClickListener = new ViewClickListener(info, position);
        holder.layout.setOnClickListener(viewClickListener);
    }

    static class Holder {

        @InjectView(R.id.space_item_layout)
        LinearLayout layout;

        @InjectView(R.id.space_img)
        CircularImageView image;

        @InjectView(R.id.name_txt)
        TextView name;

        @InjectView(R.id.member_num)
        TextView member;

        @InjectView(R.id.leader_tv)
        TextView leader;

        public Holder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    /**
     * Expects the tag to be empty or to hold a Holder placed here, because any other tag object
     * fails the cast.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private class ViewClickListener implements View.OnClickListener {
        private FileDownloadInfo mFileDownloadInfo;
        private int mPosition;

        public ViewClickListener(FileDownloadInfo fileDownloadInfo, int position) {
            mFileDownloadInfo = fileDownloadInfo;
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnViewClickListener != null) {
                mOnViewClickListener.onViewClick(mFileDownloadInfo, v, mPosition);
            }
        }
    }

    /**
     * Receives the entry, the view that was clicked and the position it was bound at.
     */
    public interface OnViewClickListener {
        void onViewClick(FileDownloadInfo info, View v, int position);
    }
}
