/*
 * Shows the splash layout and registers itself with MyApplication and SDKHelper. After 2.5 seconds
 * it starts Main and removes itself through MyApplication, unless it is already finishing. A back
 * press opens a confirmation dialog instead of leaving.
 */
package com.telderia.tank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.caohua.commanderoftanks.R;

public class SplashScreenActivity extends Activity {

	private static SplashScreenActivity s_instance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		MyApplication.getInstance().addActivity(this);
		s_instance = this;
		SDKHelper.setSplashScreenActivity(this);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The isFinishing check keeps Main from starting after the splash was closed
				// during the delay.
				if (!isFinishing()) enterGame();	
			}
		};		
		new Handler().postDelayed(runnable, 2500);
	}
	public void enterGame(){
		Intent mainintent = new Intent(this,Main.class);
		startActivity(mainintent); 
		MyApplication.getInstance().finishActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pKeyEvent) {
		switch (pKeyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.out.println("Main on key down");
			Dialog dialog = new ConfirmDialog(this, R.style.ConfirmDialog);
			dialog.setContentView(R.layout.confirmdialog);
			dialog.show();
			// Returning true consumes the back press, so the activity is not closed by the default
			// handling.
			return true;
		default:
			return super.onKeyDown(pKeyCode, pKeyEvent);
		}
	}


}
