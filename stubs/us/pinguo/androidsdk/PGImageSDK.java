/*
 * Stand-in for PGImageSDK of the Camera360 (pinguo) image SDK (us.pinguo.androidsdk): a renderer,
 * not rebuilt here. renderAction runs the job at once on the calling thread.
 */
package us.pinguo.androidsdk;

public class PGImageSDK {

    public void renderAction(PGRendererMethod method) {
        method.rendererAction();
    }
}
