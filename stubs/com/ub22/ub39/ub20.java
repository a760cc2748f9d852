// Small working replacement for the status-bar helper that BaseActivity uses (a library that no
// registry serves), under the name the code gives it: the members BaseActivity calls.
package com.ub22.ub39;

import android.app.Activity;
import android.view.View;
import android.view.Window;

public class ub20 {

    private Activity activity;
    private boolean darkIcons;
    private boolean fitContent = true;
    private int statusBarColor;

    private ub20(Activity activity) {
        this.activity = activity;
    }

    /** The helper for this activity's window. */
    public static ub20 ହ(Activity activity) {
        return new ub20(activity);
    }

    /** Dark status-bar icons, for a light status bar. */
    public ub20 ହ(boolean darkIcons) {
        this.darkIcons = darkIcons;
        return this;
    }

    /** Keeps the content below the status bar; false lets it draw behind. */
    public ub20 ଢ(boolean fitContent) {
        this.fitContent = fitContent;
        return this;
    }

    /** The status bar's colour. */
    public ub20 ହ(int color) {
        this.statusBarColor = color;
        return this;
    }

    /** Applies the settings to the window. */
    public void ହ() {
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
    public void ଢ() {
        activity = null;
    }
}
