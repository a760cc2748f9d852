package me.renberia.colorqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Member;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;
import me.renberia.colorqq.ninepatch.ActionLauncher;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;

@RunWith(RobolectricTestRunner.class)
public class HooksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        XposedBridge.hooks.clear();
        new File(PathUtils.getBasePath()).mkdirs();
    }

    /** What the framework hands the module for a package it loads. */
    private static XC_LoadPackage.LoadPackageParam load(String packageName) {
        XC_LoadPackage.LoadPackageParam param = new XC_LoadPackage.LoadPackageParam();
        param.packageName = packageName;
        param.processName = packageName;
        param.classLoader = HooksTest.class.getClassLoader();
        return param;
    }

    private static List<String> hooked() {
        List<String> names = new ArrayList<>();
        for (Member member : XposedBridge.hooks.keySet())
            names.add(member.getDeclaringClass().getSimpleName() + "." + member.getName());
        return names;
    }

    @Test
    public void ownProcessHooksOnlyTheActiveCheck() throws Exception {
        new MainHook().handleLoadPackage(load("me.renberia.colorqq"));
        assertEquals(Arrays.asList(ActiveCheck.class.getMethod("isActive", Context.class)), new ArrayList<>(XposedBridge.hooks.keySet()));
    }

    @Test
    public void stopHookLeavesTheHostUntouched() {
        try {
            new MainHook().handleLoadPackage(load("com.tencent.mobileqq"));
            fail("the host's Application class is not here");
        } catch (XposedHelpers.ClassNotFoundError expected) {
            assertEquals(Arrays.asList("Activity.onCreate", "Activity.onResume", "Activity.onPause"), hooked());
        }

        XposedBridge.hooks.clear();
        PrefConfig.putBoolean(app, "module_stophook", true);
        new MainHook().handleLoadPackage(load("com.tencent.mobileqq"));
        assertTrue(XposedBridge.hooks.isEmpty());
    }

    @Test
    public void launcherOpensAnotherAppAndAFriendsChat() {
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        ActionLauncher.openApp(app, "com.example.player");
        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());

        ActionLauncher.openFriend(app, "10001");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("10001", chat.getData().getQueryParameter("uin"));
        assertEquals("mqqwpa", chat.getData().getScheme());
    }
}
