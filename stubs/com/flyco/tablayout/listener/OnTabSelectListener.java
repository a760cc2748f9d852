// Small working replacement for FlycoTabLayout, the tab bar library that MainUiHook uses (no
// registry serves a version for the support libraries): what the bar reports.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** Another tab was chosen. */
    void onTabSelect(int position);

    /** The tab already chosen was tapped again. */
    void onTabReselect(int position);
}
