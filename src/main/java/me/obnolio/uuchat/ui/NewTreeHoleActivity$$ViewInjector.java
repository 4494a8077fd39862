/*
 * Binds the four views of NewTreeHoleActivity from its layout by resource id and casts each one to
 * its field's type. reset sets those fields back to null.
 */
package me.obnolio.uuchat.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class NewTreeHoleActivity$$ViewInjector {
  /**
   * findRequiredView is given the field name to label the failure when a view is missing, so the
   * layout must contain all four ids.
   */
  public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.NewTreeHoleActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.selected_list_view, "field 'mSelectedListView'");
    target.mSelectedListView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.friend_list, "field 'mFriendList'");
    target.mFriendList = (ListView) view;
    view = finder.findRequiredView(source, R.id.to_user_txt, "field 'mToUserTv'");
    target.mToUserTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.words_edt, "field 'mWordsEdt'");
    target.mWordsEdt = (EditText) view;
  }

  /**
   * Clears the view references so the activity no longer holds them.
   */
  public static void reset(me.obnolio.uuchat.ui.NewTreeHoleActivity target) {
    target.mSelectedListView = null;
    target.mFriendList = null;
    target.mToUserTv = null;
    target.mWordsEdt = null;
  }
}
