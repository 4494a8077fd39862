/*
 * Stand-in for CropImage of simple-crop-image-lib (eu.janmuller.android.simplecropimage), a crop
 * screen that no Maven registry serves. Written from its five callers: they pass "image-path" (a
 * copy of the picked picture), "aspectX"/"aspectY", "scale" and "scaleUpIfNeeded", and read
 * "image-path" from the RESULT_OK intent. This one crops the middle of the picture to the asked
 * aspect ratio without asking the user, writes it back to the same path and returns that path; a
 * picture it cannot read returns RESULT_OK without the path, which the callers report. "scale" and
 * "scaleUpIfNeeded" only apply to an output size, which no caller asks for.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

    private static final String IMAGE_PATH = "image-path";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        String path = getIntent().getStringExtra(IMAGE_PATH);
        if (path != null && crop(path, getIntent().getIntExtra(ASPECT_X, 0),
                getIntent().getIntExtra(ASPECT_Y, 0))) {
            data.putExtra(IMAGE_PATH, path);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Cuts the largest centred part with the ratio aspectX:aspectY (the whole picture when either
     * is not positive) and saves it over path as a JPEG. False when the picture can't be read or
     * written.
     */
    private boolean crop(String path, int aspectX, int aspectY) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return false;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            if ((long) width * aspectY > (long) height * aspectX) {
                width = (int) ((long) height * aspectX / aspectY);
            } else {
                height = (int) ((long) width * aspectY / aspectX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, Math.max(1, width), Math.max(1, height));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
