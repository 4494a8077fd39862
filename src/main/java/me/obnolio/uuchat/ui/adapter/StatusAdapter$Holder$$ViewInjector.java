/*
 * Fills a StatusAdapter.Holder from a row view. inject looks up each of the eight child views by
 * id and casts it to the type of its field. reset clears all eight fields again.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class StatusAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.adapter.StatusAdapter.Holder target, Object source) {
    View view;
    // findRequiredView is given the field name so that a missing id is reported against the field
    // it was meant for. Every cast that follows assumes the layout declares the matching widget
    // type.
    view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
    target.layout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.model_img, "field 'modelImage'");
    target.modelImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.words_txt, "field 'wordsTxt'");
    target.wordsTxt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.mention_txt, "field 'mentionTxt'");
    target.mentionTxt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.source_txt, "field 'sourceTxt'");
    target.sourceTxt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.like_chk, "field 'likeChk'");
    target.likeChk = (android.widget.CheckBox) view;
    view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
    target.commentTxt = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.guess_img, "field 'guessImage'");
    target.guessImage = (android.widget.ImageView) view;
  }

  /**
   * Clearing the fields drops the holder's references to the row's views.
   */
  public static void reset(me.obnolio.uuchat.ui.adapter.StatusAdapter.Holder target) {
    target.layout = null;
    target.modelImage = null;
    target.wordsTxt = null;
    target.mentionTxt = null;
    target.sourceTxt = null;
    target.likeChk = null;
    target.commentTxt = null;
    target.guessImage = null;
  }
}
