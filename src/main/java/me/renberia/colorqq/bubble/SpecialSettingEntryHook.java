/*
 * Adds a tappable text row at the top of a host settings screen that opens this module's
 * SpecialSettingActivity. The row is inserted after the host's doOnCreate, into the first child of
 * the content frame. On each tap it reads the host's two chat text colours and its stored sound
 * type at that moment, and passes them as intent extras.
 */
package me.renberia.colorqq.bubble;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.ninepatch.DensityUtil;
import me.renberia.colorqq.ninepatch.HookTargets;

/**
 * 在宿主的设置界面加一个入口，打开模块的特别设置（SpecialSettingActivity），带上宿主的聊天文字颜色与当前提示音。
 */
public class SpecialSettingEntryHook extends ReflectBase {

    private final ClassLoader classLoader;

    public SpecialSettingEntryHook(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void install() {
        XposedHelpers.findAndHookMethod(HookTargets.FEATURE_ACTIVITY, classLoader, "doOnCreate", Bundle.class, new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                final Activity activity = (Activity) param.thisObject;
                // The first child of the content frame is cast to ViewGroup, so a host layout
                // whose root is not one would throw ClassCastException here.
                ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                TextView entry = new TextView(activity);
                entry.setText("ColorQQ 特别设置");
                entry.setTextSize(16);
                // The 16 dp padding is converted to pixels for the host activity's screen density.
                int padding = DensityUtil.dp(activity, 16);
                entry.setPadding(padding, padding, padding, padding);
                entry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Resources res = activity.getResources();
                        String host = activity.getPackageName();
                        Intent intent = new Intent();
                        // The explicit component names the module's package and activity class, so
                        // the intent leaves the host process and opens the module app.
                        intent.setComponent(new ComponentName("me.renberia.colorqq", "me.renberia.colorqq.activity.SpecialSettingActivity"));
                        // getIdentifier looks up the colour by name within the host package. A
                        // name the host lacks gives 0, and getColor then throws
                        // Resources.NotFoundException.
                        intent.putExtra("friend_text_color", res.getColor(res.getIdentifier("skin_chat_buble", "color", host)));
                        intent.putExtra("mine_text_color", res.getColor(res.getIdentifier("skin_chat_buble_mine", "color", host)));
                        // Reads the host's own preferences file, which is named after its package.
                        // sound_type falls back to 0 when it was never stored.
                        intent.putExtra("sound_type", activity.getSharedPreferences(host, Context.MODE_PRIVATE).getInt("sound_type", 0));
                        activity.startActivity(intent);
                    }
                });
                // Index 0 puts the entry above the screen's existing rows.
                content.addView(entry, 0);
            }
        });
    }
}
