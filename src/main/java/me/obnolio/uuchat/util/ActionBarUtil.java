package me.obnolio.uuchat.util;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

/**
 * Looks of the platform action bar that its API does not set directly.
 */
public class ActionBarUtil {

    private ActionBarUtil() {
    }

    /**
     * Replaces the home-as-up arrow. Before API 18 the bar has no setter and keeps its arrow.
     */
    public static void setActionBarHomeUpDrawable(Activity activity, int resId) {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null && Build.VERSION.SDK_INT >= 18) {
            actionBar.setHomeAsUpIndicator(resId);
        }
    }

    /**
     * Colours the title. From API 21 the bar is a Toolbar, which keeps the colour for titles set
     * later; before that the title TextView of the bar is coloured.
     */
    public static void setActionBarTitleColor(Activity activity, int color) {
        View decor = activity.getWindow().getDecorView();
        int barId = activity.getResources().getIdentifier("action_bar", "id", "android");
        View bar = barId == 0 ? null : decor.findViewById(barId);
        if (Build.VERSION.SDK_INT >= 21 && bar instanceof Toolbar) {
            ((Toolbar) bar).setTitleTextColor(color);
            return;
        }
        int titleId = activity.getResources().getIdentifier("action_bar_title", "id", "android");
        View title = titleId == 0 ? null : decor.findViewById(titleId);
        if (title instanceof TextView) {
            ((TextView) title).setTextColor(color);
        }
    }
}
