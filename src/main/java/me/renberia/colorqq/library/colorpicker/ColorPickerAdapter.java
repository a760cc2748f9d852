/*
 * Supplies a set of color swatches from a fixed int array and marks at most one selected position
 * with a check mark. On every getView call, each row's ViewHolder, stored as the view's tag,
 * rebinds the color, border, check mark and click listeners, so a recycled view never keeps
 * another position's state. A click updates the shared selectedPosition, redraws all items and
 * then reports the color to the listener. clearSelection sets the position to -1, which matches no
 * item.
 */
package me.renberia.colorqq.library.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import me.renberia.colorqq.R;

class ColorPickerAdapter extends BaseAdapter {

    final OnColorSelectedListener listener;
    final int[] colors;
    int selectedPosition;
    /**
     * Layout choice: 0 inflates the recent-colors item layout, and any other value inflates the
     * regular item layout.
     */
    int style;

    interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    ColorPickerAdapter(OnColorSelectedListener listener, int[] colors,
                       int selectedPosition, int style) {
        this.listener = listener;
        this.colors = colors;
        this.selectedPosition = selectedPosition;
        this.style = style;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int index) {
        return colors[index];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;

        if (convertView == null) {
            holder = new ViewHolder(parent.getContext());
            v = holder.itemView;
        } else {
            v = convertView;
            // A recycled view carries the holder that the ViewHolder constructor set as its tag.
            holder = (ViewHolder)v.getTag();
        }

        holder.bind(position);
        return v;
    }

    void clearSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    private final class ViewHolder {

        View itemView;
        ColorPanelView panel;
        ImageView checkMark;
        int defaultBorder;

        ViewHolder(Context c) {
            itemView = View.inflate(c, style == 0 ?
                    R.layout.cpv_item_recent : R.layout.cpv_item, null);
            panel = (ColorPanelView) itemView.findViewById(R.id.cpv_color_panel);
            checkMark = (ImageView) itemView.findViewById(R.id.cpv_color_image_view);
            // Remembers the inflated border color so that a near-opaque swatch can restore it
            // after a translucent swatch replaced it in this recycled view.
            defaultBorder = panel.getBorderColor();
            itemView.setTag(this);
        }

        // Light colors of the selected item get a black check mark
        private void updateCheckMark(int position) {
            // White has luminance 1.0 and gets the black mark, while pure red, at about 0.21,
            // keeps the unfiltered mark.
            if (position == selectedPosition && ColorUtils.calculateLuminance(colors[position]) >= 0.65)
                checkMark.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
            else
                checkMark.setColorFilter(null);
        }

        private void bindListeners(final int position) {
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redraws only when the selection moves, but the listener hears about every
                    // click, including a repeat click on the selected swatch.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                    listener.onColorSelected(colors[position]);
                }
            });

            panel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    panel.handleLongClick();
                    return true;
                }
            });
        }

        void bind(int position) {
            int color = colors[position];
            int alpha = Color.alpha(color);

            panel.setColor(color);
            // Resource 0 clears the image, so unselected items show no check mark.
            checkMark.setImageResource(selectedPosition == position ? R.drawable.cpv_preset_checked : 0);

            if (alpha != 255) {
                // For translucent swatches, alpha 0x80 (128) is at most 165, so the border becomes
                // the same color made opaque (0x80FF0000 becomes 0xFFFF0000) and the mark turns
                // black; alpha 200 keeps the default border with a white mark.
                if (alpha <= 165) {
                    panel.setBorderColor(color | 0xff << 24);
                    checkMark.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                } else {
                    panel.setBorderColor(defaultBorder);
                    checkMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                }
            } else {
                updateCheckMark(position);
            }

            // Listeners are rebound on each bind because the captured position changes when a view
            // is recycled.
            bindListeners(position);
        }
    }
}
