/*
 * Starts screens and apps from a plain Context. Each open method builds an Intent and passes it to
 * start, which adds FLAG_ACTIVITY_NEW_TASK. Host screens are found by class name in the given
 * class loader; other targets come from URI schemes or the package manager. exit ends the current
 * process instead of starting anything.
 */
package me.renberia.colorqq.ninepatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;

import de.robv.android.xposed.XposedHelpers;

/**
 * 悬浮按钮与侧栏的动作：打开宿主的界面、网址、好友聊天、其它应用，或退出宿主。
 */
public class ActionLauncher {

    private static void start(Context context, Intent intent) {
        // Without this flag, starting an activity from a non-activity context throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens a screen of the host by its class name. */
    public static void openJump(Context context, String activityName, ClassLoader classLoader) {
        // findClass fails with an error when the name isn't in that loader, so a stale name breaks
        // the action.
        start(context, new Intent(context, XposedHelpers.findClass(activityName, classLoader)));
    }

    public static void openQzone(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("mqzone://arouse/activefeed?version=1&src_type=app")));
    }

    public static void openScan(Context context, ClassLoader classLoader) {
        // These wrappers differ only in the HookTargets name they pass to openJump.
        openJump(context, HookTargets.SCAN_ACTIVITY, classLoader);
    }

    public static void openSearch(Context context, ClassLoader classLoader) {
        openJump(context, HookTargets.SEARCH_ACTIVITY, classLoader);
    }

    public static void openQlink(Context context, ClassLoader classLoader) {
        openJump(context, HookTargets.QLINK_ACTIVITY, classLoader);
    }

    public static void openMoney(Context context, ClassLoader classLoader) {
        openJump(context, HookTargets.MONEY_ACTIVITY, classLoader);
    }

    public static void openAddFriend(Context context, ClassLoader classLoader) {
        openJump(context, HookTargets.ADD_FRIEND_ACTIVITY, classLoader);
    }

    public static void openCreateTroop(Context context, ClassLoader classLoader) {
        openJump(context, HookTargets.CREATE_TROOP_ACTIVITY, classLoader);
    }

    public static void openTheme(Context context, ClassLoader classLoader) {
        openJump(context, HookTargets.THEME_ACTIVITY, classLoader);
    }

    /** Opens the web page in the host's browser. */
    public static void openUrl(Context context, String url, ClassLoader classLoader) {
        Intent intent = new Intent(context, XposedHelpers.findClass(HookTargets.WEB_ACTIVITY, classLoader));
        // The page address travels in the "url" extra.
        intent.putExtra("url", url);
        start(context, intent);
    }

    /** Opens the chat with a friend by QQ number. */
    public static void openFriend(Context context, String uin) {
        // uin is put into the query string as given, without escaping.
        start(context, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + uin + "&version=1&src_type=web")));
    }

    /** Opens another app by its package name. */
    public static void openApp(Context context, String packageName) {
        // null when the package has no launch activity or isn't installed, in which case nothing
        // happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null)
            start(context, intent);
    }

    /** Ends the host's process. */
    public static void exit() {
        // Nothing is cleaned up; the process ends at once.
        Process.killProcess(Process.myPid());
    }
}
