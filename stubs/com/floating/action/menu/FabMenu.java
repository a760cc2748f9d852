// Hand-on to the served floating action menu (com.github.clans:fab): FloatingActionMenu does the
// work; this adds only the members MainUiHook calls that it lacks.
package com.floating.action.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

public class FabMenu extends FloatingActionMenu {

    public interface OnFloatButtonClickListener {
        void onFloatButtonClick(FabButton floatButton, int position);
    }

    private final List<FabButton> buttons = new ArrayList<>();
    private final FloatingActionButton menuButton;
    private OnFloatButtonClickListener floatButtonClickListener;

    public FabMenu(Context context) {
        super(context);
        // The library adds its own round button first; built in code, the menu still needs the
        // set-up it gets after inflation (button count, the button's toggle).
        menuButton = (FloatingActionButton) getChildAt(0);
        onFinishInflate();
    }

    public void setMenuIcon(Drawable icon) {
        getMenuIconView().setImageDrawable(icon);
    }

    /** The round button that opens the menu. */
    public FloatingActionButton getMenuButton() {
        return menuButton;
    }

    /** Redraws the menu button with the colours and icon set on it. */
    public void refreshMenuButton() {
        getMenuIconView().invalidate();
        getMenuButton().invalidate();
    }

    /** Adds a menu item; a tap on it reaches the float button listener and closes the menu. */
    public void addMenuButton(final FabButton button) {
        super.addMenuButton(button);
        buttons.add(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (floatButtonClickListener != null)
                    floatButtonClickListener.onFloatButtonClick(button, buttons.indexOf(button));
                close(true);
            }
        });
    }

    public void setFloatButtonClickListener(OnFloatButtonClickListener listener) {
        floatButtonClickListener = listener;
    }
}
