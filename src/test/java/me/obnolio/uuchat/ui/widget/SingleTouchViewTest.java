/*
 * Robolectric tests of where SingleTouchView places its sticker, read through getCurMatrix; map
 * sends points of the bitmap through the returned matrix. setUp lays the view out 400x400 with a
 * 20x10 bitmap centred at (100, 50). The touch tests swap in a 200x100 bitmap and send
 * single-pointer events straight to onTouchEvent.
 */
package me.obnolio.uuchat.ui.widget;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleTouchViewTest {
    private SingleTouchView mView;

    @Before
    public void setUp() {
        mView = new SingleTouchView(RuntimeEnvironment.getApplication());
        mView.layout(0, 0, 400, 400);
        mView.setImageBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888));
        mView.setCenterPoint(new PointF(100, 50));
    }

    /**
     * mapPoints overwrites the given x, y pairs in place, and that same array is returned.
     */
    private static float[] map(android.graphics.Matrix matrix, float... points) {
        matrix.mapPoints(points);
        return points;
    }

    @Test
    public void curMatrixPlacesTheStickerInThePixelsOfTheFullPicture() {
        mView.setImageDegree(90);
        mView.setImageScale(2);

        // The picture is shown from x = 10 and stored twice as large as shown: the sticker's
        // centre lands at ((100 - 10) * 2, 50 * 2), and its top left corner, turned a quarter
        // clockwise about the centre, at ((110 - 10) * 2, 30 * 2).
        assertArrayEquals(new float[] {180, 100, 200, 60},
                map(mView.getCurMatrix(10, 0, 2, 2), 10, 5, 0, 0), 0.01f);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        mView.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheStickerMovesItsCentre() {
        // The larger bitmap centred at (200, 200) spans 100..300 by 150..250, so a press at the
        // centre lands on its body.
        mView.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        mView.setCenterPoint(new PointF(200, 200));
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 230, 220);
        touch(MotionEvent.ACTION_UP, 230, 220);

        // With an offset of 0 and factors of 1, the bitmap's centre (100, 50) must map to the
        // dragged-to point (230, 220), a shift of (30, 20).
        assertArrayEquals(new float[] {230, 220}, map(mView.getCurMatrix(0, 0, 1, 1), 100, 50), 0.01f);
    }

    @Test
    public void draggingTheLowerRightCornerTurnsAndScalesAboutTheCentre() {
        mView.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        mView.setCenterPoint(new PointF(200, 200));
        // The corner sits at (300, 250); moving it to (100, 400) doubles its distance from the
        // centre and turns it a quarter clockwise.
        touch(MotionEvent.ACTION_DOWN, 300, 250);
        touch(MotionEvent.ACTION_MOVE, 100, 400);
        touch(MotionEvent.ACTION_UP, 100, 400);

        // Worked numbers: the corner's offset from the centre goes from (100, 50) to (-100, 200),
        // which is (x, y) turned to (-y, x) and then doubled. The bitmap's centre (100, 50) stays
        // at (200, 200).
        assertArrayEquals(new float[] {100, 400, 200, 200},
                map(mView.getCurMatrix(0, 0, 1, 1), 200, 100, 100, 50), 0.01f);
    }
}
