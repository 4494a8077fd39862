/*
 * Stand-in for PGRendererMethod of the Camera360 (pinguo) image SDK (us.pinguo.androidsdk): a
 * renderer, not rebuilt here. A render job: rendererAction sets the input picture and an effect
 * and makes the result. Without the SDK's filters every effect leaves the picture as it is.
 */
package us.pinguo.androidsdk;

public abstract class PGRendererMethod {

    public enum EM_MAKE_TYPE {
        RENDER_NORMAL
    }

    private int[] mImage;
    private int mWidth;
    private int mHeight;
    private PGColorBuffer mResult;

    /** The job's work, run by PGImageSDK.renderAction. */
    public abstract void rendererAction();

    public void renderType(EM_MAKE_TYPE type) {
    }

    /** Sets the input picture at index (only one is used); false when the pixels don't fit. */
    public boolean setImageFromARGB(int index, int[] argb, int width, int height) {
        if (argb == null || width <= 0 || height <= 0 || argb.length < width * height) {
            return false;
        }
        mImage = argb;
        mWidth = width;
        mHeight = height;
        return true;
    }

    public boolean setEffect(String effect) {
        return effect != null;
    }

    /** Renders the input; false when there is none. */
    public boolean make() {
        if (mImage == null) {
            return false;
        }
        mResult = new PGColorBuffer(mImage.clone(), mWidth, mHeight);
        return true;
    }

    /** The result of make, null before it. */
    public PGColorBuffer getMakedImage2Buffer() {
        return mResult;
    }
}
