/*
 * Reacts to any shared-preference change by waiting 200 ms on a Handler for the calling thread's
 * looper, then refreshing the held BubbleSettingActivity's bubbles and reapplying its theme.
 */
package me.renberia.colorqq.activity;

import android.content.SharedPreferences;
import android.os.Handler;

import me.renberia.colorqq.ninepatch.PathUtils;

public class BubbleSettingPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private BubbleSettingActivity activity;
	
	public BubbleSettingPrefListener(BubbleSettingActivity activity){
		this.activity = activity;
	}
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				activity.refreshBubbles();
				PathUtils.applyTheme(activity);
			}
		}, 200);
	}
}
