/*
 * Shows lyric lines in a vertical list centred on the current line, which updateProgress picks
 * from a playback time and setLrcData resets to the first line. Dragging shifts every line by the
 * finger's offset. Past half a line height, the view draws an indicator line with the time of the
 * line nearest the centre and reports that line through onLrcSeek on release. A release without
 * such a drag reports onIndicatorLineClicked instead. The list is swapped whole and mostly read
 * through a local copy.
 */
package me.renberia.colorqq.music.widget.lrcView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动歌词：当前行居中高亮。上下拖动时显示指示线与其所在行的时间，松手后跳到该行；
 * 单击时通知监听器。
 */
public class LrcView extends View {

    public interface LrcViewListener {
        void onIndicatorLineClicked();

        void onLrcSeek(long time, String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * volatile so a list set on another thread is seen by the UI thread; reading it once into a
     * local keeps size checks and gets on the same list.
     */
    private volatile List<LrcLine> lines = new ArrayList<>();
    private int currentLine;
    private boolean currentTextBold;
    private int normalTextColor = 0xff666666;
    private int currentPlayLineColor = Color.BLACK;
    private int noLrcTextColor = Color.BLACK;
    private int indicatorTextColor = Color.BLACK;
    private int currentIndicateLineTextColor = Color.BLACK;
    private LrcViewListener listener;
    private float downY;
    private float dragOffset;
    private boolean dragging;

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // 16 sp in pixels; lineHeight doubles it, so a scaledDensity of 3 gives 48 px text and 96
        // px rows.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnPlayIndicatorLineListener(LrcViewListener listener) {
        this.listener = listener;
    }

    public void setLrcCurrentTextBold(boolean bold) {
        currentTextBold = bold;
    }

    public void setNoLrcTextColor(int color) {
        noLrcTextColor = color;
    }

    public void setCurrentPlayLineColor(int color) {
        currentPlayLineColor = color;
    }

    public void setIndicatorTextColor(int color) {
        indicatorTextColor = color;
    }

    public void setCurrentIndicateLineTextColor(int color) {
        currentIndicateLineTextColor = color;
        postInvalidate();
    }

    /** May be called from any thread. */
    public void setLrcData(List<LrcLine> lines) {
        // null becomes an empty list, which onDraw shows as the placeholder text.
        this.lines = lines == null ? new ArrayList<LrcLine>() : lines;
        // Reset so the index cannot point past the end of a shorter new list.
        currentLine = 0;
        postInvalidate();
    }

    /** Moves the highlight to the last line that starts at or before the time. */
    public void updateProgress(long time) {
        List<LrcLine> data = lines;
        // Scans every line and keeps the last index whose time is at or before the given time:
        // starts 0, 5000 and 9000 with time 6000 give 1. A time before every start, or an empty
        // list, gives 0.
        int line = 0;
        for (int i = 0; i < data.size(); i++)
            if (data.get(i).getTime() <= time)
                line = i;
        // Redraws only when the highlighted line changes.
        if (line != currentLine) {
            currentLine = line;
            postInvalidate();
        }
    }

    private float lineHeight() {
        return paint.getTextSize() * 2;
    }

    /** The line under the indicator while dragging. */
    private int indicatedLine() {
        // A downward drag moves toward earlier lines: offset +150 with 96 px rows gives
        // round(-1.5625) = -2, so two lines before the current one. The clamp keeps the index in
        // range; an empty list yields 0.
        int line = currentLine + Math.round(-dragOffset / lineHeight());
        return Math.max(0, Math.min(line, lines.size() - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<LrcLine> data = lines;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (data.isEmpty()) {
            paint.setColor(noLrcTextColor);
            canvas.drawText("暂无歌词", cx, cy, paint);
            return;
        }
        // -1 matches no index, so no line takes the indicator colour while not dragging.
        int indicated = dragging ? indicatedLine() : -1;
        for (int i = 0; i < data.size(); i++) {
            // Rows sit one lineHeight apart around the current line, all shifted by the drag.
            float y = cy + (i - currentLine) * lineHeight() + dragOffset;
            // Rows more than one line height off screen are skipped.
            if (y < -lineHeight() || y > getHeight() + lineHeight())
                continue;
            boolean current = i == currentLine;
            paint.setColor(i == indicated ? currentIndicateLineTextColor : current ? currentPlayLineColor : normalTextColor);
            paint.setTypeface(current && currentTextBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // A line's text may hold newlines; each part is drawn 1.2 text sizes below the
            // previous one.
            String[] texts = data.get(i).getText().split("\n");
            for (int j = 0; j < texts.length; j++)
                canvas.drawText(texts[j], cx, y + j * paint.getTextSize() * 1.2f, paint);
        }
        if (dragging) {
            paint.setColor(indicatorTextColor);
            canvas.drawLine(0, cy, getWidth(), cy, paint);
            // The time is drawn left-aligned at the edge, then alignment goes back to CENTER,
            // which the other draws rely on.
            paint.setTextAlign(Paint.Align.LEFT);
            // The early return for an empty list keeps indicated within range here.
            canvas.drawText(LrcParser.formatTime(data.get(indicated).getTime()), 0, cy - 4, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN is what makes the view receive the following MOVE and UP.
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                // Once set, dragging stays set until UP or CANCEL. With 96 px rows, a 40 px move
                // shifts the text but is no drag; a 50 px move starts one.
                dragging = dragging || Math.abs(dragOffset) > lineHeight() / 2;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // With an empty list, a drag reports nothing.
                    if (dragging && !lines.isEmpty()) {
                        LrcLine line = lines.get(indicatedLine());
                        listener.onLrcSeek(line.getTime(), line.getText());
                    } else if (!dragging) {
                        listener.onIndicatorLineClicked();
                    }
                }
                // falls through: the view goes back to following the song
            case MotionEvent.ACTION_CANCEL:
                // Clearing the offset snaps the rows back to the current line.
                dragging = false;
                dragOffset = 0;
                invalidate();
                return true;
        }
        // Other actions are not consumed.
        return false;
    }
}
