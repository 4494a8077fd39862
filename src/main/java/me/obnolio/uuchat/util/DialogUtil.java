/*
 * Shows a two-button alert built on the context given at construction; each call to buildDialog
 * builds and shows a new dialog.
 */
package me.obnolio.uuchat.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds and shows a two-button confirmation dialog.
 */
public class DialogUtil {

    private Context mContext;

    public DialogUtil(Context context) {
        mContext = context;
    }

    /**
     * A null listener leaves its button only closing the dialog.
     */
    public void buildDialog(String title, String message, String positiveText, String negativeText,
                            DialogInterface.OnClickListener positiveListener,
                            DialogInterface.OnClickListener negativeListener) {
        // Nothing is returned, so the caller cannot dismiss the dialog itself; pressing either
        // button closes it after that button's listener runs.
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }
}
