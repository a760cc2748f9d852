/*
 * Lists skin image files through ColorListAdapter and lets the user reset or replace each one. A
 * row tap stores the tagged file name and opens a four-action dialog: delete the file, open
 * PicSelectActivity on its path, write a transparent image, or pick a solid colour whose callback
 * writes the image. A delete or a transparent image redraws at once; a colour choice redraws in
 * onColorSelected, and a picked picture redraws in onResume.
 */
package me.renberia.colorqq.colorpref;

import android.content.DialogInterface;
import android.content.Intent;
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
import me.renberia.colorqq.activity.PicSelectActivity;
import me.renberia.colorqq.adapter.ColorListAdapter;
import me.renberia.colorqq.app.AppHolder;
import me.renberia.colorqq.library.colorpicker.ColorPickerCallback;
import me.renberia.colorqq.library.colorpicker.ColorPickerDialog;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.SkinNinePatchFactory;

/**
 * 列表样式自定义
 */

public class CustomBackgroundListFragment extends BaseColorFragment implements ColorPickerCallback {
    /**
     * Assigned in onCreateView; until then getAdapter returns null.
     */
    private ColorListAdapter adapter;
    /**
     * Written on each row tap and read again when the colour callback arrives, which can be after
     * the options dialog has closed.
     */
    private String selectedFileName;
    /**
     * Labels are in switch order: index 0 resets, 1 picks a picture, 2 writes a transparent image
     * and 3 opens the colour picker.
     */
    private String[] dialogOptions = {"恢复默认","选择图片","使用透明图片","使用纯色图片"};

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    private void showColorPicker(int initialColor) {
        ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                .setColor(initialColor)
                .setDialogTitle(R.string.colorpicker_dialog_title)
                .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                .setShowAlphaSlider(false)
                .setCustomSize(0)
                .setShowColorWheel(true)
                .create();

        colorPickerDialog.setColorPickerCallback(this);
        // Uses the framework FragmentManager of the activity that AppHolder reports as current.
        // Because this fragment is the callback, the chosen colour comes back through
        // onColorSelected.
        colorPickerDialog.show(AppHolder.getInstance().getCurrentActivity().getFragmentManager(), "color-picker-dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView=new ListView(getContext());
        adapter=new ColorListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.parseColor("#f6f6f6"));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on ColorListAdapter tagging each row with its file name under
                // image_file_name. For a name "a.png" the target is the image directory string
                // followed directly by "a.png".
                String fileName=view.getTag(R.id.image_file_name).toString();
                selectedFileName=fileName;
                final File file = new File(PathUtils.getImageDir() + fileName);

                new AlertDialog.Builder(getContext())
                        .setTitle(fileName)
                        .setItems(dialogOptions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Picture and colour choices return early because their file is
                                // written later; delete and transparent modify the file here and
                                // break out to the redraw below.
                                switch (which) {
                                    case 1:
                                        Intent intent = new Intent(getContext(), PicSelectActivity.class);
                                        intent.putExtra("filePath", PathUtils.getImageDir() + selectedFileName);
                                        startActivity(intent);
                                        return;
                                    case 0:
                                        // Without an existing file there is nothing to restore, so
                                        // the dialog closes with no redraw.
                                        if (!file.exists()) {
                                            return;
                                        }
                                        file.delete();
                                        break;
                                    case 2:
                                        SkinNinePatchFactory.generateSkinImage(Color.TRANSPARENT, file);
                                        break;
                                    case 3:
                                        showColorPicker(Color.BLACK);
                                        return;
                                    default:
                                        return;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        })
                        .create()
                        .show();
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up files replaced in PicSelectActivity once this fragment is visible again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Example: tapping "a.png", choosing the solid-colour option and picking red generates a
        // red image at the image directory plus "a.png", then redraws the list.
        SkinNinePatchFactory.generateSkinImage(color,new File(PathUtils.getImageDir()+selectedFileName));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogCancelled(int dialogId) {

    }
}
