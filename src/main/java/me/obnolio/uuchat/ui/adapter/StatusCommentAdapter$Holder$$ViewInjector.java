/*
 * Fills the seven view fields of a StatusCommentAdapter.Holder from a comment_item view and clears
 * them again. inject looks up each view by id through the ButterKnife finder, which fails with the
 * quoted field name when the id is not found in source, and then casts the view to the field's
 * type. reset sets every field back to null so the holder no longer keeps those views. Holder's
 * constructor reaches inject through ButterKnife.inject.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class StatusCommentAdapter$Holder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final StatusCommentAdapter.Holder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.user_img, "field 'image'");
        target.image = (ImageView) view;
        view = finder.findRequiredView(source, R.id.user_name_txt, "field 'name'");
        target.name = (TextView) view;
        view = finder.findRequiredView(source, R.id.comment_layout, "field 'mLayout'");
        target.mLayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.reply_user_txt, "field 'replyName'");
        target.replyName = (TextView) view;
        view = finder.findRequiredView(source, R.id.reply_txt, "field 'replyTxt'");
        target.replyTxt = (TextView) view;
        view = finder.findRequiredView(source, R.id.words_txt, "field 'wordsTxt'");
        target.wordsTxt = (TextView) view;
        view = finder.findRequiredView(source, R.id.date_txt, "field 'dateTxt'");
        target.dateTxt = (TextView) view;
    }

    public static void reset(StatusCommentAdapter.Holder target) {
        target.image = null;
        target.name = null;
        target.mLayout = null;
        target.replyName = null;
        target.replyTxt = null;
        target.wordsTxt = null;
        target.dateTxt = null;
    }
}
