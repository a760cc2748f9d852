package me.renberia.colorqq.ninepatch;

import android.app.AndroidAppHelper;

/**
 * 按宿主 QQ 的版本区分各版本的布局与混淆名（支持 7.8.5 至 8.1.0）
 */
public class HostVersionUtil {

    private static String versionName;

    /**
     * Compares the host's version with a dotted version part by part as numbers. A missing or
     * non-numeric part counts as 0, so "8.0" equals "8.0.0" and "8.0.1" is at least "8.0.0".
     */
    private static boolean atLeast(String version) {
        if (versionName == null)
            versionName = VersionUtils.getVersionName(AndroidAppHelper.currentApplication());
        String[] have = versionName.split("\\.");
        String[] want = version.split("\\.");
        for (int i = 0; i < want.length; i++) {
            int h = i < have.length && have[i].matches("\\d+") ? Integer.parseInt(have[i]) : 0;
            int w = Integer.parseInt(want[i]);
            if (h != w)
                return h > w;
        }
        return true;
    }

    /** 7.8.x */
    public static boolean isLegacyHost() {
        return !atLeast("7.9.0");
    }

    /** 7.9.0 and later */
    public static boolean isMidHost() {
        return atLeast("7.9.0");
    }

    /** 8.0.0 and later */
    public static boolean isModernHost() {
        return atLeast("8.0.0");
    }

    /** The main screen's title bar moved one child down in 8.0.0. */
    public static boolean isNewLayout() {
        return atLeast("8.0.0");
    }

    /** The drawer keeps its view in another field from 8.1.0 on. */
    public static boolean useAltFieldHost() {
        return atLeast("8.1.0");
    }
}
