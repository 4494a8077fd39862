/*
 * Binds the contact_list view into the fragment's mContactList field and clears it on reset. A
 * missing view fails the lookup, and the field must stay non-private because it is assigned
 * directly.
 */
package me.obnolio.uuchat.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;
import me.obnolio.uuchat.ui.widget.PinnedHeaderListView;

public class ContactFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final me.obnolio.uuchat.ui.fragment.ContactFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.contact_list, "field 'mContactList'");
        target.mContactList = (PinnedHeaderListView) view;
    }

    public static void reset(me.obnolio.uuchat.ui.fragment.ContactFragment target) {
        target.mContactList = null;
    }
}
