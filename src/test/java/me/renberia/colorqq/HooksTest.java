/*
 * Runs the module's hook entry points under Robolectric and checks which members got hooked
 * through the static XposedBridge.hooks map. That map is keyed by the hooked Member and holds the
 * registered callbacks. The tests cover the hooks MainHook installs for the module's own package
 * and for the host, the stop switch, the launcher's intents and the floating menu's own button.
 * They also cover the drawer panel SettingsHook builds alongside BackgroundHook. Settings are
 * written through PrefConfig's static putters, so the copy the hooks read is refreshed before each
 * hook is built.
 */
package me.renberia.colorqq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.tencent.mobileqq.activity.QQSettingMe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.floating.action.menu.FabButton;
import com.floating.action.menu.FabMenu;
import com.github.clans.fab.FloatingActionButton;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.XposedHelpers;
import de.robv.android.xposed.callbacks.XC_LoadPackage;
import me.renberia.colorqq.bubble.BackgroundHook;
import me.renberia.colorqq.music.widget.QQSettingMeMusic;
import me.renberia.colorqq.ninepatch.ActionLauncher;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.theme.SettingsHook;

@RunWith(RobolectricTestRunner.class)
public class HooksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The hooks map is static, so it is emptied before each test; otherwise hooks from an
        // earlier test would show up in the assertions.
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

    /**
     * Names each hooked member as SimpleClassName.method, for example Activity.onCreate, so the
     * assertions can compare plain strings.
     */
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
            // Without module_stophook, MainHook gets as far as hooking the three Activity
            // lifecycle methods. Then its lookup of the host's Application class throws
            // ClassNotFoundError.
            new MainHook().handleLoadPackage(load("com.tencent.mobileqq"));
            fail("the host's Application class is not here");
        } catch (XposedHelpers.ClassNotFoundError expected) {
            assertEquals(Arrays.asList("Activity.onCreate", "Activity.onResume", "Activity.onPause"), hooked());
        }

        XposedBridge.hooks.clear();
        // Written through PrefConfig so the copy is refreshed. With the switch on,
        // handleLoadPackage hooks nothing and does not throw.
        PrefConfig.putBoolean(app, "module_stophook", true);
        new MainHook().handleLoadPackage(load("com.tencent.mobileqq"));
        assertTrue(XposedBridge.hooks.isEmpty());
    }

    @Test
    public void launcherOpensAnotherAppAndAFriendsChat() {
        ComponentName player = new ComponentName("com.example.player", "com.example.player.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        // An anonymous IntentFilter subclass whose initializer adds the LAUNCHER category, so the
        // package manager can resolve the player's launch activity.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, new IntentFilter(Intent.ACTION_MAIN) {{
            addCategory(Intent.CATEGORY_LAUNCHER);
        }});
        ActionLauncher.openApp(app, "com.example.player");
        assertEquals(player, shadowOf(app).getNextStartedActivity().getComponent());

        // The friend's chat opens as a VIEW intent whose data carries the number in the uin query
        // parameter.
        ActionLauncher.openFriend(app, "10001");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("10001", chat.getData().getQueryParameter("uin"));
        assertEquals("mqqwpa", chat.getData().getScheme());
    }

    @Test
    public void floatingMenuBuiltInCodeHasItsOwnButton() {
        FabMenu menu = new FabMenu(app);
        FabButton first = new FabButton(app);
        FabButton second = new FabButton(app);
        menu.addMenuButton(first);
        menu.addMenuButton(second);
        FloatingActionButton own = menu.getMenuButton();
        assertNotNull(own);
        assertFalse(own == first || own == second);
        own.performClick();
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        assertTrue(menu.isOpened());

        final int[] tapped = {-1};
        menu.setFloatButtonClickListener((button, position) -> tapped[0] = position);
        // Positions count from 0 in the order the buttons were added, so the second button reports
        // 1.
        second.performClick();
        assertEquals(1, tapped[0]);
    }

    /** The drawer with the music panel keeps its background, whichever hook runs first. */
    @Test
    public void drawerPanelKeepsTheBackgroundAndGetsTheMusicSettings() throws Throwable {
        // drawer_mode 1 turns SettingsHook on. start_drawer_bg and the 4×4 PNG saved as
        // fullBackground_drawer.bitmap give BackgroundHook a drawer background to install.
        PrefConfig.putInt(app, "drawer_mode", 1);
        PrefConfig.putBoolean(app, "start_drawer_bg", true);
        PrefConfig.putBoolean(app, "music_start_notify", true);
        new File(PathUtils.getBackgroundDir()).mkdirs();
        FileOutputStream out = new FileOutputStream(PathUtils.getBackgroundDir() + "fullBackground_drawer.bitmap");
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // QQ's own data: the same file name, another place
        Context host = new ContextWrapper(app) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return super.getSharedPreferences("host_" + name, mode);
            }
        };
        // afterHookedMethod is protected, so it is called by reflection, as the framework would
        // call it after the constructor.
        Method after = XC_MethodHook.class.getDeclaredMethod("afterHookedMethod", XC_MethodHook.MethodHookParam.class);
        after.setAccessible(true);
        // Installs the two hooks in both orders. Either way, the background must end up at index 0
        // and the panel at index 1.
        for (boolean settingsFirst : new boolean[]{true, false}) {
            XposedBridge.hooks.clear();
            ClassLoader loader = HooksTest.class.getClassLoader();
            if (settingsFirst)
                new SettingsHook(loader).install();
            new BackgroundHook(loader).install();
            if (!settingsFirst)
                new SettingsHook(loader).install();
            QQSettingMe settingMe = new QQSettingMe(host);
            XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
            param.thisObject = settingMe;
            // Runs every after-callback registered on the QQSettingMe(Context) constructor, with
            // the new instance as thisObject.
            for (XC_MethodHook callback : XposedBridge.hooks.get(QQSettingMe.class.getConstructor(Context.class)))
                after.invoke(callback, param);
            ViewGroup drawer = (ViewGroup) XposedHelpers.getObjectField(settingMe, "drawer");
            assertEquals(BackgroundHook.DRAWER_BACKGROUND, drawer.getChildAt(0).getTag());
            assertTrue(drawer.getChildAt(1) instanceof QQSettingMeMusic);
        }
        assertTrue(host.getSharedPreferences("me.renberia.colorqq", 0).getBoolean("music_start_notify", false));
    }
}
