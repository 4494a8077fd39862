/*
 * Binds CardAdapter1.ViewHolder's twelve view fields from one row view. inject asks the
 * ButterKnife Finder for each id in turn; findRequiredView fails on a missing view and names the
 * field in its message. Each result is cast to the field's declared type, so the row layout must
 * contain every id with a compatible view class. reset nulls the same twelve fields.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class CardAdapter1$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final CardAdapter1.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.content_tv, "field 'mContentTv'");
        target.mContentTv = (TextView) view;
        // The view is cast to RelativeLayout here, while the adapter casts its layout params to
        // LinearLayout.LayoutParams. The view must therefore be a RelativeLayout placed directly
        // inside a LinearLayout.
        view = finder.findRequiredView(source, R.id.layout, "field 'mLayout'");
        target.mLayout = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.model_img, "field 'modelImage'");
        target.modelImage = (ImageView) view;
        view = finder.findRequiredView(source, R.id.play_img, "field 'playIv'");
        target.playIv = (ImageView) view;
        view = finder.findRequiredView(source, R.id.status_user_txt, "field 'autherTv'");
        target.autherTv = (TextView) view;
        // The cast means status_user_img must be the CircularImageView widget itself, not a plain
        // ImageView.
        view = finder.findRequiredView(source, R.id.status_user_img, "field 'mCircularImageView'");
        target.mCircularImageView = (CircularImageView) view;
        view = finder.findRequiredView(source, R.id.video_progressbar, "field 'mProgressBar'");
        target.mProgressBar = (ProgressBar) view;
        view = finder.findRequiredView(source, R.id.video_view, "field 'myVideoView'");
        target.myVideoView = (VideoView) view;
        view = finder.findRequiredView(source, R.id.video_seekbar, "field 'mProseekBar'");
        target.mProseekBar = (SeekBar) view;
        view = finder.findRequiredView(source, R.id.detail_txt, "field 'detail'");
        target.detail = (TextView) view;
        view = finder.findRequiredView(source, R.id.collect_txt, "field 'collect'");
        target.collect = (TextView) view;
        view = finder.findRequiredView(source, R.id.share_tv, "field 'shareTv'");
        target.shareTv = (TextView) view;
    }

    /**
     * Mirrors inject one field for one, so any field added to inject also needs its matching null
     * here.
     */
    public static void reset(CardAdapter1.ViewHolder target) {
        target.mContentTv = null;
        target.mLayout = null;
        target.modelImage = null;
        target.playIv = null;
        target.autherTv = null;
        target.mCircularImageView = null;
        target.mProgressBar = null;
        target.myVideoView = null;
        target.mProseekBar = null;
        target.detail = null;
        target.collect = null;
        target.shareTv = null;
    }
}
