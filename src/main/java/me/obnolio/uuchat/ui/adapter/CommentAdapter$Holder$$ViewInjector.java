/*
 * Binds a CommentAdapter.Holder to a comment row. inject looks up the avatar, name, text and date
 * views by id through the finder and casts each to its field's type. reset nulls all four fields.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;

public class CommentAdapter$Holder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CommentAdapter.Holder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment_img_txt, "field 'image'");
    target.image = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.user_name_txt, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.words_txt, "field 'wordsTxt'");
    target.wordsTxt = (TextView) view;
    view = finder.findRequiredView(source, R.id.date_txt, "field 'dateTxt'");
    target.dateTxt = (TextView) view;
  }

  public static void reset(CommentAdapter.Holder target) {
    target.image = null;
    target.name = null;
    target.wordsTxt = null;
    target.dateTxt = null;
  }
}
