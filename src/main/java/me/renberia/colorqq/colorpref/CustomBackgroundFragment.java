/*
 * Lists editable skin image files and lets the user reset or replace each one. Tapping a row
 * records its file name, then a dialog offers four actions: delete the file, pick a picture in
 * PicSelectActivity, write a transparent image, or choose a solid colour in a picker whose
 * callback writes the image later. Rows are redrawn right after a delete or a transparent image,
 * in onColorSelected for a colour, and in onResume for a picked picture.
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
import me.renberia.colorqq.adapter.ImageFileAdapter;
import me.renberia.colorqq.app.AppHolder;
import me.renberia.colorqq.library.colorpicker.ColorPickerCallback;
import me.renberia.colorqq.library.colorpicker.ColorPickerDialog;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.SkinNinePatchFactory;

public class CustomBackgroundFragment extends BaseColorFragment implements ColorPickerCallback {
    /**
     * Set in onCreateView, so getAdapter returns null until the view has been created.
     */
    private ImageFileAdapter adapter;
    /**
     * Shared between the row click and onColorSelected: the colour callback writes to whichever
     * file was tapped last.
     */
    private String selectedFileName;
    /**
     * Order matters: the switch in the dialog handler chooses the action by index into this array.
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
        // The dialog is shown on the framework FragmentManager of the activity that AppHolder
        // reports as current. This fragment is its callback, so the result arrives in
        // onColorSelected or onDialogCancelled.
        colorPickerDialog.show(AppHolder.getInstance().getCurrentActivity().getFragmentManager(), "color-picker-dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView=new ListView(getContext());
        adapter=new ImageFileAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setBackgroundColor(Color.parseColor("#f6f6f6"));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter must tag each row view with its file name under this id. The name is
                // appended to the image directory with no separator added here.
                String fileName=view.getTag(R.id.image_file_name).toString();
                selectedFileName=fileName;
                final File file = new File(PathUtils.getImageDir() + fileName);

                new AlertDialog.Builder(getContext())
                        .setTitle(fileName)
                        .setItems(dialogOptions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cases 1 and 3 return without redrawing because their change
                                // lands later, in onResume or onColorSelected. Cases 0 and 2
                                // change the file now and fall through to the redraw.
                                switch (which) {
                                    case 1:
                                        Intent intent = new Intent(getContext(), PicSelectActivity.class);
                                        intent.putExtra("filePath", PathUtils.getImageDir() + selectedFileName);
                                        startActivity(intent);
                                        return;
                                    case 0:
                                        // When no file exists there is nothing to reset, so the
                                        // list is left as it is.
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
        // Redraws the rows when returning from PicSelectActivity, which may have replaced the
        // file.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        SkinNinePatchFactory.generateSkinImage(color,new File(PathUtils.getImageDir()+selectedFileName));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDialogCancelled(int dialogId) {

    }
}
