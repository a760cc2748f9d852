/*
 * Lets the user pick two MP3 files, one for ordinary friends and one for special friends, and
 * copies each into the resource directory under a fixed name. Each entry opens FileSelectActivity
 * filtered to .mp3 with its own request code, and onActivityResult maps that code back to the
 * target file. On creation it makes sure the directory exists and warns when the incoming sound
 * type is neither of the two supported tones.
 */
package me.renberia.colorqq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;

import me.renberia.colorqq.R;
import me.renberia.colorqq.bubble.DiySoundHook;
import me.renberia.colorqq.ninepatch.PathUtils;
import me.renberia.colorqq.widget.SimpleArrowIntem;

public class SoundSettingActivity extends BaseActivity {

	private void ensureResourceDir() {
		File file = new File(PathUtils.getResourceDir());
		// Creates the directory when it is missing or holds no entries; calling mkdirs on a
		// directory that already exists changes nothing.
		if (!file.exists() || file.list().length == 0) {
			file.mkdirs();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String path = data.getStringExtra("path");
			// 999 is the ordinary-friend request; every other code, in practice 998 from the
			// second entry, targets the special-friend file. Non-OK results copy nothing.
			if (requestCode == 999) {
				PathUtils.copyFile(path, PathUtils.getResourceDir() + "sound_friend.mp3");
			} else {
				PathUtils.copyFile(path, PathUtils.getResourceDir() + "sound_special_friend.mp3");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ensureResourceDir();
		setContentView(R.layout.activity_sound_setting);
		SimpleArrowIntem addFriend = (SimpleArrowIntem) findViewById(R.id.add_friend);
		SimpleArrowIntem addSpecialFriend = (SimpleArrowIntem) findViewById(R.id.add_special_friend);
		addFriend.setOnClickListence(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SoundSettingActivity.this, FileSelectActivity.class);
				intent.putExtra("filter", ".mp3");
				startActivityForResult(intent, 999);
			}
		});
		addSpecialFriend.setOnClickListence(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SoundSettingActivity.this, FileSelectActivity.class);
				intent.putExtra("filter", ".mp3");
				startActivityForResult(intent, 998);
			}
		});
		
		Intent intent = getIntent();
		if(intent != null){
			// Falls back to 0 when the caller sends no sound type, and the warning shows whenever
			// the value matches neither tone constant.
			int soundType = intent.getIntExtra("sound_type", 0);
			if(soundType != DiySoundHook.TONE_FRIEND && soundType != DiySoundHook.TONE_SPECIAL_FRIEND){
				new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("请将默认的消息提示音修改为叮咚或经典，否则不生效。")
					.setPositiveButton("确定", null)
					.create()
					.show();
			}
		}
	}
	
	/**
	 * The file names listed here are the fixed targets used in onActivityResult, so changing one
	 * means changing both places.
	 */
	public void showTips(View v){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("所有文件都保存在" + PathUtils.getResourceDir() + "，可自行修改\n"
			+ "sound_friend.mp3  普通好友提示音\n"
			+ "sound_special_friend.mp3 特别关心提示音\n"
			+ "请不要使用文件过大或播放时间较久的音乐。\n" 
			+ "请将默认的消息提示音修改为叮咚或经典，否则不生效。\n"
		)
		.setPositiveButton("确定", null)
		.create()
		.show();
	}

}
