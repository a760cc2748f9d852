/*
 * Shows the top bar settings layout, with a back action and a help dialog that names the top bar
 * icon directory.
 */
package me.renberia.colorqq.activity.widgetSetting;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.ninepatch.PathUtils;

public class TopSetting extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_top);
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    public void showTips(View view) {
        // Unlike the other screens, this dialog uses the activity itself as its context, and the
        // directory path is read each time the dialog opens.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("使用说明").setMessage("菜单和搜索的按钮都保存在"
                +PathUtils.getTopIconDir() + "，可自行替换").setPositiveButton("我知道啦", null).create().show();
    }

}
