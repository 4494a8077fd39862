/*
 * Finds the required emoticon image view in source and stores it in the Holder; reset clears it.
 */
package me.obnolio.uuchat.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import me.obnolio.uuchat.R;

public class EmoticonAdapter$Holder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, EmoticonAdapter.Holder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.emoticon, "field 'emoticon'");
        target.emoticon = (ImageView) view;
    }

    public static void reset(EmoticonAdapter.Holder target) {
        target.emoticon = null;
    }
}
