/*
 * Draws a round play/pause button and keeps one playing flag, which clicks and callers both
 * change. A click flips the flag, redraws, then tells the listener which action the new state asks
 * for. setPlaying and startRotation change the state without calling the listener. onDraw reads
 * only the flag and the background colour, so the shape follows the last state set.
 */
package me.renberia.colorqq.music.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放/暂停按钮：圆形底色上画播放三角或暂停双竖线，点击切换并通知监听器
 */
public class PlayPauseView extends View implements View.OnClickListener {

    public interface PlayPauseListener {
        void onPlayRequested();

        void onPauseRequested();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean playing;
    private int bgColor = Color.parseColor("#333333");
    private PlayPauseListener listener;

    public PlayPauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        invalidate();
    }

    /**
     * Does not redraw; the new colour shows at the next draw, such as the one setPlaying requests.
     */
    public void setBgColor(int color) {
        bgColor = color;
    }

    /** Turns to the playing state with a half turn of the button. */
    public void startRotation() {
        // The listener is not told. rotationBy adds to the current rotation, so two calls leave
        // the view at 360 degrees.
        setPlaying(true);
        animate().rotationBy(180).setDuration(300).start();
    }

    @Override
    public void onClick(View v) {
        // The flag is flipped before the listener branch, so the branch reads the new state; with
        // no listener the state still changes.
        setPlaying(!playing);
        if (listener == null)
            return;
        if (playing)
            listener.onPlayRequested();
        else
            listener.onPauseRequested();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // unit is an eighth of the shorter side, so the shapes fit the circle in a non-square
        // view: an 80x120 view gives size 80, unit 10 and a radius 40 circle centred at (40, 60).
        float cx = getWidth() / 2f, cy = getHeight() / 2f, unit = size / 8;
        paint.setColor(bgColor);
        canvas.drawCircle(cx, cy, size / 2, paint);
        paint.setColor(Color.WHITE);
        if (playing) {
            // Each bar is one unit wide and three tall, with one unit between them; with unit 10
            // the left bar spans cx-15 to cx-5.
            canvas.drawRect(cx - 1.5f * unit, cy - 1.5f * unit, cx - 0.5f * unit, cy + 1.5f * unit, paint);
            canvas.drawRect(cx + 0.5f * unit, cy - 1.5f * unit, cx + 1.5f * unit, cy + 1.5f * unit, paint);
        } else {
            // The path is reused across draws, so it must be cleared of the previous triangle
            // first.
            path.reset();
            path.moveTo(cx - unit, cy - 1.5f * unit);
            path.lineTo(cx + 1.5f * unit, cy);
            path.lineTo(cx - unit, cy + 1.5f * unit);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
