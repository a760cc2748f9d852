/*
 * Serves as the main theme settings screen: it shows the stored theme mode, lets the user choose
 * mode one or two in a dialog, and opens the icon, text colour and background sub-screens. It also
 * zips the base-path theme folder into a timestamped backup. Through FileSelectActivity with
 * request code 1, it imports a chosen zip back into that same folder. The mode is read from shared
 * preferences in onCreate and in createModeView. The dialog's click handlers write the new value
 * and update the row label at once, without reloading.
 */
package me.renberia.colorqq.activity.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;
import me.renberia.colorqq.activity.FileSelectActivity;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.widget.SimpleArrowIntem;
import me.renberia.colorqq.widget.SimpleTextItem;

public class ThemeSettingActivity extends BaseActivity {

    /**
     * Row whose right-hand text shows the current mode; the dialog handlers set it directly after
     * a choice.
     */
    private SimpleTextItem themeModeItem;
    /**
     * Assigned in the row's click handler just before show; the option handlers dismiss it, and
     * they can only fire while it is visible.
     */
    private AlertDialog modeDialog;

    /**
     * Builds a fresh view on every dialog opening, so the checked button reflects the mode stored
     * at that moment. A stored 0, or any value other than 1 or 2, leaves both buttons unchecked.
     */
    private View createModeView() {
        SharedPreferences sharedPreferences = getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
        int mode = sharedPreferences.getInt("theme_mode", 0);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_mode_select, null);
        final RadioButton modeButton1 = (RadioButton) view.findViewById(R.id.rb_mode_one);
        final RadioButton modeButton2 = (RadioButton) view.findViewById(R.id.rb_mode_two);
        RelativeLayout mode1Container = (RelativeLayout) view.findViewById(R.id.rl_mode_one);
        RelativeLayout mode2Container = (RelativeLayout) view.findViewById(R.id.rl_mode_two);
        if (mode == 1) {
            modeButton1.setChecked(true);
        }
        if (mode == 2) {
            modeButton2.setChecked(true);
        }
        mode1Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons are set explicitly, one on and one off, so only the chosen mode
                // appears selected.
                modeButton1.setChecked(true);
                modeButton2.setChecked(false);
                themeModeItem.setRightText("模式一");
                // Written with PrefConfig but read with getSharedPreferences under
                // "me.renberia.colorqq"; both must use the same file and the key "theme_mode", or the
                // label and dialog will show the old mode.
                PrefConfig.putInt(ThemeSettingActivity.this, "theme_mode", 1);
                modeDialog.dismiss();
            }
        });
        mode2Container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeButton1.setChecked(false);
                modeButton2.setChecked(true);
                themeModeItem.setRightText("模式二");
                PrefConfig.putInt(ThemeSettingActivity.this, "theme_mode", 2);
                modeDialog.dismiss();
            }
        });
        return view;
    }

    @Override
    public void back(View view) {
        // Delegates to onBackPressed, so this handler behaves the same as the system back key.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request 1: a theme backup zip chosen in FileSelectActivity
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String path = data.getStringExtra("path");
            // The zip is unpacked into the same base-path theme folder that the backup handler
            // zips, so a backup made here can be restored here; a false result shows no message at
            // all.
            if (PathUtils.importZip(this, path, PathUtils.getBasePath() + "theme")) {
                Toast.makeText(this, "导入成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_setting);
        SharedPreferences sharedPreferences = getSharedPreferences("me.renberia.colorqq", Context.MODE_PRIVATE);
        int mode = sharedPreferences.getInt("theme_mode", 0);
        themeModeItem = (SimpleTextItem) findViewById(R.id.sti_theme_mode);
        // Maps 0 to the choose prompt, 1 and 2 to their mode names, and any other stored value to
        // the error label; for example a stored 2 shows the mode-two text.
        themeModeItem.setRightText(mode==0?"请选择":mode==1?"模式一":mode==2?"模式二" : "错误");
        themeModeItem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each click and replaces the previous reference, so the
                // option handlers always dismiss the one now showing.
                modeDialog = new AlertDialog.Builder(ThemeSettingActivity.this)
                        .setTitle("模式选择")
                        .setView(createModeView()).create();
                modeDialog.show();
            }
        });

        SimpleArrowIntem themeIconSetting = (SimpleArrowIntem) findViewById(R.id.sti_theme_icon_setting);
        themeIconSetting.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeSettingActivity.this, ThemeIconSettingActivity.class);
                startActivity(intent);
            }
        });

        SimpleArrowIntem themeTextSetting = (SimpleArrowIntem) findViewById(R.id.sti_theme_text_setting);
        themeTextSetting.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeSettingActivity.this, ThemeTextColorSettingActivity.class);
                startActivity(intent);
            }
        });
        SimpleArrowIntem themeBackgroundSetting = (SimpleArrowIntem) findViewById(R.id.sti_theme_background_setting);
        themeBackgroundSetting.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeSettingActivity.this, ThemeBackgroundSettingActivity.class);
                startActivity(intent);
            }
        });

        SimpleArrowIntem themeBackup = (SimpleArrowIntem) findViewById(R.id.sti_theme_backup);
        themeBackup.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name carries the current time in milliseconds, so a value of 12345 gives
                // base path + "theme_12345.zip". Backups land beside the theme folder and never
                // overwrite one another unless two are made in the same millisecond.
                String path = PathUtils.getBasePath() + "theme_" + String.valueOf(System.currentTimeMillis()) + ".zip";
                boolean result = PathUtils.zipFolder(PathUtils.getBasePath() + "theme", path);
                // On success a long toast shows the full backup path; on failure a short toast
                // reports the error.
                Toast toast = result ? Toast.makeText(ThemeSettingActivity.this, "主题备份保存在" + path, Toast.LENGTH_LONG) : Toast.makeText(ThemeSettingActivity.this, "主题备份失败", Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        SimpleArrowIntem themeImport = (SimpleArrowIntem) findViewById(R.id.sti_theme_import);
        themeImport.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ThemeSettingActivity.this, FileSelectActivity.class);
                // Limits the picker with the ".zip" filter extra, and request code 1 ties the
                // result to the branch in onActivityResult.
                intent.putExtra("filter", ".zip");
                startActivityForResult(intent, 1);

            }
        });
    }

    /**
     * Shows a fixed help dialog naming the skin root folder and its color, background, drawable
     * and tint subfolders; the positive button has a null listener, so pressing it only closes the
     * dialog.
     */
    public void showTips(View view) {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("所有文件保存在" + PathUtils.getSkinRootPath() + "。\n" +
                                "color : 保存着颜色配置，所有文件都是二进制xml文件\n" +
                                "background : 保存背景文件\n" +
                                "drawable : 保存着所有主题图片资源，有美化基础的可自行修改\n" +
                                "tint : 着色目录，请勿修改次文件夹里的任何文件\n\n" +
                                "背景图支持点九图片（虽然后缀没有.9，但仍然可以识别）\n" +
                                "使用一键生成主题功能可能导致.9图片拉伸异常，若出现拉伸异常，请自行将这些图片重新点九（不知道什么是点九请自行百度）\n" +
                                "一键生成主题和导入备份主题会清除之前所有主题文件，请注意备份。")
                .setPositiveButton("我知道啦",null)
                .create()
                .show();

    }
}
