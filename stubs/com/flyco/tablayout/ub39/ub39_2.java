// Small working replacement for the tab bar library that MainUiHook uses (not served by any
// registry), under the names the code gives it: one tab of the bar.
package com.flyco.tablayout.ub39;

import android.graphics.drawable.Drawable;

public interface ub39_2 {

    /** The tab's icon. */
    Drawable ଢ();

    /** A tab made of an icon alone. */
    abstract class ub39_3 implements ub39_2 {
    }
}
