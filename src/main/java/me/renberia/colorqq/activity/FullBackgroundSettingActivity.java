/*
 * Manages the three full-screen background images, main, drawer and chat. onCreate makes sure the
 * background directory exists and holds a .nomedia marker, and each SimpleFullBgSelectItem reloads
 * its image in onResume, so files changed while the user was away appear on return.
 */
package me.renberia.colorqq.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.widget.SimpleFullBgSelectItem;

public class FullBackgroundSettingActivity extends BaseActivity {
    private SimpleFullBgSelectItem mainBgItem;
    private SimpleFullBgSelectItem drawerBgItem;
    private SimpleFullBgSelectItem chatBgItem;

    private Context getActivityContext() {
        return this;
    }

    private void ensureBackgroundDir() {
        File path = new File(PathUtils.getBackgroundDir());
        // list() returns null when the path is missing or is not a readable directory, so a
        // missing or empty directory is created and given a .nomedia file, which tells the media
        // scanner to skip it.
        if (path.list() == null || path.list().length == 0) {
            path.mkdirs();
            // The name is appended straight to the directory string, so this relies on
            // getBackgroundDir ending in a separator.
            File noMedia = new File(PathUtils.getBackgroundDir() + ".nomedia");
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                // A failure is shown to the user as a toast and does not stop the screen from
                // opening.
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureBackgroundDir();
        setContentView(R.layout.activity_full_background_setting);
        mainBgItem = (SimpleFullBgSelectItem) findViewById(R.id.si_main_bg);
        drawerBgItem = (SimpleFullBgSelectItem) findViewById(R.id.si_slide_bg);
        chatBgItem = (SimpleFullBgSelectItem) findViewById(R.id.si_chat_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mainBgItem.refreshImage();
        chatBgItem.refreshImage();
        drawerBgItem.refreshImage();
    }

    public void showTips(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivityContext());
        String message = "所有文件都保存在" + PathUtils.getBackgroundDir() + "，可自行修改\n"
                + "fullBackground_main.bitmap  主界面全屏背景\n"
                + "fullBackground_drawer.bitmap 侧滑全屏背景\n"
                + "fullBackground_chat.bitmap 聊天界面全屏背景\n"
                + "所有背景支持静态图片、点九图片、动态图片\n";
        builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null).create().show();

    }
}
