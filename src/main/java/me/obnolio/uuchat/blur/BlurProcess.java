/*
 * Declares a single operation that takes a bitmap and a float radius and returns a bitmap.
 */
package me.obnolio.uuchat.blur;

import android.graphics.Bitmap;

interface BlurProcess {
	public Bitmap blur(Bitmap bitmap, float radius);
}
