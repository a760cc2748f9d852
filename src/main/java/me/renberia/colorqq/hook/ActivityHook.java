/*
 * Hooks the lifecycle methods of every Activity in the process and acts only when the runtime
 * class name equals HookTargets.targetActivity exactly, so subclasses are skipped. After that
 * activity's onCreate the status bar is made transparent, and before its onResume and onPause the
 * static resumed flag is set and cleared, so other code can ask whether it is in the foreground.
 * The callbacks use the low Xposed priority -10000.
 */
package me.renberia.colorqq.hook;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

import me.renberia.colorqq.ninepatch.HookTargets;

public class ActivityHook extends ReflectBase {

    private ClassLoader classLoader;
    /**
     * Static, so a single value is shared by all instances and tracks whichever target activity
     * last resumed or paused.
     */
    public static boolean resumed = false;

    public ActivityHook(ClassLoader classLoader) {
        this.classLoader = classLoader;

    }

    /**
     * On API 21 and up, the translucent flag is cleared, the layout is stretched under the status
     * bar, and system bar backgrounds are enabled so setStatusBarColor can take effect. API 19 and
     * 20 fall back to the translucent-status flag, and older versions are left alone.
     */
    public static void applyTransparentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void hookActivities() {
        //透明状态栏
        XposedHelpers.findAndHookMethod(Activity.class, "onCreate", Bundle.class, new XC_MethodHook(-10000) {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                super.afterHookedMethod(param);
                if (param.thisObject.getClass().getName().equals(HookTargets.targetActivity)) {
                    applyTransparentStatusBar((Activity) param.thisObject);
                }

            }
        });

        XposedHelpers.findAndHookMethod(Activity.class, "onResume", new XC_MethodHook(-10000) {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);
                if (param.thisObject.getClass().getName().equals(HookTargets.targetActivity)) {
                    resumed = true;
                }

            }
        });

        XposedHelpers.findAndHookMethod(Activity.class, "onPause", new XC_MethodHook(-10000) {
            @Override
            protected void beforeHookedMethod(MethodHookParam param) throws Throwable {
                super.beforeHookedMethod(param);
                if (param.thisObject.getClass().getName().equals(HookTargets.targetActivity)) {
                    resumed = false;
                }

            }
        });
    }
}
