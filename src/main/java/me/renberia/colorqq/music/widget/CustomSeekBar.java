/*
 * A hand-drawn seek bar: a faded track, a played segment and a round thumb, placed by progress
 * over max. setProgress keeps progress within 0..max, and setMax clips progress down to the new
 * max. Touches are mapped back to progress and reported to one listener as press, change and
 * release. When max is 0 or less, touches are ignored and the thumb sits at the left end.
 */
package me.renberia.colorqq.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 播放进度条：一条细轨道、已播放部分和圆形滑块，拖动时通知监听器
 */
public class CustomSeekBar extends View {

    public interface SeekBarListener {
        void onSeekBarProgressChanged(CustomSeekBar seekBar);

        void onSeekBarPressed(CustomSeekBar seekBar);

        void onSeekBarReleased(CustomSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max;
    private int progress;
    private int progressColor = Color.parseColor("#333333");
    private int thumbColor = Color.parseColor("#333333");
    private int backgroundPaintColor = Color.parseColor("#333333");
    private SeekBarListener listener;

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        progress = Math.min(progress, max);
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
        invalidate();
    }

    /** The track's colour; it is drawn faded behind the played part. */
    public void setBackgroundPaintColor(int color) {
        backgroundPaintColor = color;
        invalidate();
    }

    private float thumbRadius() {
        // The thumb's diameter is half the view's height.
        return getHeight() / 4f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = thumbRadius();
        // Both ends of the track are inset by the thumb radius, so the thumb stays inside the view
        // at 0 and at max. For example, width 200 and height 40 give radius 10, a track from 10 to
        // 190, and at 50 of 100 the thumb sits at x 100.
        float left = radius, right = getWidth() - radius, y = getHeight() / 2f;
        float x = max > 0 ? left + (right - left) * progress / max : left;
        // The line width is half the thumb radius, so 5 px for a radius of 10.
        paint.setStrokeWidth(radius / 2);
        paint.setColor(backgroundPaintColor);
        // setAlpha comes after setColor because setColor resets the alpha to the colour's own. The
        // next setColor restores full strength for the played part.
        paint.setAlpha(60);
        canvas.drawLine(left, y, right, y, paint);
        paint.setColor(progressColor);
        canvas.drawLine(left, y, x, y, paint);
        paint.setColor(thumbColor);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (max <= 0)
            return false;
        float radius = thumbRadius();
        // This reverses onDraw's mapping: with the example sizes, x 190 gives (190 - 10) / 180 =
        // 1, which is max. Math.max avoids dividing by zero or a negative width when the view is
        // narrower than the thumb. Fractions outside 0..1 are clamped by setProgress.
        float fraction = (event.getX() - radius) / Math.max(1, getWidth() - 2 * radius);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag once the press lands on the
                // bar.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null)
                    listener.onSeekBarPressed(this);
                // falls through: the press also moves the thumb
            case MotionEvent.ACTION_MOVE:
                // The cast truncates toward zero, so 0.999 of a max of 100 gives 99.
                setProgress((int) (fraction * max));
                if (listener != null)
                    listener.onSeekBarProgressChanged(this);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onSeekBarReleased(this);
                return true;
        }
        // Other actions are not consumed.
        return false;
    }
}
