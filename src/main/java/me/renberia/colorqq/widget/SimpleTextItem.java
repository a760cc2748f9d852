/*
 * A row with a button on the left and text on the right. It is inflated from simple_text_item and
 * filled in from the view's tag during construction. The tag's three comma-separated fields give
 * the button text, the right text and the button style. After that, the right text, its colour and
 * the button's click listener can be changed.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.renberia.colorqq.R;

/**
 * 左侧带按钮、右侧显示文字的简单自定义Item。tag: "左侧文字,右侧文字,按钮样式"
 */
public class SimpleTextItem extends RelativeLayout {

    private Button leftButton;
    private TextView rightText;

    public SimpleTextItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleTextItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.simple_text_item, this, true);
        leftButton = (Button) findViewById(R.id.item_button);
        rightText = (TextView) findViewById(R.id.item_right_text);
        // The tag must be set and must hold at least three comma-separated fields, so no field can
        // contain a comma. For example, "Version,1.4.1,2" gives a button "Version", right text
        // "1.4.1" and item_button_2.
        String[] fields = getTag().toString().split(",");
        leftButton.setText(fields[0]);
        rightText.setText(fields[1]);
        setButtonBackground(fields[2]);
    }

    /**
     * 设置左侧按钮的样式，与 SimpleArrowIntem 相同
     * @param style：背景样式编号"0"~"3"，其它值不做处理
     */
    public void setButtonBackground(String style) {
        // Any other value, including an empty one, keeps the background the layout gave the
        // button.
        switch (style) {
            case "0":
                leftButton.setBackgroundResource(R.drawable.item_button_0);
                break;
            case "1":
                leftButton.setBackgroundResource(R.drawable.item_button_1);
                break;
            case "2":
                leftButton.setBackgroundResource(R.drawable.item_button_2);
                break;
            case "3":
                leftButton.setBackgroundResource(R.drawable.item_button_3);
                break;
        }
    }

    public String getLeftText() {
        return leftButton.getText().toString();
    }

    public String getRightText() {
        return rightText.getText().toString();
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }

    /**
     * Only the left button gets the listener; taps elsewhere on the row do not reach it.
     */
    public void setOnClickListence(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }
}
