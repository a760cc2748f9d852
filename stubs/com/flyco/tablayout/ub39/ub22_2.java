// Small working replacement for the tab bar library that MainUiHook uses (not served by any
// registry), under the names the code gives it: what the bar reports.
package com.flyco.tablayout.ub39;

public interface ub22_2 {

    /** Another tab was chosen. */
    void ହ(int position);

    /** The tab already chosen was tapped again. */
    void ଢ(int position);
}
