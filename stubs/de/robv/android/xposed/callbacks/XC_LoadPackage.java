// Stand-in for the Xposed framework's API (not served by any registry): called members only.
package de.robv.android.xposed.callbacks;

public abstract class XC_LoadPackage {

    /** The package being loaded, as the framework hands it to the module. */
    public static class LoadPackageParam {
        public String packageName;
        public String processName;
        public ClassLoader classLoader;
    }
}
