package com.tencent.mobileqq.activity;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Test stand-in for the host's drawer (QQ is not here): the ViewGroup the hooks fill. */
public class QQSettingMe {
    /**
     * The one ViewGroup field, which SettingsHook finds by type and the test reads by the name
     * "drawer".
     */
    final ViewGroup drawer;

    public QQSettingMe(Context context) {
        drawer = new FrameLayout(context);
    }
}
