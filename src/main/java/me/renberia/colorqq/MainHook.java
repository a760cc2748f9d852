/*
 * Entry point run for each loaded app package: in the main process of the target app it installs
 * the activity hooks and then the application hooks, unless the module_stophook preference is set;
 * in the module's own app it makes ActiveCheck.isActive return true.
 */
package me.renberia.colorqq;

import android.content.Context;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XC_MethodReplacement;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.hook.AppHook;
import me.renberia.colorqq.hook.ActivityHook;

public class MainHook implements IXposedHookLoadPackage {
    private int hookState = 0;
    private PrefConfig prefs;

    public MainHook() {
        prefs = new PrefConfig();
    }

    @Override
    public void handleLoadPackage(final XC_LoadPackage.LoadPackageParam lpparam) {
        if ("com.tencent.mobileqq".equals(lpparam.packageName)) {
            //非主进程不hook
            if (lpparam.processName.contains(":")) return;
            // Checked on every package load, before any hook is installed, so turning this switch
            // on keeps the target app unhooked.
            if (prefs.getBoolean("module_stophook")) return;
            new ActivityHook(lpparam.classLoader).hookActivities();
            new AppHook(lpparam.classLoader).hookApplication();
        }
        if (lpparam.packageName.equals("me.renberia.colorqq")) {
            // Replacing isActive with a constant true lets the module's own screens see that the
            // hook framework loaded it.
            XposedHelpers.findAndHookMethod("me.renberia.colorqq.ActiveCheck", lpparam.classLoader, "isActive",
                    Context.class, XC_MethodReplacement.returnConstant(true));
        }
    }
}
