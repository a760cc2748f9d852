/*
 * Plays the framework's part by hand. Only the first line of xposed_init is read, trimmed, and
 * created through its no-arg constructor. handleLoadPackage is called once for each
 * comma-separated name, with a parameter built from this test's class loader. New hooks are found
 * by comparing the keys of XposedBridge.hooks before and after each call. So a member already
 * hooked for an earlier package is not reported again.
 */
package me.renberia.colorqq.example;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.List;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

/**
 * Plays the Xposed framework's part: reads assets/xposed_init, creates the class it names and
 * hands it the module's own package, then the host's, printing what was hooked or why not.
 * -Dhook.packages=a,b names other packages to load.
 */
@RunWith(RobolectricTestRunner.class)
public class HookFrameworkExample {

    @Test
    public void loadTheModule() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BufferedReader init = new BufferedReader(new InputStreamReader(app.getAssets().open("xposed_init"), "UTF-8"));
        // Only the first line names the entry class; trim removes spaces or a stray carriage
        // return around it.
        String entry = init.readLine().trim();
        init.close();
        System.out.println("xposed_init: " + entry);
        IXposedHookLoadPackage module = (IXposedHookLoadPackage) Class.forName(entry).newInstance();
        for (String packageName : System.getProperty("hook.packages", "me.renberia.colorqq,com.tencent.mobileqq").split(",")) {
            XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
            param.packageName = packageName;
            param.processName = packageName;
            param.classLoader = getClass().getClassLoader();
            List<Member> before = new ArrayList<>(XposedBridge.hooks.keySet());
            System.out.println("load " + packageName + ":");
            // Any Throwable from the module, including errors, is printed, and the loop goes on to
            // the next package.
            try {
                module.handleLoadPackage(param);
            } catch (Throwable stopped) {
                System.out.println("  stopped: " + stopped);
            }
            // A member counts as hooked for this package only if it was not a key before the call.
            for (Member member : XposedBridge.hooks.keySet())
                if (!before.contains(member))
                    System.out.println("  hooked " + member.getDeclaringClass().getName() + "." + member.getName());
        }
    }
}
