/*
 * A ViewPager with no behaviour of its own, which can be built from code or from a layout.
 */
package me.renberia.colorqq.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面的页面容器
 */
public class MainPager extends ViewPager {

    public MainPager(Context context) {
        super(context);
    }

    public MainPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
