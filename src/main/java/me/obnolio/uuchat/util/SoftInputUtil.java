/*
 * Hides the on-screen keyboard for a view's window through the system input method service; the
 * class only holds this static helper.
 */
package me.obnolio.uuchat.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtil {

    private SoftInputUtil() {
    }

    /**
     * Hides the keyboard shown for view's window.
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service lookup can come back null, and then nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
