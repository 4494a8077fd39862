/*
 * A map from message-button view ids to ActionButton objects is kept in Setting under ACTION_INFO.
 * getActionButtons falls back to four built-in colored defaults, storeActionButtons overwrites the
 * stored map, and clearActionButtons empties it so the next read yields the defaults again.
 */
package me.obnolio.uuchat.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import java.util.HashMap;

import me.obnolio.uuchat.R;

/**
 * 单张按钮Action
 */
public class ActionUtil {
    /*
     * 按钮的ID
     */
    public static final int RED_ID = 1;
    public static final int GREEN_ID = 2;
    public static final int BLUE_ID = 3;
    public static final int YELLOW_ID = 4;

    public static final String ACTION_INFO = "ACTION_INFO";

    private ActionUtil() {
    }

    @SuppressLint("UseSparseArrays")
    private static HashMap<Integer, ActionButton> buildActionButtons() {
        HashMap<Integer, ActionButton> actionButtons = new HashMap<Integer, ActionButton>();
        // The first argument of each default button equals RED_ID through YELLOW_ID, 1 to 4, in
        // that order.
        ActionButton rButton = new ActionButton(1, Color.RED, 0, "红色按钮");
        ActionButton gButton = new ActionButton(2, Color.GREEN, 0, "绿色按钮");
        ActionButton bButton = new ActionButton(3, Color.BLUE, 0, "蓝色按钮");
        ActionButton yButton = new ActionButton(4, Color.YELLOW, 0, "黄色按钮");

        // Keys are view ids from the layout, not the button ids, so a lookup is made with the id
        // of the view that was touched.
        actionButtons.put(R.id.audio_message_btn, rButton);
        actionButtons.put(R.id.image_message_btn, gButton);
        actionButtons.put(R.id.emoticon_message_btn, bButton);
        actionButtons.put(R.id.text_message_btn, yButton);
        return actionButtons;
    }

    public static void storeActionButtons(Context context, HashMap<Integer, ActionButton> actionButtons) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(ACTION_INFO, actionButtons);
    }

    public static HashMap<Integer, ActionButton> getActionButtons(Context context) {
        Setting setting = Setting.newInstance(context);
        @SuppressWarnings("unchecked")
        HashMap<Integer, ActionButton> actionButtons = (HashMap<Integer, ActionButton>) setting.getObject(ACTION_INFO);
        // A stored map with any other count, for example 3 entries, is replaced by the defaults,
        // and those defaults are returned without being written back.
        if (actionButtons == null || actionButtons.size() != 4) {
            actionButtons = buildActionButtons();
        }
        return actionButtons;
    }
    
    public static void clearActionButtons(Context context) {
        Setting setting = Setting.newInstance(context);
        setting.setObject(ACTION_INFO, null);
    }
}
