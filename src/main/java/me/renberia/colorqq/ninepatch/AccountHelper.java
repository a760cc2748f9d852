package me.renberia.colorqq.ninepatch;

import android.app.Activity;
import android.app.AndroidAppHelper;
import android.graphics.drawable.Drawable;

import de.robv.android.xposed.XC_MethodHook;
import de.robv.android.xposed.XposedHelpers;

/**
 * 宿主里当前登录的帐号（QQ号、昵称、签名、头像）、当前的 Activity 与宿主的类。
 */
public class AccountHelper {

    /** The group whose members get the custom bubbles and the main background. */
    public static final String troopId = "123456789";
    /** Whether the account is a member of troopId, as the main screen last found. */
    public static boolean troopMember;

    /**
     * Null until init runs.
     */
    private static ClassLoader classLoader;
    private static Activity currentActivity;

    /** Remembers the host's class loader and follows the activity in front. */
    public static void init(ClassLoader loader) {
        classLoader = loader;
        // Hooks onResume of every Activity in the process, so this holds the last resumed one. It
        // is not cleared on pause or destroy.
        XposedHelpers.findAndHookMethod(Activity.class, "onResume", new XC_MethodHook() {
            @Override
            protected void afterHookedMethod(MethodHookParam param) throws Throwable {
                currentActivity = (Activity) param.thisObject;
            }
        });
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Class<?> loadClass(String className) {
        return XposedHelpers.findClass(className, classLoader);
    }

    /** The host's runtime for the logged-in account. */
    private static Object runtime() {
        // The runtime is fetched again on every call. The reflective calls below throw if the host
        // lacks the named methods.
        return XposedHelpers.callMethod(AndroidAppHelper.currentApplication(), "getRuntime");
    }

    public static String getUin() {
        return (String) XposedHelpers.callMethod(runtime(), "getAccount");
    }

    public static String getNickname() {
        return (String) XposedHelpers.callMethod(runtime(), "getCurrentNickname");
    }

    public static String getSignature() {
        Object friends = XposedHelpers.callMethod(runtime(), "getManager", 50);
        // The manager index and the method name are passed to the host exactly as written. When no
        // card is found, the result is an empty string.
        Object card = XposedHelpers.callMethod(friends, "b", getUin());
        return card == null ? "" : (String) XposedHelpers.getObjectField(card, "strSign");
    }

    public static Drawable loadAvatar(String uin) {
        return (Drawable) XposedHelpers.callStaticMethod(loadClass("com.tencent.mobileqq.app.face.FaceDrawable"),
                "getFaceDrawable", runtime(), 1, uin);
    }

    /** What the floating button's "test" action shows: the account and host the module sees. */
    public static String getTestMessage() {
        // troopMember reflects only the main screen's last check, so it stays false until that
        // check has run.
        return "QQ号：" + getUin() + "\n昵称：" + getNickname() + "\n群成员：" + troopMember
                + "\nQQ版本：" + VersionUtils.getVersionName(AndroidAppHelper.currentApplication());
    }
}
