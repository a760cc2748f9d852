package me.renberia.colorqq.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;

public class BaseActivity extends AppCompatActivity {
	
	public ImmersionBar immersionBar;

	public void back(View view){
		onBackPressed();
	}
	
	@Override
	public void onBackPressed() {                 
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass must call super.onCreate so immersionBar exists before onDestroy uses it.
		immersionBar = ImmersionBar.with(this);
		immersionBar.statusBarDarkFont(true).fitsSystemWindows(true).statusBarColorInt(android.graphics.Color.WHITE).init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Throws if onCreate never reached the line that sets immersionBar.
		immersionBar.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
