/*
 * Copies the layout's child views into the eight view fields of a TreeHoleItem and clears them
 * again. inject looks up each id in source through the finder and casts the result to the field's
 * type; reset nulls the same eight fields.
 */
package me.obnolio.uuchat.ui.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class TreeHoleItem$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.widget.TreeHoleItem target, Object source)
    {
        View view;
        // The last argument names the field being filled, so a failed lookup can say which one;
        // every cast below assumes the view with that id has the matching type, or a
        // ClassCastException follows.
        view = finder.findRequiredView(source, R.id.tree_hole_item, "field 'mItemlayout'");
        target.mItemlayout = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.words_txt, "field 'wordsTxt'");
        target.wordsTxt = (TextView) view;
        view = finder.findRequiredView(source, R.id.source_txt, "field 'sourceTxt'");
        target.sourceTxt = (TextView) view;
        view = finder.findRequiredView(source, R.id.like_chk, "field 'mLikeChk'");
        target.mLikeChk = (TextView) view;
        view = finder.findRequiredView(source, R.id.comment_txt, "field 'commentTxt'");
        target.commentTxt = (TextView) view;
        view = finder.findRequiredView(source, R.id.chat_img, "field 'chatImage'");
        target.chatImage = (ImageView) view;
        view = finder.findRequiredView(source, R.id.status_creat_time, "field 'creatTv'");
        target.creatTv = (TextView) view;
        view = finder.findRequiredView(source, R.id.more_img, "field 'moreIv'");
        target.moreIv = (ImageView) view;
    }

    public static void reset(me.obnolio.uuchat.ui.widget.TreeHoleItem target)
    {
        target.mItemlayout = null;
        target.wordsTxt = null;
        target.sourceTxt = null;
        target.mLikeChk = null;
        target.commentTxt = null;
        target.chatImage = null;
        target.creatTv = null;
        target.moreIv = null;
    }
}
