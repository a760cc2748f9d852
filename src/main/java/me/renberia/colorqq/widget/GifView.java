/*
 * Plays a GIF as a looping background that covers the whole view, redrawing itself on every
 * animation frame.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * 播放 GIF 的背景：铺满整个 View，循环播放
 */
public class GifView extends View {

    private Movie movie;
    private long start;

    public GifView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /** Reads the whole GIF from the stream; the stream may be closed afterwards. */
    public void setMovieStream(InputStream stream) {
        movie = Movie.decodeStream(stream);
        start = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before a stream is set, or when decoding gave no movie or a zero size.
        // Returning here also stops the redraw loop.
        if (movie == null || movie.width() == 0 || movie.height() == 0)
            return;
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        // A duration of 0 is treated as a 1000 ms loop. For example, 3500 ms after start with a
        // 1200 ms GIF, the frame shown is at 3500 % 1200 = 1100 ms.
        movie.setTime((int) ((SystemClock.uptimeMillis() - start) % duration));
        canvas.save();
        // Cover scaling: a 1080×1920 view and a 100×100 GIF give max(10.8, 19.2) = 19.2, so the
        // frame is drawn 1920 wide and its right part is cut off.
        float scale = Math.max((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        postInvalidateOnAnimation();
    }
}
