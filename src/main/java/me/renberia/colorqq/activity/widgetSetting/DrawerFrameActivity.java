/*
 * Lets the user pick a drawer style and shows or hides the sidebar options to match. onCreate
 * reads the saved "drawer_mode" int (0 when absent) and passes it to updateMode, which sets the
 * item's right-hand text and the sidebar block's visibility. Tapping the mode item opens a list
 * dialog built from modeNames. The chosen index is saved through PrefConfig and applied at once,
 * so the screen and the stored value stay in step.
 */
package me.renberia.colorqq.activity.widgetSetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.widget.SimpleTextItem;

public class DrawerFrameActivity extends BaseActivity {

    /**
     * Set only from preferences at startup; a pick in the dialog saves and applies the new mode
     * but leaves this field unchanged.
     */
    private int drawerMode;
    /**
     * Indexed by mode: position 0 is mode 0 and position 1 is mode 1. The dialog lists these in
     * the same order, so the tapped index is the mode.
     */
    private String[] modeNames = {"默认", "缩放式侧栏"};
    private SimpleTextItem modeItem;
    private LinearLayout sideBarLayout;

    /**
     * The mode indexes modeNames, so only 0 and 1 are valid. Mode 1 shows the sidebar block and
     * mode 0 hides it, so extra options appear only for the sidebar style.
     */
    private void updateMode(int mode) {
        modeItem.setRightText(modeNames[mode]);
        switch (mode) {
            case 1: {
                sideBarLayout.setVisibility(View.VISIBLE);
                break;
            }
            case 0: {
                sideBarLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_frame);
        sideBarLayout = (LinearLayout) findViewById(R.id.drawer_sidebar_content);
        // Reads from the "me.renberia.colorqq" preferences file; PrefConfig writes the same key below,
        // so both must point at the same store for the saved mode to reload.
        SharedPreferences pref = getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
        drawerMode = pref.getInt("drawer_mode", 0);
        modeItem = (SimpleTextItem) findViewById(R.id.drawer_mode);
        updateMode(drawerMode);
        modeItem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DrawerFrameActivity.this)
                        .setTitle("选择样式")
                        .setItems(modeNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The item index i is used as the mode directly, because the
                                // dialog lists modeNames in index order.
                                PrefConfig.putInt(DrawerFrameActivity.this, "drawer_mode", i);
                                updateMode(i);
                            }
                        })
                        .create()
                        .show();
            }
        });
    }
}
