/*
 * Holds one lyric entry, its start time in milliseconds and its text, as built and read by the
 * lyric parser.
 */
package me.renberia.colorqq.music.widget.lrcView;

/**
 * 一行歌词：开始时间与文本
 */
public class LrcLine {
    // 此行开始时间
    private long time;

    // 文本
    private String text;

    public String getText() {
        return text;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;

    }

    public void setText(String text) {
        this.text = text;
    }
}
