/*
 * Binds the annotated fields of HotStatusItem to views in its inflated layout, in ButterKnife's
 * view-injection form. inject looks up each id in source through finder, casts the view to the
 * field's declared type and assigns it. reset sets every one of those fields back to null. Because
 * the fields are assigned directly, none of them can be private in HotStatusItem.
 */
package me.obnolio.uuchat.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class HotStatusItem$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.widget.HotStatusItem target, Object source) {
    View view;
    // findRequiredView fails, rather than returning null, when the id is absent from source. The
    // quoted text names the field in that failure message.
    view = finder.findRequiredView(source, R.id.content_tv, "field 'mContentTv'");
    target.mContentTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.sticker_layout, "field 'stickerLayout'");
    target.stickerLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
    target.bottomLayout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
    target.layout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.model_img, "field 'modelImage'");
    target.modelImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.like_chk, "field 'likeChk'");
    target.likeChk = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
    target.commentTxt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.more_img, "field 'moreIv'");
    target.moreIv = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.play_img, "field 'playIv'");
    target.playIv = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.status_user_txt, "field 'autherTv'");
    target.autherTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.status_creat_time, "field 'creatTv'");
    target.creatTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.share_tv, "field 'shareTv'");
    target.shareTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.from_space_txt, "field 'fromSpace'");
    target.fromSpace = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.join_in_btn, "field 'joinInSpace'");
    target.joinInSpace = (android.widget.Button) view;
    view = finder.findRequiredView(source, R.id.buru_tv, "field 'buruTv'");
    target.buruTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.status_user_img, "field 'mCircularImageView'");
    // The layout's status_user_img view must really be a CircularImageView, or this cast throws
    // ClassCastException during inject.
    target.mCircularImageView = (me.obnolio.uuchat.ui.widget.CircularImageView) view;
    view = finder.findRequiredView(source, R.id.video_view, "field 'myVideoView'");
    target.myVideoView = (android.widget.VideoView) view;
  }

  /**
   * Dropping the references lets the views be collected even while the target object is still
   * held.
   */
  public static void reset(me.obnolio.uuchat.ui.widget.HotStatusItem target) {
    target.mContentTv = null;
    target.stickerLayout = null;
    target.bottomLayout = null;
    target.layout = null;
    target.modelImage = null;
    target.likeChk = null;
    target.commentTxt = null;
    target.moreIv = null;
    target.playIv = null;
    target.autherTv = null;
    target.creatTv = null;
    target.shareTv = null;
    target.fromSpace = null;
    target.joinInSpace = null;
    target.buruTv = null;
    target.mCircularImageView = null;
    target.myVideoView = null;
  }
}
