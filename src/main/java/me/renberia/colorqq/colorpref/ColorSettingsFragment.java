/*
 * Shows a list of named colours and lets the user reset or change each one. Tapping a row records
 * its name in selectedName, then either opens the colour picker at once (when the row's type is
 * the default marker) or offers a reset/choose menu first. A picked colour arrives through
 * onColorSelected, which saves it under the recorded name and refreshes the list, so the row click
 * must come before that callback.
 */
package me.renberia.colorqq.colorpref;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.io.File;

import me.renberia.colorqq.R;
import me.renberia.colorqq.adapter.ColorAdapter;
import me.renberia.colorqq.app.AppHolder;
import me.renberia.colorqq.library.colorpicker.ColorPickerCallback;
import me.renberia.colorqq.library.colorpicker.ColorPickerDialog;
import me.renberia.colorqq.ninepatch.ColorStore;
import me.renberia.colorqq.ninepatch.PathUtils;

public class ColorSettingsFragment extends BaseColorFragment implements ColorPickerCallback {
    /**
     * Created in onCreateView; getAdapter returns null until the view has been built.
     */
    private ColorAdapter adapter;
    /**
     * Index 0 resets the colour and index 1 opens the picker, matching the which checks in the
     * menu listener.
     */
    private String[] menuItems = new String[]{"恢复默认", "选择颜色"};
    /**
     * Name of the last clicked row, read later by onColorSelected; it stays null if no row has
     * been clicked.
     */
    private String selectedName;

    private void showColorPicker(int initialColor) {
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder().
                setColor(initialColor)
                .setDialogTitle(R.string.colorpicker_dialog_title)
                .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                .setShowAlphaSlider(false)
                .setCustomSize(0)
                .setShowColorWheel(true)
                .create();
        // This fragment receives the picked colour or the cancel event.
        dialog.setColorPickerCallback(this);
        // Shown through the current activity's fragment manager from AppHolder, not this
        // fragment's own.
        dialog.show(AppHolder.getInstance().getCurrentActivity().getFragmentManager(), "color-picker-dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView view = new ListView(getContext());
        adapter = createAdapter();
        view.setAdapter(adapter);
        view.setBackgroundColor(Color.parseColor("#f6f6f6"));
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows carry their colour name and type as view tags, which the click handler
                // reads instead of looking up the adapter item.
                final String name = view.getTag(R.id.tag_color_text).toString();
                selectedName = name;
                final String type = view.getTag(R.id.tag_color_type).toString();
                // The type tag is either this default marker, which opens the picker at black, or
                // a colour string that Color.parseColor must accept.
                if ("默认".equals(type)) {
                    showColorPicker(Color.BLACK);
                } else {
                    new AlertDialog.Builder(getContext())
                            .setTitle(name)
                            .setItems(menuItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deleting the stored file for this name drops its custom
                                    // colour; refreshing the adapter redraws the row.
                                    if (which == 0) {
                                        // 删除文件，恢复默认值
                                        new File(PathUtils.getColorDirectory() + name).delete();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // The current colour string becomes the picker's starting
                                        // colour, so a "#ff0000" row opens on red.
                                        showColorPicker(Color.parseColor(type));
                                    }
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
        return view;
    }

    /** The list of colour names this page shows: the commonly changed ones. */
    protected ColorAdapter createAdapter() {
        return new ColorAdapter(getContext());
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void onDialogCancelled(int dialogId) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Saved under the name recorded at the last row click, then the list is redrawn to show
        // it.
        ColorStore.save(color, selectedName);
        adapter.notifyDataSetChanged();
    }
}
