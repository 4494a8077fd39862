/*
 * Binds each view field of a StatusVideoItem to the view with the matching resource id in its
 * inflated layout, and can null all of those fields again.
 */
package me.obnolio.uuchat.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

// Generated code from Butter Knife. Do not modify!
public class StatusVideoItem$$ViewInjector {
  /**
   * Looks up each id under source and casts the result to the field's declared type.
   * findRequiredView throws when an id is absent from the layout, and the quoted text names the
   * field in that error. A view of a different class fails its cast. StatusVideoItem.init reaches
   * this method through ButterKnife.inject once status_video_item has been inflated.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.widget.StatusVideoItem target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_tv, "field 'mContentTv'");
    target.mContentTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.layout, "field 'mLayout'");
    target.mLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.model_img, "field 'modelImage'");
    target.modelImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.like_chk, "field 'likeChk'");
    target.likeChk = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
    target.commentTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.more_img, "field 'moreIv'");
    target.moreIv = (TextView) view;
    view = finder.findRequiredView(source, R.id.play_img, "field 'playIv'");
    target.playIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.cert_small_iv, "field 'certImage'");
    target.certImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.status_user_txt, "field 'autherTv'");
    target.autherTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_creat_time, "field 'creatTv'");
    target.creatTv = (TextView) view;
    // CircularImageView and VideoView are used here without imports, so both are this package's
    // own classes, not android.widget.VideoView.
    view = finder.findRequiredView(source, R.id.status_user_img, "field 'mCircularImageView'");
    target.mCircularImageView = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.buru_tv, "field 'buruTv'");
    target.buruTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.video_progressbar, "field 'mProgressBar'");
    target.mProgressBar = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'myVideoView'");
    target.myVideoView = (VideoView) view;
    view = finder.findRequiredView(source, R.id.video_seekbar, "field 'mProseekBar'");
    target.mProseekBar = (SeekBar) view;
    view = finder.findRequiredView(source, R.id.from_space_txt, "field 'fromSpace'");
    target.fromSpace = (TextView) view;
  }

  /**
   * Sets every field that inject filled back to null, in the same order, so the item keeps no
   * references to its views.
   */
  public static void reset(me.obnolio.uuchat.ui.widget.StatusVideoItem target) {
    target.mContentTv = null;
    target.mLayout = null;
    target.modelImage = null;
    target.likeChk = null;
    target.commentTxt = null;
    target.moreIv = null;
    target.playIv = null;
    target.certImage = null;
    target.autherTv = null;
    target.creatTv = null;
    target.mCircularImageView = null;
    target.buruTv = null;
    target.mProgressBar = null;
    target.myVideoView = null;
    target.mProseekBar = null;
    target.fromSpace = null;
  }
}
