package me.obnolio.uuchat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Layer that holds the pop-up menu over the screen. Touches that reach no menu item stop here,
 * so the views below the menu get none while it shows.
 */
public class PopupLayout extends RelativeLayout {

    public PopupLayout(Context context) {
        super(context);
    }

    public PopupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
