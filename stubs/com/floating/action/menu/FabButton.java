// Hand-on to the served floating action button (com.github.clans:fab): FloatingActionButton does
// the work; this adds only the member MainUiHook calls that it lacks.
package com.floating.action.menu;

import android.content.Context;

import com.github.clans.fab.FloatingActionButton;

public class FabButton extends FloatingActionButton {

    public FabButton(Context context) {
        super(context);
    }

    /** The colours of the button at rest, pressed and in its ripple. */
    public void setColors(int normal, int pressed, int ripple) {
        setColorNormal(normal);
        setColorPressed(pressed);
        setColorRipple(ripple);
    }
}
