/*
 * Stand-in for PGColorBuffer of the Camera360 (pinguo) image SDK (us.pinguo.androidsdk): a
 * renderer, not rebuilt here. A rendered picture as ARGB pixels.
 */
package us.pinguo.androidsdk;

public class PGColorBuffer {

    private final int[] mColorBuffer;
    private final int mImageWidth;
    private final int mImageHeight;

    PGColorBuffer(int[] colorBuffer, int imageWidth, int imageHeight) {
        mColorBuffer = colorBuffer;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    public int[] getColorBuffer() {
        return mColorBuffer;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public int getImageHeight() {
        return mImageHeight;
    }
}
