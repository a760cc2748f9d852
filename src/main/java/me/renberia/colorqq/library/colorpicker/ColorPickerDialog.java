/*
 * A DialogFragment whose Builder writes straight into the fields of one new instance and returns
 * that instance. onCreateDialog stacks a preset grid when the type is TYPE_PRESETS, and a preview
 * with a hex field when showColorWheel is set. The current colour lives in color, and changeColor
 * is where it is updated: it applies the alpha rule, refreshes the preview and reports
 * onColorChanged. Preset taps come back from ColorPickerAdapter and also rewrite the hex text,
 * while typed hex moves the colour the other way. The buttons report the colour, or the cancel,
 * with dialog id 0.
 */
package me.renberia.colorqq.library.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

/**
 * A colour picker: a grid of preset colours (dialog type 1) and, when the colour wheel is asked
 * for, a custom part where a colour is typed as hex beside a preview. The callback hears each
 * colour tried (onColorChanged), the one confirmed (onColorSelected) or the cancel.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerAdapter.OnColorSelectedListener {

    /**
     * The preset grid appears only for this type; any other type shows no grid.
     */
    public static final int TYPE_PRESETS = 1;

    /**
     * There are 21 opaque presets, which fill four rows of the five-column grid plus one on a
     * fifth row.
     */
    private static final int[] PRESETS = {
            0xfff44336, 0xffe91e63, 0xff9c27b0, 0xff673ab7, 0xff3f51b5,
            0xff2196f3, 0xff03a9f4, 0xff00bcd4, 0xff009688, 0xff4caf50,
            0xff8bc34a, 0xffcddc39, 0xffffeb3b, 0xffffc107, 0xffff9800,
            0xffff5722, 0xff795548, 0xff9e9e9e, 0xff607d8b, 0xff000000,
            0xffffffff};

    private int color;
    private int dialogTitle;
    private int dialogType;
    private boolean showAlphaSlider;
    private int customSize;
    private boolean showColorWheel;
    private ColorPickerCallback callback;
    private ColorPanelView preview;
    private EditText hexView;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setColorPickerCallback(ColorPickerCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The 16 dp padding is applied to the top and sides only; the bottom padding is 0.
        int padding = (int) (16 * density);
        layout.setPadding(padding, padding, padding, 0);
        if (dialogType == TYPE_PRESETS) {
            GridView grid = new GridView(context);
            grid.setNumColumns(5);
            grid.setVerticalSpacing(padding / 2);
            // selected stays -1 when the colour is not a preset. The comparison is exact, alpha
            // included, so 0x802196F3 matches none. If there were duplicates, the last match would
            // win.
            int selected = -1;
            for (int i = 0; i < PRESETS.length; i++)
                if (PRESETS[i] == color)
                    selected = i;
            grid.setAdapter(new ColorPickerAdapter(this, PRESETS, selected, TYPE_PRESETS));
            // customSize is given in dp and converted to pixels. A value of 0 or less lets the
            // grid wrap its content.
            layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    customSize > 0 ? (int) (customSize * density) : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (showColorWheel) {
            LinearLayout custom = new LinearLayout(context);
            preview = new ColorPanelView(context);
            preview.setColor(color);
            custom.addView(preview, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            hexView = new EditText(context);
            hexView.setSingleLine();
            // The text is set before the watcher is added, so the starting value does not trigger
            // changeColor.
            hexView.setText(hex(color));
            hexView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // The '#' is optional, so "2196F3" becomes "#2196F3" and parses to
                        // 0xFF2196F3. Color.parseColor accepts six or eight hex digits; partial
                        // input throws IllegalArgumentException, which is caught below.
                        int typed = Color.parseColor(s.toString().startsWith("#") ? s.toString() : "#" + s);
                        // When a preset tap rewrites the text, the parsed value equals color, so
                        // the guard stops a second onColorChanged for the same tap.
                        if (typed != color)
                            changeColor(typed);
                    } catch (IllegalArgumentException e) {
                        // not a colour yet: keep the last one
                    }
                }
            });
            // Zero width with weight 1 makes the field take whatever width the preview leaves.
            custom.addView(hexView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            layout.addView(custom);
        }
        return new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setView(layout)
                .setPositiveButton("选定", (dialog, which) -> {
                    if (callback != null)
                        callback.onColorSelected(0, color);
                })
                .setNegativeButton("取消", (dialog, which) -> {
                    if (callback != null)
                        callback.onDialogCancelled(0);
                })
                .create();
    }

    private String hex(int color) {
        // Without alpha, the alpha byte is dropped and six digits are shown, so 0x80112233 becomes
        // "#112233".
        return showAlphaSlider ? String.format("#%08X", color) : String.format("#%06X", color & 0xffffff);
    }

    private void changeColor(int newColor) {
        // Without alpha, the colour is forced opaque, so a typed "#80112233" is stored as
        // 0xFF112233.
        color = showAlphaSlider ? newColor : newColor | 0xff000000;
        if (preview != null)
            preview.setColor(color);
        if (callback != null)
            callback.onColorChanged(color);
    }

    /** A preset was tapped. */
    @Override
    public void onColorSelected(int newColor) {
        changeColor(newColor);
        // hexView is null when no colour wheel was built. The setText call fires the watcher, but
        // it finds the same colour and does nothing.
        if (hexView != null)
            hexView.setText(hex(color));
    }

    public static class Builder {
        /**
         * A Builder holds a single dialog, so calling create again returns the same instance.
         */
        private final ColorPickerDialog dialog = new ColorPickerDialog();

        public Builder setColor(int color) {
            dialog.color = color;
            return this;
        }

        public Builder setDialogTitle(int titleRes) {
            dialog.dialogTitle = titleRes;
            return this;
        }

        public Builder setDialogType(int type) {
            dialog.dialogType = type;
            return this;
        }

        public Builder setShowAlphaSlider(boolean show) {
            dialog.showAlphaSlider = show;
            return this;
        }

        /** The height of the preset grid in dp; 0 fits the grid. */
        public Builder setCustomSize(int size) {
            dialog.customSize = size;
            return this;
        }

        public Builder setShowColorWheel(boolean show) {
            dialog.showColorWheel = show;
            return this;
        }

        public ColorPickerDialog create() {
            return dialog;
        }
    }
}
