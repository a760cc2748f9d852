// Small working replacement for the ImmersionBar status-bar helper that BaseActivity uses (no
// registry serves a version for the support libraries): the members BaseActivity calls.
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ImmersionBar {

    private Activity activity;
    private boolean darkIcons;
    private boolean fitContent = true;
    private int statusBarColor;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    /** The helper for this activity's window. */
    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    /** Dark status-bar icons, for a light status bar. */
    public ImmersionBar statusBarDarkFont(boolean darkIcons) {
        this.darkIcons = darkIcons;
        return this;
    }

    /** Keeps the content below the status bar; false lets it draw behind. */
    public ImmersionBar fitsSystemWindows(boolean fitContent) {
        this.fitContent = fitContent;
        return this;
    }

    /** The status bar's colour. */
    public ImmersionBar statusBarColorInt(int color) {
        this.statusBarColor = color;
        return this;
    }

    /** Applies the settings to the window. */
    public void init() {
        Window window = activity.getWindow();
        window.setStatusBarColor(statusBarColor);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons)
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        if (!fitContent)
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(flags);
    }

    /** Lets go of the activity. */
    public void destroy() {
        activity = null;
    }
}
