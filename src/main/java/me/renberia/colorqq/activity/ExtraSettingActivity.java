/*
 * Only inflates the activity_extra_setting layout and adds no logic of its own.
 */
package me.renberia.colorqq.activity;

import android.os.Bundle;

import me.renberia.colorqq.R;

public class ExtraSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extra_setting);
    }
}
