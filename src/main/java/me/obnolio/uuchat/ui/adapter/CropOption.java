/*
 * Holds the title, icon and intent for one crop option as plain public fields.
 */
package me.obnolio.uuchat.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
        public CharSequence title;
        public Drawable icon;
        public Intent appIntent;
    }
