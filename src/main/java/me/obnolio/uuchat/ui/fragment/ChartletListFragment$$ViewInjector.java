/*
 * Binds the sticker_grid view into the fragment's mGridView field and clears it on reset. The
 * field must stay non-private because it is assigned directly here.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class ChartletListFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.ChartletListFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.sticker_grid, "field 'mGridView'");
        target.mGridView = (GridView) view;
    }

    public static void reset(me.obnolio.uuchat.ui.fragment.ChartletListFragment target) {
        target.mGridView = null;
    }
}
