/*
 * Builds the dialog's content in code on top of the LoadingDialog theme style: a centred vertical
 * column holding a progress spinner and a fixed white message. The column sits on a partly
 * transparent black box with rounded corners. The dialog holds no state of its own, and callers
 * show and dismiss it.
 */
package me.obnolio.uuchat.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import me.obnolio.uuchat.R;

/**
 * Dialog shown while a request runs: a spinner above a short message on a dark rounded box.
 */
public class LoadingDialog extends Dialog {
    private static final String MESSAGE = "加载中...";

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);

        // Turns dp into pixels: at density 2 the padding is 32 px and the corner radius is 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        layout.addView(new ProgressBar(context));

        TextView messageView = new TextView(context);
        messageView.setText(MESSAGE);
        messageView.setTextColor(Color.WHITE);
        // A top padding of half the box padding spaces the text below the spinner.
        messageView.setPadding(0, padding / 2, 0, 0);
        layout.addView(messageView);

        setContentView(layout);
    }
}
