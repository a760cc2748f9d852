/*
 * Settings for the music notification. The style row shows and stores an index into styleNames
 * under music_notify_style, the notify switch warns on devices below Android M, and onCreate
 * unpacks music.zip from the assets when the music folder under the base path is missing.
 */
package me.renberia.colorqq.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;

import java.io.File;

import me.renberia.colorqq.R;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.ninepatch.PrefConfig;
import me.renberia.colorqq.widget.SimpleSwitchItem;
import me.renberia.colorqq.widget.SimpleTextItem;

public class MusicSettingActivity extends BaseActivity {

    private SimpleSwitchItem notifySwitch;
    private SimpleTextItem styleItem;
    private String[] styleNames = {"默认","仿安卓O样式"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_setting);

        notifySwitch = (SimpleSwitchItem) findViewById(R.id.siSetMusicNotify);
        // Below API 23, every toggle of the switch brings up the warning; from API 23 on, no
        // listener is attached here.
        if (Build.VERSION.SDK_INT < 23) {
            notifySwitch.setOnCheckChangedListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    new AlertDialog.Builder(MusicSettingActivity.this).setTitle("提示").setMessage("手机版本低于安卓M，无法开启通知")
                            .setPositiveButton("确定", null).create().show();
                }
            });
        }
        SharedPreferences sharedPreferences = getSharedPreferences("me.renberia.colorqq", MODE_PRIVATE);
        styleItem = (SimpleTextItem) findViewById(R.id.siMusicStyle);
        // The stored index is used directly on styleNames, so it must stay 0 or 1 while the array
        // has two entries.
        styleItem.setRightText(styleNames[sharedPreferences.getInt("music_notify_style",0)]);
        styleItem.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                new AlertDialog.Builder(v.getContext()).setTitle("请选择").setItems(styleNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        styleItem.setRightText(styleNames[which]);
                        // The position of the chosen dialog item is the stored style value, which
                        // keeps the label and the preference in step.
                        PrefConfig.putInt(MusicSettingActivity.this, "music_notify_style", which);
                    }
                }).create().show();
            }
        });

        // Extraction is skipped whenever the music folder exists, whatever it contains.
        if (!new File(PathUtils.getBasePath()+"music").exists()) {
            PathUtils.extractAsset(this, "music.zip");
        }
    }

    public void showTips(View view) {
        new AlertDialog.Builder(view.getContext()).setTitle("提示").setMessage("所有图标保存在" + PathUtils.getIconDir() + "icons\n" + "可自行修改")
                .setPositiveButton("我知道啦", null).create().show();
    }
}
