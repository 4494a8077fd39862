/*
 * Binds the four views declared with @InjectView in RealStatusFragment: inject looks up each id in
 * the source through ButterKnife's Finder, which fails when a required view is missing, and casts
 * it into the field; reset sets the same fields back to null.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionButton;

import me.obnolio.uuchat.R;
import me.maxwin.view.XListView;

public class RealStatusFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, RealStatusFragment target, Object source) {
  View view;
    view = finder.findRequiredView(source, R.id.status_list, "field 'mStatusList'");
    target.mStatusList = (XListView) view;
    view = finder.findRequiredView(source, R.id.notification_tv, "field 'mNotification'");
    target.mNotification = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_fab, "field 'mFab'");
    target.mFab = (FloatingActionButton) view;
    view = finder.findRequiredView(source, R.id.laoding_progress, "field 'mLoadProgressBar'");
    target.mLoadProgressBar = (ProgressBar) view;
    }
    public static void reset(RealStatusFragment target) {
    target.mStatusList = null;
    target.mNotification = null;
    target.mFab = null;
    target.mLoadProgressBar = null;
    }
}
