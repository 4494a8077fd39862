/*
 * Binds the views of a HotStatusVideoItem to its fields and unbinds them. inject resolves each
 * field from its view id through ButterKnife's Finder and casts it to the field's declared type.
 * reset releases those references. Field names, ids and types here must stay in step with the
 * @InjectView fields of HotStatusVideoItem and with its layout.
 */
package me.obnolio.uuchat.ui.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class HotStatusVideoItem$$ViewInjector {
  /**
   * Sixteen lookups run in a fixed order, each followed by a cast. A view id missing from the
   * layout makes findRequiredView fail, and the quoted field description names the field in that
   * failure. A layout view of another class fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final HotStatusVideoItem target, Object source) {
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
    view = finder.findRequiredView(source, R.id.status_user_txt, "field 'autherTv'");
    target.autherTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_creat_time, "field 'creatTv'");
    target.creatTv = (TextView) view;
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
    view = finder.findRequiredView(source, R.id.join_in_btn, "field 'joinInSpace'");
    target.joinInSpace = (Button) view;
  }

  /**
   * Sets all 16 injected fields back to null, matching what inject filled, so the item no longer
   * holds its child views.
   */
  public static void reset(HotStatusVideoItem target) {
    target.mContentTv = null;
    target.mLayout = null;
    target.modelImage = null;
    target.likeChk = null;
    target.commentTxt = null;
    target.moreIv = null;
    target.playIv = null;
    target.autherTv = null;
    target.creatTv = null;
    target.mCircularImageView = null;
    target.buruTv = null;
    target.mProgressBar = null;
    target.myVideoView = null;
    target.mProseekBar = null;
    target.fromSpace = null;
    target.joinInSpace = null;
  }
}
