/*
 * Binds the downlaoding_list view into the fragment's mListView field and clears it on reset. The
 * field must stay non-private because it is assigned directly.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class DownloadingListFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.DownloadingListFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.downlaoding_list, "field 'mListView'");
        target.mListView = (ListView) view;
    }

    public static void reset(me.obnolio.uuchat.ui.fragment.DownloadingListFragment target) {
        target.mListView = null;
    }
}
