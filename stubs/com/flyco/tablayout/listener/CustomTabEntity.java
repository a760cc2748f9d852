// Small working replacement for FlycoTabLayout, the tab bar library that MainUiHook uses (no
// registry serves a version for the support libraries): one tab of the bar.
package com.flyco.tablayout.listener;

import android.graphics.drawable.Drawable;

public interface CustomTabEntity {

    /** The tab's icon. */
    Drawable getTabIcon();

    /** A tab made of an icon alone. */
    abstract class IconTabEntity implements CustomTabEntity {
    }
}
