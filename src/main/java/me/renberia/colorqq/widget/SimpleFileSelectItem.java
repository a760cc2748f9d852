/*
 * A settings row that manages one background image file named in the tag. It shows a thumbnail
 * decoded from PathUtils.getBackgroundDir() plus that name. Tapping the button shows a fixed
 * notice for two special file names. Any other name gets a list of options: delete the file, open
 * PicSelectActivity with the full path as the "filePath" extra, or pick a color that
 * SkinNinePatchFactory renders into the file. Deleting and color generation call refreshImage
 * straight away; an image saved by PicSelectActivity shows only after refreshImage is called
 * again.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.PicSelectActivity;
import me.renberia.colorqq.app.AppHolder;
import me.renberia.colorqq.library.colorpicker.ColorPickerCallback;
import me.renberia.colorqq.library.colorpicker.ColorPickerDialog;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.SkinNinePatchFactory;

/**
 * 用于背景图片选择的自定义Item
 */
public class SimpleFileSelectItem extends RelativeLayout implements View.OnClickListener, ColorPickerCallback {

    private Button button;
    private ImageView imageView;
    /**
     * The bare file name from the tag's third field. Each file access joins it to
     * PathUtils.getBackgroundDir().
     */
    private String fileName;
    /**
     * The order matters: showOptionsDialog maps positions 0, 1 and 2 to delete, pick an image and
     * solid color.
     */
    private String[] dialogItems = { "恢复默认", "选择图片", "使用纯色图片" };
    public SimpleFileSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleFileSelectItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void openPicker() {
        Intent intent = new Intent(getContext(), PicSelectActivity.class);
        // Only the destination path is handed over. startActivity returns no result, so this row
        // is not told when a new image has been written.
        intent.putExtra("filePath", PathUtils.getBackgroundDir() + fileName);
        getContext().startActivity(intent);
    }

    private void init() {
        View mView = LayoutInflater.from(getContext())
                .inflate(R.layout.simple_file_select_item, this);

        button = (Button) mView.findViewById(R.id.item_button);
        imageView = (ImageView) mView.findViewById(R.id.item_image);

        String tag = getTag().toString();
        // A tag such as "Label,1,background_x.png" gives the label, button style 1 and the file
        // name. All three fields are read.
        String[] fields = tag.split(",");
        if (fields.length > 0) {
            fileName = fields[2];
        }
        button.setText(fields[0]);
        setButtonBackground(fields[1]);
        button.setOnClickListener(this);
        refreshImage();
    }

    private void showColorPicker(int color) {
        // The same presets picker as the color rows, but the chosen color is rendered into an
        // image file in onColorSelected instead of being stored as a preference.
        ColorPickerDialog mcolorPickerDialog = ColorPickerDialog.newBuilder()
                .setColor(color) // 初始色值
                .setDialogTitle(R.string.colorpicker_dialog_title) // 标题
                .setDialogType(ColorPickerDialog.TYPE_PRESETS) // 对话框类型
                .setShowAlphaSlider(false) // 不显示透明度滚动条
                .setCustomSize(0) // 对话框中间区域大小
                .setShowColorWheel(true) // 显示取色盘
                .create();// 构造对话框
        mcolorPickerDialog.setColorPickerCallback(this);
        mcolorPickerDialog.show(AppHolder.getInstance().getCurrentActivity().getFragmentManager(), "color-picker-dialog");
    }

    @Override
    public void onClick(View v) {
        // These two file names never reach showOptionsDialog. They only show an instruction
        // dialog, so no file is changed for them.
        if ("background_troopAssistant.png".equals(fileName)) {
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage(
                            "选择你想要的图片，重命名为skin_background_theme_version2.png，放进主题的drawable文件夹里即可生效。\n注意：当你设置了群助手背景却没有单独设置主界面背景时，群助手背景会同时应用到主界面上")
                    .setPositiveButton("确定", null).create().show();

        } else if ("background_chat.png".equals(fileName)) {
                new AlertDialog.Builder(getContext()).setTitle("提示")
                        .setMessage("QQ自带修改聊天背景功能，请在QQ里自行设置。")
                        .setPositiveButton("确定", null).create().show();
        } else {
            showOptionsDialog(fileName);
        }
    }

    /**
     * 设置按钮样式
     * @param style：背景样式编号"0"~"3"，其它值不做处理
     */
    public void setButtonBackground(String style) {
        switch (style) {
            case "0":
                button.setBackgroundResource(R.drawable.item_button_0);
                break;
            case "1":
                button.setBackgroundResource(R.drawable.item_button_1);
                break;
            case "2":
                button.setBackgroundResource(R.drawable.item_button_2);
                break;
            case "3":
                button.setBackgroundResource(R.drawable.item_button_3);
                break;
        }
    }

    public void refreshImage() {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
        // which clears the thumbnail. That is how restoring the default becomes visible.
        imageView.setImageBitmap(BitmapFactory.decodeFile(PathUtils.getBackgroundDir() + fileName));
    }

    @Override
    public void onColorChanged(int color) {

    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // The chosen color is rendered into the background file, and the file is then decoded
        // again so the thumbnail matches.
        SkinNinePatchFactory.generateSkinImage(color, new File(PathUtils.getBackgroundDir() + fileName));
        refreshImage();
    }

    public void showOptionsDialog(final String fileName){
        // The target File is built once and captured by the click handler. The dialog title is the
        // bare file name.
        final File file = new File(PathUtils.getBackgroundDir() + this.fileName);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(this.fileName)
                .setItems(dialogItems, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {// 恢复默认
                            // A missing file is left alone, but the thumbnail is refreshed in both
                            // cases, so it ends up empty.
                            if (file.exists()) {
                                file.delete();
                            }
                            refreshImage();
                        } else if (which == 1) {
                            openPicker();
                        } else if (which == 2) {
                            // The solid-color picker always starts from Color.BLACK, not from the
                            // colors of the current image.
                            showColorPicker(Color.BLACK);
                        }
                    }
                });
        builder.create().show();
    }
}
