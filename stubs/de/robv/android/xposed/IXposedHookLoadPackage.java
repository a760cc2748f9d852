// Stand-in for the Xposed framework's API (not served by any registry): called members only.
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

/** What the framework calls for each package it loads; assets/xposed_init names the implementer. */
public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
