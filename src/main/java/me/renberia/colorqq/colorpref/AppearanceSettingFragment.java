/*
 * Builds the appearance settings page from an XML layout and wires two arrow items to other
 * screens. The theme item always opens the theme screen. The startup item is made visible and
 * given its listener only when the host version's major number is 8 or more, so on older hosts it
 * keeps whatever state the layout gives it.
 */
package me.renberia.colorqq.colorpref;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.ExtraSettingActivity;
import me.renberia.colorqq.activity.theme.ThemeSettingActivity;
import me.renberia.colorqq.ninepatch.VersionUtils;
import me.renberia.colorqq.widget.SimpleArrowIntem;

/**
 * 外观个性化设置（fragment）
 */

public class AppearanceSettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*加载xml布局*/
        View view = inflater.inflate(R.layout.activity_colorpref_main_layout, container, false);
        /*自定义主题*/
        SimpleArrowIntem customizeTheme = (SimpleArrowIntem) view.findViewById(R.id.preference_theme_path);
        customizeTheme.setOnClickListence(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ThemeSettingActivity.class);
                startActivity(intent);
            }
        });

        /*启动页设置*/
        SimpleArrowIntem startupSetting = (SimpleArrowIntem) view.findViewById(R.id.preference_startup_path);
        // The major version as a number, so "10.0.0" counts as 8.0.0 or later; without a host
        // the item keeps its layout default state.
        String major = VersionUtils.getVersionName(getContext()).split("\\.")[0];
        // Example: "8.2.6" yields "8" and the item is shown; "7.9.9" yields 7 and is skipped; a
        // non-numeric head fails the pattern before parseInt runs. The nine-digit cap keeps
        // parseInt inside int range.
        if (major.matches("\\d{1,9}") && Integer.parseInt(major) >= 8) {
            /*非QQ8.0 隐藏此项*/
            startupSetting.setVisibility(View.VISIBLE);
            startupSetting.setOnClickListence(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ExtraSettingActivity.class);
                    getContext().startActivity(intent);
                }
            });
        }
        return view;
    }
}
