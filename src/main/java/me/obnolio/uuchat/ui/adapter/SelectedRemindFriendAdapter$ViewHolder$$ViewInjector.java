/*
 * Binds the four views of a SelectedRemindFriendAdapter.ViewHolder. inject looks up each id in
 * source and casts it into its field: the avatar, the RoundProgressBar circle, its RelativeLayout
 * and the initial's TextView. reset clears all four. A missing id makes findRequiredView fail with
 * the field named, and a view of another class fails its cast.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.CircularImageView;
import me.obnolio.uuchat.ui.widget.RoundProgressBar;

public class SelectedRemindFriendAdapter$ViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final SelectedRemindFriendAdapter.ViewHolder target, Object source)
  {
    View view;
    view = finder.findRequiredView(source, R.id.space_img, "field 'avatarImage'");
    target.avatarImage = (CircularImageView) view;
    view = finder.findRequiredView(source, R.id.contact_head, "field 'roundImage'");
    target.roundImage = (RoundProgressBar) view;
    view = finder.findRequiredView(source, R.id.contact_layout, "field 'roundLayout'");
    target.roundLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.contact_head_tv, "field 'headName'");
    target.headName = (TextView) view;
  }

  public static void reset(SelectedRemindFriendAdapter.ViewHolder target)
  {
    target.avatarImage = null;
    target.roundImage = null;
    target.roundLayout = null;
    target.headName = null;
  }
}
