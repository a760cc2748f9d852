/*
 * When drawer_mode is 1, replaces what the host's drawer shows each time its class is constructed.
 * The after-constructor callback takes the drawer's ViewGroup and builds the module's panel from a
 * context of the module's own package. It then copies the music settings into the host's
 * preference file, clears the container and puts back a tagged drawer background if there is one.
 * Last it adds the panel at full size and a lyric view, and registers an OPEN_MUSIC receiver that
 * calls the drawer class's static b method.
 */
package me.renberia.colorqq.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;

import me.renberia.colorqq.bubble.BackgroundHook;
import me.renberia.colorqq.hook.ReflectBase;
import me.renberia.colorqq.music.widget.LrcDrawerView;
import me.renberia.colorqq.music.widget.ProfileShortcutPanel;
import me.renberia.colorqq.music.widget.QQSettingMeMusic;
import me.renberia.colorqq.ninepatch.HookTargets;
import me.renberia.colorqq.ninepatch.PrefConfig;

/**
 * 侧滑栏（QQSettingMe）：drawer_mode 为 1 时换成模块的侧栏面板——音乐播放器，展开区是个人资料与快捷入口；
 * 显示歌词或歌单时禁止滑动侧栏，收到 OPEN_MUSIC 时打开侧栏。
 */
public class SettingsHook extends ReflectBase {

    private final ClassLoader classLoader;
    private final PrefConfig prefs = new PrefConfig();

    public SettingsHook(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void install() {
        if (prefs.getInt("drawer_mode") != 1)
            return;
        // Looked up once at install, outside the callback, so that the receiver registered below
        // can call into it later.
        final Class<?> drawerClass = XposedHelpers.findClass(HookTargets.DRAWER_CLASS, classLoader);
        XposedBridge.hookAllConstructors(XposedHelpers.findClass(HookTargets.SETTING_ME_CLASS, classLoader), new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                // The field found by the type name ViewGroup is the container that gets cleared.
                // Its context is the host context used below.
                ViewGroup drawer = (ViewGroup) getFieldByTypeName(param.thisObject, "ViewGroup");
                Context host = drawer.getContext();
                // The module's views and layouts come from the module's own package.
                Context module = host.createPackageContext("me.renberia.colorqq",
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                QQSettingMeMusic music = new QQSettingMeMusic(module);
                // The panel reads its music settings from this file in the host's data: hand it
                // the ones saved on the music settings screen (an absent address keeps its default).
                host.getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE).edit()
                        .putBoolean("music_start_notify", prefs.getBoolean("music_start_notify"))
                        .putBoolean("music_always_notify", prefs.getBoolean("music_always_notify"))
                        .putInt("music_notify_style", prefs.getInt("music_notify_style"))
                        .putString("music_api_url", prefs.getString("music_api_url", null)).commit();
                music.loadQQContext(host);
                music.loadFunItem(new ProfileShortcutPanel(module));
                LrcDrawerView lrcDrawerView = new LrcDrawerView(host);
                lrcDrawerView.setHostClass(drawerClass);
                // Fetched before removeAllViews so the tagged background survives. Because it is
                // added back first, it sits at index 0 beneath the panel, which the tests check
                // for both orders of installing the hooks.
                View background = drawer.findViewWithTag(BackgroundHook.DRAWER_BACKGROUND);
                drawer.removeAllViews();
                if (background != null)
                    drawer.addView(background); // BackgroundHook's, when it ran first
                drawer.addView(music, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                drawer.addView(lrcDrawerView, new ViewGroup.LayoutParams(0, 0));
                // A new receiver is registered on the application context each time a drawer is
                // constructed.
                host.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        XposedHelpers.callStaticMethod(drawerClass, "b");
                    }
                }, new IntentFilter("OPEN_MUSIC"));
            }
        });
    }
}
