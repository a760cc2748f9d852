package me.renberia.colorqq.ninepatch;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtils {

    /** The installed host app's version name, "" when it is not installed. */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 suffice because only versionName is read.
            return context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
