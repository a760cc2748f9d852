/*
 * Shows the chat settings screen by inflating activity_chat_setting on creation; there is no other
 * logic here.
 */
package me.renberia.colorqq.activity.widgetSetting;

import android.os.Bundle;

import me.renberia.colorqq.R;
import me.renberia.colorqq.activity.BaseActivity;

public class ChatSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);
    }
}
