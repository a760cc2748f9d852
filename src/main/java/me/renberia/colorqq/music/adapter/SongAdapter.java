/*
 * Displays songs as rows built entirely in code, each showing a 1-based index, title, artist and
 * mm:ss duration. One selected position is drawn on a solid highlight background with white text.
 * The constructor copies the given songs into its own list and resolves the theme's selectable
 * background once. getView builds a row, caches its four TextViews in a ViewHolder tag, and on
 * every call resets the text, colors and background. setSelectedPosition and setHighlightColor
 * change that state and redraw.
 */
package me.renberia.colorqq.music.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.renberia.colorqq.music.model.Song;
import me.renberia.colorqq.music.util.TimeFormatter;

public class SongAdapter extends BaseAdapter
{
    private Context      context;
    /**
     * Own copy, filled in the constructor, so later changes to the caller's list are not reflected
     * here.
     */
    private List<Song> songs    = new ArrayList<>();
    private int          selectedPosition;
    private int          highlightColor = Color.parseColor("#333333");
    /**
     * Resource id of the theme's selectableItemBackground, applied to unselected rows; it is 0 if
     * the theme does not define it.
     */
    private int          backgroundResId;

    public SongAdapter(List<Song> songs, Context context, int selectedPosition)
    {
        this.songs.addAll(songs);
        this.context = context;
        this.selectedPosition = selectedPosition;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        backgroundResId = a.getResourceId(0, 0);
        // Returns the pooled TypedArray once its value has been copied into backgroundResId.
        a.recycle();
    }

    private int dpToPx(float dp)
    {
        float density = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 to round to the nearest pixel: 50 dp at density 1.33 gives 66.5 + 0.5, which
        // truncates to 67.
        return (int) (dp * density + 0.5f);
    }

    private View createItemView()
    {
        RelativeLayout container = new RelativeLayout(context);
        TextView       tvIndex   = new TextView(context);
        tvIndex.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvIndex.setTextSize(17);
        tvIndex.setGravity(Gravity.CENTER);
        // Framework ids give each TextView an id that the RIGHT_OF and LEFT_OF rules below and
        // getView's findViewById calls can refer to.
        tvIndex.setId(android.R.id.icon);
        RelativeLayout.LayoutParams tvIndexParams = new RelativeLayout.LayoutParams(dpToPx(50), dpToPx(50));
        tvIndexParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        container.addView(tvIndex, tvIndexParams);
        TextView tvDuration = new TextView(context);
        tvDuration.setTextSize(13);
        tvDuration.setId(android.R.id.text1);
        RelativeLayout.LayoutParams tvDurationParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvDurationParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvDurationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tvDurationParams.rightMargin = dpToPx(20);
        container.addView(tvDuration, tvDurationParams);
        LinearLayout innerContainer = new LinearLayout(context);
        innerContainer.setOrientation(LinearLayout.VERTICAL);
        TextView tvTitle = new TextView(context);
        tvTitle.setMaxLines(1);
        tvTitle.setMaxWidth(dpToPx(500));
        tvTitle.setTextSize(16);
        tvTitle.setId(android.R.id.title);
        innerContainer.addView(tvTitle);
        TextView tvArtist = new TextView(context);
        tvArtist.setTextSize(14);
        tvArtist.setMaxLines(1);
        tvArtist.setMaxWidth(dpToPx(500));
        tvArtist.setId(android.R.id.summary);
        innerContainer.addView(tvArtist);
        RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        innerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the title/artist column between the 50 dp index square and the right-aligned
        // duration, centered vertically.
        innerParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.icon);
        innerParams.addRule(RelativeLayout.LEFT_OF,  android.R.id.text1);
        container.addView(innerContainer, innerParams);
        return container;
    }

    @Override
    public int getCount()
    {
        return songs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View       v;
        ViewHolder holder;
        if (convertView == null) {
            v = createItemView();
            holder = new ViewHolder();
            holder.index = (TextView) v.findViewById(android.R.id.icon);
            holder.title = (TextView) v.findViewById(android.R.id.title);
            holder.artist = (TextView) v.findViewById(android.R.id.summary);
            holder.duration = (TextView) v.findViewById(android.R.id.text1);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        // Every field is set on every call because a recycled row may still show another song's
        // text.
        Song song = songs.get(position);
        holder.title.setText(song.title);
        holder.artist.setText(song.artist);
        holder.duration.setText(TimeFormatter.formatDuration(song.duration));
        holder.index.setText(String.valueOf(position + 1));
        // Both branches set the background and all four text colors, so a row recycled from the
        // selected position loses its highlight. A selectedPosition outside 0..count-1 highlights
        // no row.
        if (position == selectedPosition) {
            v.setBackground(new ColorDrawable(highlightColor));

            holder.title.setTextColor(Color.WHITE);
            holder.artist.setTextColor(Color.WHITE);
            holder.duration.setTextColor(Color.WHITE);
            holder.index.setTextColor(Color.WHITE);
        } else {
            v.setBackgroundResource(backgroundResId);
            holder.title.setTextColor(Color.BLACK);
            holder.artist.setTextColor(Color.GRAY);
            holder.duration.setTextColor(Color.GRAY);
            holder.index.setTextColor(Color.BLACK);
        }

        return v;
    }

    public void setHighlightColor(int color)
    {
        this.highlightColor = color;
        // Redraws the visible rows so the selected one picks up the new color.
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition)
    {
        // The redraw applies the highlight to the new row and restores the normal look of the
        // previously selected one.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's four TextViews so that getView avoids repeated lookups.
     */
    class   ViewHolder
    {
        TextView title;
        TextView artist;
        TextView index;
        TextView duration;
    }
}
