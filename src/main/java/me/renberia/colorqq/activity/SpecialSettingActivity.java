/*
 * Hub screen with four entries that open the bubble, full background, notification sound and music
 * settings screens. Values from the starting intent are kept in fields and passed on: the two text
 * colors to the bubble screen and the sound type to the sound screen, while the other two screens
 * receive no extras.
 */
package me.renberia.colorqq.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import me.renberia.colorqq.R;
import me.renberia.colorqq.widget.SimpleArrowIntem;

public class SpecialSettingActivity extends BaseActivity {
	
	/**
	 * Black and 0 are the defaults kept when the starting intent lacks the matching extra.
	 */
	private int friendTextColor = Color.BLACK;
	private int mineTextColor = Color.BLACK;
	private int soundType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null){
			friendTextColor = intent.getIntExtra("friend_text_color", Color.BLACK);
			mineTextColor = intent.getIntExtra("mine_text_color", Color.BLACK);
			soundType = intent.getIntExtra("sound_type", 0);
		}
		setContentView(R.layout.activity_special_setting);
		
		SimpleArrowIntem bubble = (SimpleArrowIntem) findViewById(R.id.bubble);
		SimpleArrowIntem full = (SimpleArrowIntem) findViewById(R.id.full_background);
		SimpleArrowIntem sound = (SimpleArrowIntem) findViewById(R.id.notify_sound);
		SimpleArrowIntem playpause = (SimpleArrowIntem) findViewById(R.id.playpause);
		
		
		bubble.setOnClickListence(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(asContext(), BubbleSettingActivity.class);
				intent.putExtra("friend_text_color", friendTextColor);
				intent.putExtra("mine_text_color", mineTextColor);
				startActivity(intent);
			}
		});
		
		full.setOnClickListence(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(asContext(), FullBackgroundSettingActivity.class);
				startActivity(intent);
			}
		});
		
		sound.setOnClickListence(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(asContext(), SoundSettingActivity.class);
				intent.putExtra("sound_type", soundType);
				startActivity(intent);
			}
		});
		
		playpause.setOnClickListence(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(asContext(), MusicSettingActivity.class);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Inside the anonymous listeners this refers to the listener, so they call this helper to get
	 * the activity as the Intent context.
	 */
	private Context asContext(){
		return this;
	}
}
