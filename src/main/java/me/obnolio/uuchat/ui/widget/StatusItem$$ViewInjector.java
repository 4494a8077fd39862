/*
 * Binds the view fields of a StatusItem to the children of its inflated layout, and clears them
 * again. inject looks up each resource id in the given source through the ButterKnife finder,
 * casts the found view to the field's declared type and stores it. reset sets the same fifteen
 * fields back to null. ButterKnife.inject(this) in StatusItem.init is what resolves to this class.
 */
package me.obnolio.uuchat.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class StatusItem$$ViewInjector
{
	/**
	 * Every lookup is required, so an id missing from the source makes the finder fail with the
	 * quoted field description; each id here must exist in the inflated status_item layout. Each
	 * cast must match the view type in the XML, or it throws ClassCastException; for example,
	 * more_img must be a TextView.
	 */
	public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.widget.StatusItem target,
			Object source)
	{
		View view;
		view = finder.findRequiredView(source, R.id.content_tv, "field 'mContentTv'");
		target.mContentTv = (TextView) view;
		view = finder.findRequiredView(source, R.id.sticker_layout, "field 'stickerLayout'");
		target.stickerLayout = (RelativeLayout) view;
		view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
		target.layout = (RelativeLayout) view;
		view = finder.findRequiredView(source, R.id.model_img, "field 'modelImage'");
		target.modelImage = (ImageView) view;
		view = finder.findRequiredView(source, R.id.cert_small_iv, "field 'certImage'");
		target.certImage = (ImageView) view;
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
		view = finder.findRequiredView(source, R.id.buru_tv, "field 'buruTv'");
		target.buruTv = (TextView) view;
		view = finder.findRequiredView(source, R.id.status_user_img, "field 'mCircularImageView'");
		target.mCircularImageView = (CircularImageView) view;
		view = finder.findRequiredView(source, R.id.video_view, "field 'myVideoView'");
		target.myVideoView = (VideoView) view;
		view = finder.findRequiredView(source, R.id.from_space_txt, "field 'fromSpace'");
		target.fromSpace = (TextView) view;
	}
	
	/**
	 * Drops every reference that inject set, so the target no longer holds its views; any
	 * StatusItem method that reads these fields afterwards gets null.
	 */
	public static void reset(me.obnolio.uuchat.ui.widget.StatusItem target)
	{
		target.mContentTv = null;
		target.stickerLayout = null;
		target.layout = null;
		target.modelImage = null;
		target.certImage = null;
		target.likeChk = null;
		target.commentTxt = null;
		target.moreIv = null;
		target.playIv = null;
		target.autherTv = null;
		target.creatTv = null;
		target.buruTv = null;
		target.mCircularImageView = null;
		target.myVideoView = null;
		target.fromSpace = null;
	}
}
