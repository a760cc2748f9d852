// Stand-in for the Xposed framework's AndroidAppHelper (not served by any registry): called
// members only.
package android.app;

public final class AndroidAppHelper {

    private AndroidAppHelper() {
    }

    /** The Application of the process this code runs in. */
    public static Application currentApplication() {
        return ActivityThread.currentApplication();
    }
}
