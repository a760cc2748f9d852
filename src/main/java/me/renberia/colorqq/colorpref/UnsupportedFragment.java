/*
 * Shows a full-screen light-grey page with one centered black message in place of an editable
 * list.
 */
package me.renberia.colorqq.colorpref;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 不支持的适配提示
 */
public class UnsupportedFragment extends BaseColorFragment {
    /**
     * This page has no list and no adapter, so callers of getAdapter receive null.
     */
    @Override
    public BaseAdapter getAdapter() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout=new FrameLayout(getContext());
        // MATCH_PARENT on both axes lets the frame fill its container, so the message, with
        // WRAP_CONTENT and CENTER gravity, sits in the middle of the page.
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundColor(Color.parseColor("#f6f6f6"));
        TextView message = new TextView(getContext());
        message.setText("可修改项目过多，请自行解压QQ安装包查看");
        message.setTextColor(Color.BLACK);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        frameLayout.addView(message,layoutParams);
        return frameLayout;
    }
}
