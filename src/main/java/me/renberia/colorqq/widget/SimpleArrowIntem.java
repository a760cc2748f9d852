/*
 * A RelativeLayout row that inflates a layout with one button and sets that button up from the
 * view's tag. The tag is a comma-separated string whose first field is the button text and whose
 * second field is a background style number. init runs right after the superclass constructor has
 * read the XML attributes, so the tag has to come from the layout XML. Afterwards, setLeftText and
 * setOnClickListence change only the inflated button.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import me.renberia.colorqq.R;

/**
 * 左侧带按钮的简单自定义Item
 */
public class SimpleArrowIntem extends RelativeLayout {

    /**
     * The inflated button. Every public setter acts on it rather than on this layout.
     */
    private Button leftButton;

    public SimpleArrowIntem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleArrowIntem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // With attachToRoot set to true, the inflated views become children of this layout and
        // inflate returns this layout itself, so findViewById searches those children.
        View mView = LayoutInflater.from(getContext()).inflate(
                R.layout.simple_arrow_item,
                this, true);

        leftButton = (Button) mView.findViewById(R.id.item_button);

        String tag = getTag().toString();
        // A tag such as "Theme,2" gives the button text "Theme" and the background style "2".
        String[] fields = tag.split(",");
        if (fields.length > 0) {
			leftButton.setText(fields[0]);
            setButtonBackground(fields[1]);
        }
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as RelativeLayout does; the override adds no behaviour.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置左侧项目的按钮样式
     * @param style：背景样式编号"0"~"3"，其它值不做处理
     */
    public void setButtonBackground(String style){
        // A switch on a String compares with equals, so the value must match exactly. For example,
        // " 2" with a leading space selects no case.
        switch (style){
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
    /**
     * 设置左侧按钮内容
     * @param name：设置左侧按钮内容
     */
    public void setLeftText(String name){
        leftButton.setText(name);
    }
    
    /**
     * 设置左侧按钮的监听器
     * @param listener：设置左侧按钮的点击事件
     */
    public void setOnClickListence(View.OnClickListener listener){
        // The listener goes to the button only, so taps elsewhere on the row do not reach it.
        leftButton.setOnClickListener(listener);
    }
}
