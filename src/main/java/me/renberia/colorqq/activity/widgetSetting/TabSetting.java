/*
 * Builds the settings screen for the tab bar's color. It reads "tab_mode" through PrefConfig and
 * applies it, so the custom color row is hidden when following the theme and shown for a custom
 * color. Tapping the mode row opens a two-item dialog whose choice is applied to the views and
 * then saved under the same key.
 */
package me.renberia.colorqq.activity.widgetSetting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.widget.SimpleColorItem;
import me.renberia.colorqq.widget.SimpleTextItem;

public class TabSetting extends BaseActivity {
    private SimpleColorItem colorItem;
    private SimpleTextItem modeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_tab);
        modeItem = (SimpleTextItem) findViewById(R.id.tab_color_mode);
        colorItem = (SimpleColorItem) findViewById(R.id.tab_color);
        // If "tab_mode" was never saved, mode 0 (follow theme) is used.
        int mode = PrefConfig.getInt(this, "tab_mode", 0);
        applyMode(mode);
        modeItem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] colors = {"跟随主题色", "自定义颜色"};
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle("请选择颜色").setItems(colors, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index follows the colors array order: 0 selects follow-theme and 1
                        // selects custom.
                        applyMode(which);
                        PrefConfig.putInt(TabSetting.this, "tab_mode", which);
                    }
                }).create().show();
            }
        });
    }

    /**
     * Values other than 0 or 1 leave the row text, visibility and background untouched.
     */
    private void applyMode(int which) {
        if (which == 0) {
            modeItem.setRightText("跟随主题色");
            colorItem.setVisibility(View.GONE);
            modeItem.setButtonBackground("3");
        } else if (which == 1) {
            modeItem.setRightText("自定义颜色");
            colorItem.setVisibility(View.VISIBLE);
            modeItem.setButtonBackground("2");
        }
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    /**
     * The icon directory is fetched from PathUtils each time the dialog opens, so the message
     * shows whatever path it returns at that moment.
     */
    public void showTips(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setTitle("注意事项").setMessage("TabLayout图标保存在" +PathUtils.getTabIconDir() + "\n第一次点击跳转相应界面\n第二次点击返回页面顶部\n第三次点击清除tab已读数字\n开启背景色跟随主题色功能，TabLayout背景色将与主题" +
                "skin_color_title_immersive_bar.xml颜色相同").setPositiveButton("我知道啦", null).create().show();
    }
}
