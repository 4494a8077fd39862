/*
 * Shows a short toast with the given text; the class only holds this static helper.
 */
package me.obnolio.uuchat.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
