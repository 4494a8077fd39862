/*
 * Binds and clears VideoPlayerActivity's three view fields. inject looks up each id through the
 * ButterKnife Finder, where findRequiredView fails on a missing view, and casts the result to the
 * field's type. reset nulls the same fields so the activity stops holding those views.
 */
package me.obnolio.uuchat.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class VideoPlayerActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final VideoPlayerActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.video_view, "field 'myVideoView'");
        target.myVideoView = (VideoView) view;
        view = finder.findRequiredView(source, R.id.video_img, "field 'ImageIv'");
        target.ImageIv = (ImageView) view;
        view = finder.findRequiredView(source, R.id.video_progressbar, "field 'mProgressbar'");
        target.mProgressbar = (ProgressBar) view;
    }

    public static void reset(VideoPlayerActivity target) {
        target.myVideoView = null;
        target.ImageIv = null;
        target.mProgressbar = null;
    }
}
