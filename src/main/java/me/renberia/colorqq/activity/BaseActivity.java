package me.renberia.colorqq.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.ub22.ub39.ub20;

public class BaseActivity extends AppCompatActivity {
	
	public ub20 tintManager;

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
		// Every subclass must call super.onCreate so tintManager exists before onDestroy uses it.
		tintManager = ub20.ହ(this);
		tintManager.ହ(true).ଢ(true).ହ(android.graphics.Color.WHITE).ହ();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Throws if onCreate never reached the line that sets tintManager.
		tintManager.ଢ();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
