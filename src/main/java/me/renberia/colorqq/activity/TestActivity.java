/*
 * Shows the test layout and builds a QQSettingMeMusic with this activity as its argument, keeping
 * no reference to it.
 */
package me.renberia.colorqq.activity;

import android.app.Activity;
import android.os.Bundle;

import me.renberia.colorqq.R;
import me.renberia.colorqq.music.widget.QQSettingMeMusic;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		new QQSettingMeMusic(this);
	}

}
