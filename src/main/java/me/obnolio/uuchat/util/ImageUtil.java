package me.obnolio.uuchat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image files for cropping and uploads, bitmaps saved as JPEG, and bitmap conversions.
 */
public class ImageUtil {

    private static final String IMAGE_DIR = FileUtil.APP + "Image/";

    /**
     * Longest side that compressBitmapFromFile decodes to, in pixels.
     */
    private static final int MAX_SIDE = 800;

    private ImageUtil() {
    }

    /**
     * A fresh JPEG path named by the current time; its folder is created.
     */
    public static String generateFilePath() {
        FileUtil.initDirectory(IMAGE_DIR);
        return IMAGE_DIR + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Copies the picture at sourcePath to targetPath, so cropping works on the copy.
     */
    public static void createTempFile(String sourcePath, String targetPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(targetPath);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            LogUtil.e("ImageUtil", "copy " + sourcePath + " failed: " + e);
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Decodes the file scaled down by a power of two until its longest side is at most MAX_SIDE;
     * null if it is no image.
     */
    public static Bitmap compressBitmapFromFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (side / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves at quality 100 to a fresh path from generateFilePath and returns that path.
     */
    public static String saveBitmap(Bitmap bitmap) {
        String path = generateFilePath();
        return writeJpeg(bitmap, new File(path), 100) ? path : null;
    }

    /**
     * Saves into dir, a folder under the external storage root such as "/UUChat/Photos/", and
     * returns the full path, or null when writing failed.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        FileUtil.initDirectory(folder.getAbsolutePath());
        File file = new File(folder, fileName);
        return writeJpeg(bitmap, file, quality) ? file.getAbsolutePath() : null;
    }

    public static Bitmap drawable2Bitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap's pixels as ARGB ints, row by row.
     */
    public static int[] getArgb(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return pixels;
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            LogUtil.e("ImageUtil", "save " + file + " failed: " + e);
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
