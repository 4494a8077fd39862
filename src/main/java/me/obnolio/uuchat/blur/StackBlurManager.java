package me.obnolio.uuchat.blur;

import android.graphics.Bitmap;

/**
 * Blurs one image with a stack blur: each pixel becomes the average of its neighbours within the
 * radius, weighted by closeness (a triangle), first along the rows and then along the columns.
 * The source image is left as it is.
 */
public class StackBlurManager {

	private final Bitmap mImage;

	private final BlurProcess mBlurProcess = new StackBlurProcess();

	public StackBlurManager(Bitmap image) {
		mImage = image;
	}

	/**
	 * Returns a new blurred bitmap; a radius below 1 gives an unblurred copy.
	 */
	public Bitmap process(int radius) {
		return mBlurProcess.blur(mImage, radius);
	}

	private static class StackBlurProcess implements BlurProcess {

		@Override
		public Bitmap blur(Bitmap bitmap, float radius) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			int r = (int) radius;
			if (r >= 1) {
				int[] line = new int[Math.max(w, h)];
				for (int y = 0; y < h; y++) {
					blurLine(pixels, y * w, 1, w, r, line);
				}
				for (int x = 0; x < w; x++) {
					blurLine(pixels, x, w, h, r, line);
				}
			}
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			result.setPixels(pixels, 0, w, 0, 0, w, h);
			return result;
		}

		/**
		 * Blurs the n pixels at start, start + step, ... in place; pixels beyond the ends repeat
		 * the end pixel. The weighted sum is kept running: moving one pixel on adds the r + 1
		 * pixels ahead and takes away the r + 1 pixels up to the current one.
		 */
		private static void blurLine(int[] pixels, int start, int step, int n, int r, int[] line) {
			for (int i = 0; i < n; i++) {
				line[i] = pixels[start + i * step];
			}
			long div = (long) (r + 1) * (r + 1);
			for (int shift = 0; shift < 32; shift += 8) {
				long sum = 0, sumOut = 0, sumIn = 0;
				for (int i = -r; i <= r; i++) {
					int c = channel(line, i, n, shift);
					sum += (long) (r + 1 - Math.abs(i)) * c;
					if (i <= 0) {
						sumOut += c;
					} else {
						sumIn += c;
					}
				}
				sumIn += channel(line, r + 1, n, shift);
				for (int x = 0; x < n; x++) {
					int index = start + x * step;
					int value = (int) ((sum + div / 2) / div);
					pixels[index] = (pixels[index] & ~(0xff << shift)) | (value << shift);
					sum += sumIn - sumOut;
					sumOut += channel(line, x + 1, n, shift) - channel(line, x - r, n, shift);
					sumIn += channel(line, x + r + 2, n, shift) - channel(line, x + 1, n, shift);
				}
			}
		}

		private static int channel(int[] line, int i, int n, int shift) {
			int clamped = i < 0 ? 0 : (i >= n ? n - 1 : i);
			return (line[clamped] >>> shift) & 0xff;
		}
	}
}
