/*
 * Stand-in for GifView (com.ant.liao), a view that plays a GIF resource; no Maven registry serves
 * it. Written from GuideActivity's calls: setGifImage, setLoopAnimation and destroy. The GIF is
 * decoded with android.graphics.Movie and drawn scaled to fit the view.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

    private Movie mMovie;
    private boolean mLoop;
    private long mStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Plays the GIF over and over instead of stopping on its last frame. */
    public void setLoopAnimation() {
        mLoop = true;
    }

    /** Shows the GIF of the raw or drawable resource resId, from its first frame. */
    public void setGifImage(int resId) {
        // Movie.decodeStream gives null for data that is no GIF; then nothing is drawn.
        mMovie = Movie.decodeStream(getResources().openRawResource(resId));
        mStart = 0;
        requestLayout();
        invalidate();
    }

    /** Stops playing and lets go of the GIF. */
    public void destroy() {
        mMovie = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
                resolveSize(mMovie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Movie movie = mMovie;
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (mStart == 0) {
            mStart = now;
        }
        int duration = movie.duration();
        long elapsed = now - mStart;
        boolean running = duration > 0 && (mLoop || elapsed < duration);
        int time = duration <= 0 ? 0 : (int) (mLoop ? elapsed % duration : Math.min(elapsed, duration));
        movie.setTime(time);

        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (running) {
            invalidate();
        }
    }
}
