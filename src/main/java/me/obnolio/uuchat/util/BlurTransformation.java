/*
 * Glide transformation that blurs each loaded bitmap by running StackBlurManager on it with the
 * argument 50 and returning the result.
 */
package me.obnolio.uuchat.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import me.obnolio.uuchat.blur.StackBlurManager;

public class BlurTransformation extends BitmapTransformation {
    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    public String getId() {
        // Glide uses this id in its cache keys, so it must change if the blur setting changes.
        return "Blur_Transformation";
    }

    @Override
    protected Bitmap transform(BitmapPool bitmapPool, Bitmap source, int outWidth, int outHeight) {
        StackBlurManager stackBlurManager = new StackBlurManager(source);
        return stackBlurManager.process(50);
    }
}
