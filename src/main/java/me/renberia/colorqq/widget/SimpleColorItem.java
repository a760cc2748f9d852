/*
 * A settings row that shows a label button next to a color swatch and stores one color in
 * SharedPreferences. init splits the comma-separated tag into label, preference key, button style
 * and an optional default color, then reads the saved color and paints the swatch. Tapping the
 * button opens a color picker that starts from the current color. When a color is chosen,
 * onColorSelected repaints the swatch and writes the value back under the same key.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import me.renberia.colorqq.R;
import me.renberia.colorqq.app.AppHolder;
import me.renberia.colorqq.library.colorpicker.ColorPickerCallback;
import me.renberia.colorqq.library.colorpicker.ColorPickerDialog;
import me.renberia.colorqq.ninepatch.PrefConfig;

/**
 * 通过ColorPicker来选择颜色的自定义Item
 */
public class SimpleColorItem extends RelativeLayout implements View.OnClickListener,ColorPickerCallback {

    private Button button;
    private ImageView colorView;
    /**
     * Taken from the tag's second field. It is used both for reading in init and for writing in
     * onColorSelected.
     */
    private String prefKey; // 配置文件Key
    /**
     * setColor keeps this in step with the swatch, and onClick uses it as the picker's starting
     * color.
     */
    private int color; // 色值


    public SimpleColorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleColorItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    public SimpleColorItem(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Because a non-null root is given, inflate attaches the layout to this view and returns
        // this view.
        View mView = LayoutInflater.from(getContext())
                .inflate(R.layout.simple_color_item, this);

        button = (Button) mView.findViewById(R.id.item_button);
        colorView = (ImageView) mView.findViewById(R.id.item_color);

        String tag = getTag().toString();
        // A tag such as "Label,key_name,1,#ff123456" gives the label, the preference key, button
        // style 1 and a default color.
        String[] fields = tag.split(",");
        if (fields.length > 0) {
			button.setText(fields[0]);
            prefKey = fields[1];
            // The tag needs at least three fields for this line to work.
            setButtonBackground(fields[2]);
            SharedPreferences prefs = getContext().getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
            // A value already saved under prefKey takes priority. The fallback is the tag's fourth
            // field, or #ff009688 when the tag has exactly three fields. Color.parseColor throws
            // if that string is malformed.
            color = prefs.getInt(prefKey, Color.parseColor(fields.length == 3 ? "#ff009688":fields[3]));
            setColor(color);
            button.setOnClickListener(this);
        }
    }
    

    @Override
    public void onClick(View v) {
        // The picker reports back to this row through onColorSelected. It is shown with the
        // framework FragmentManager of the activity that AppHolder reports as current, since a
        // View has no fragment manager of its own.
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
    public void onColorChanged(int color) {
    }

    /**
     * 对话框选择完成重新给颜色赋值
     * @param dialogId：对话框Id
     * @param color：返回选中的色值
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        // dialogId is not checked, because each row opens its own dialog with itself as the
        // callback.
        setColor(color);
        // Updates the display first, then persists. Read-back in init uses the "me.renberia.colorqq"
        // preferences file.
        PrefConfig.putInt(getContext(), prefKey, color);
    }
    

    /**
     * 设置按钮样式
     * @param style：背景样式编号"0"~"3"，其它值不做处理
     */
    public void setButtonBackground(String style){
        // The string must match exactly; any other value leaves the button's existing background
        // in place.
        switch (style){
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

    /**
     * 设置色值到ImageView来显示
     * @param color：需要显示的色值
     */
    public void setColor(int color){
        // The cast requires the swatch's background in simple_color_item to be a GradientDrawable.
        // setColor changes its fill, and invalidateSelf and invalidate make the swatch redraw.
        GradientDrawable myGrad = (GradientDrawable)colorView.getBackground();
        myGrad.setColor(color);
        myGrad.invalidateSelf();
        SimpleColorItem.this.invalidate(); 
        // The field is updated last, so the next picker starts from the color now on screen.
        this.color = color;
    }
}
