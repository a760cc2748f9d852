/*
 * Builds the settings screen for a floating button: a dialog that edits the menu icon name and two
 * margins, a row that opens FabButtonSetting, and a color mode choice that shows or hides the
 * custom color row. On creation the stored mode is applied to the two row views before the mode
 * row gets its listener. Later mode choices update the views first and then persist under
 * "fab_mode". The icon, margins and mode live only in preferences; only the two row views are
 * fields, so applyMode can reach them from the listeners.
 */
package me.renberia.colorqq.activity.widgetSetting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.widget.SimpleArrowIntem;
import me.renberia.colorqq.widget.SimpleColorItem;
import me.renberia.colorqq.widget.SimpleTextItem;

public class FabSetting extends BaseActivity {
    private SimpleTextItem modeItem;
    private SimpleColorItem colorItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_fab);
        SimpleArrowIntem menuIntem = (SimpleArrowIntem) findViewById(R.id.fab_menu_config);
        menuIntem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A fresh view is inflated on every click, so each dialog starts from the values
                // currently stored rather than from earlier edits.
                View view = LayoutInflater.from(v.getContext()).inflate(R.layout.item_fab_menu_item, null,
                        false);
                final EditText icoName = (EditText) view.findViewById(R.id.menu_icon);
                final EditText marginRight = (EditText) view.findViewById(R.id.menu_marginRight);
                final EditText marginBottom = (EditText) view.findViewById(R.id.menu_marginBottom);
                // When a key has never been saved, the fields show these defaults: "icon_add.png",
                // 80 and 50.
                String iconName = PrefConfig.getString(v.getContext(), "fab_menu_icName", "icon_add.png");
                int right = PrefConfig.getInt(v.getContext(), "fab_menu_marginEnd", 80);
                int bottom = PrefConfig.getInt(v.getContext(), "fab_menu_marginBottom", 50);

                icoName.setText(iconName);
                marginRight.setText(String.valueOf(right));
                marginBottom.setText(String.valueOf(bottom));
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                // The builder's buttons dismiss the dialog after their listener runs, so a failed
                // check below still closes it and the typed text is lost.
                builder.setTitle("主菜单按钮配置").setView(view).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty or non-numeric margins, such as "" or "8a", save nothing, not even
                        // the icon name.
                        if (!marginRight.getText().toString().matches("-?\\d{1,9}") || !marginBottom.getText().toString().matches("-?\\d{1,9}")) {
                            Toast.makeText(v.getContext(), "请检查数据是否完整", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        PrefConfig.putString(v.getContext(), "fab_menu_icName", icoName.getText().toString());
                        // The check above allows at most nine digits, so the largest accepted
                        // value, 999999999, fits in an int and this parse cannot overflow; "-5" is
                        // accepted and stored as -5.
                        PrefConfig.putInt(v.getContext(), "fab_menu_marginEnd", Integer.valueOf(marginRight.getText().toString()));
                        PrefConfig.putInt(v.getContext(), "fab_menu_marginBottom", Integer.valueOf(marginBottom.getText().toString()));
                    }
                }).setNegativeButton("取消", null).create().show();
            }
        });
        SimpleArrowIntem buttonIntem = (SimpleArrowIntem) findViewById(R.id.fab_button_config);
        buttonIntem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.getContext().startActivity(new Intent(v.getContext(), FabButtonSetting.class));
            }
        });
        colorItem = (SimpleColorItem) findViewById(R.id.fab_button_color);
        modeItem = (SimpleTextItem) findViewById(R.id.fab_button_mode);
        // Reads the mode through the "me.renberia.colorqq" preferences file while the dialog writes it
        // through PrefConfig; both must point at the same store for the saved mode to show on
        // reopening.
        SharedPreferences pref = getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
        // A default of 0 means a fresh install shows the "follow theme color" state.
        int mode = pref.getInt("fab_mode", 0);
        applyMode(mode);
        modeItem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] colors = {"跟随主题色", "自定义颜色"};
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("请选择颜色").setItems(colors, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index matches the order of the colors array: 0 is follow-theme and 1
                        // is custom, as applyMode's branches expect. Reordering the array would
                        // swap their meanings.
                        applyMode(which);
                        PrefConfig.putInt(FabSetting.this, "fab_mode", which);
                    }
                }).create().show();
            }
        });
    }

    /**
     * Only 0 and 1 change anything; any other stored value leaves the views as the layout inflated
     * them. In mode 0 the custom color row is hidden, and in mode 1 it is shown.
     */
    private void applyMode(int which) {
        if (which == 0) {
            colorItem.setVisibility(View.GONE);
            modeItem.setButtonBackground("3");
            modeItem.setRightText("跟随主题色");
        } else if (which == 1) {
            modeItem.setButtonBackground("2");
            colorItem.setVisibility(View.VISIBLE);
            modeItem.setRightText("自定义颜色");
        }
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    public void showTips(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setTitle("提示").setMessage("开启悬浮按钮跟随主题色功能，悬浮按钮将与主题" +
                "skin_color_title_immersive_bar.xml颜色相同").setPositiveButton("我知道啦", null).create().show();
    }

}
