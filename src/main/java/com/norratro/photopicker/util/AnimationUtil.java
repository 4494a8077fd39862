/*
 * Holds one Animation for its whole lifetime, so every startAnimation call plays the same
 * instance, with any interpolator set on it.
 */
package com.norratro.photopicker.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

/**
 * Loads an animation resource once and plays it on a view.
 */
public class AnimationUtil {

    private final Animation mAnimation;

    public AnimationUtil(Context context, int animResId) {
        mAnimation = AnimationUtils.loadAnimation(context, animResId);
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public AnimationUtil setLinearInterpolator() {
        mAnimation.setInterpolator(new LinearInterpolator());
        return this;
    }

    public void startAnimation(View view) {
        view.startAnimation(mAnimation);
    }
}
