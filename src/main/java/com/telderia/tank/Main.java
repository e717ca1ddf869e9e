/*
 * Hosts the game's Cocos2d-x activity and offers static methods that Lua script calls through
 * Cocos2dxLuaJavaBridge. onCreate stores the running activity in s_instance, and every static
 * bridge method relies on it, so none of them may run before onCreate. Each method that takes
 * nHandler sends one string to the Lua function behind that handler and then releases it.
 * updateApk creates the shared UpdateManager that getProgress and getApkSize read, so those two
 * must follow an updateApk call.
 */
package com.telderia.tank;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.caohua.commanderoftanks.R;
import com.weldeno.api.WeldeNo;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Main extends Cocos2dxActivity {

    static {
        // Loads the native "game" library once, when the class is first loaded, before any
        // instance exists.
        System.loadLibrary("game");
    }
    /**
     * Set in onCreate and never cleared, so it keeps pointing at the last created activity.
     */
    public static Main s_instance;
	
	/**
	 * Null until updateApk runs, and replaced by a new manager on each call.
	 */
	private static UpdateManager updateManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);	//添加到activity管理器 

        SDKHelper.setContext(this);
        
        System.out.println("Tank onIsSDKInited===" + SDKHelper.isSDKInited);
        System.out.println("Tank onCreate");
        s_instance = this;
        
        // Keeps the screen on while this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AndroidBug5497Workaround.assistActivity(this);
    }

    public static void getPackageInfo(int nHandler) {
    	// These defaults are kept if the package lookup throws, so Lua then receives the string
    	// "|0".
    	int versionCode = 0;
    	String packName = "";
        try { 
            versionCode = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), 0).versionCode;
            packName = s_instance.getPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } 
        
        // Lua receives "packageName|versionCode". For example, a package at version 12 gives
        // "com.telderia.tank|12" if that is the package name.
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler,(packName+"|"+String.valueOf(versionCode)));
        // Releasing after the single callback means this handler must not be passed to another
        // call.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);      
	}
    
    public static void updateApk(final String url) {
    	System.out.println("APK!!!CALL:"+url);
		updateManager = new UpdateManager(s_instance);
		updateManager.downloadApk(url);
	}
    
    public static void getProgress(int nHandler) {
    	// Needs updateApk to have run first, because updateManager stays null until then.
    	int progress = updateManager.getProgress();
    	System.out.println("APK!!!getProgress:"+progress);
    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, String.valueOf(progress));
    	Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
	}
    
    public static void getApkSize(int nHandler) {
    	// Has the same updateApk precondition as getProgress.
    	int apkSize = updateManager.getApkSize();
    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, String.valueOf(apkSize));
    	Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
	}
    
    public static void getUUID(int nHandler) {
		final TelephonyManager tm = (TelephonyManager) s_instance.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		// Prefixing "" turns a null result into the text "null", so the hashCode calls below never
		// see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(s_instance.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the Android ID hash. The low 64 bits OR the device ID hash,
		// shifted up 32 bits, with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, uniqueId);
		Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
		System.out.println("over getUUID________________________________");
	}
    
    public static void gotoURL(final String pageURL) {
    	Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse(pageURL));
		s_instance.startActivity(intent);
	}
    
    //显示公告图片
	public static void showNotice(final String imageUrl) {
		// Building and showing a Dialog must happen on the UI thread, and the bridge caller may be
		// on another thread.
		s_instance.runOnUiThread(new Runnable() { 	 
			public void run() {
				Dialog dialog = new MyDialog(s_instance, R.style.MyDialog,imageUrl);
	    		dialog.setContentView(R.layout.mydialog);
	    		dialog.show();
			} 
		}); 
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			System.out.println("Main on key down");
			// WeldeNo decides how to handle back. Its callback finishes the activity and ends the
			// whole process.
			WeldeNo.handleBackAction(this, new Runnable() {
				@Override
				public void run() {
					Main.this.finish();
					System.exit(0);
				}
			});
			break;
		default:
			// Other keys keep the default handling. Only back returns true below.
			return super.onKeyDown(keyCode, event);
		}
		return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("Main onResume");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    	// Every activity result goes to WeldeNo, and the superclass handler is not called.
    	WeldeNo.handleActivityResult(this, data, requestCode, resultCode);

    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("Main onPause");
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	System.out.println("Main onStart");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	System.out.println("Main onStop");
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    	System.out.println("Main onRestart");
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag so that a later onCreate finds the SDK marked as not initialised.
        SDKHelper.isSDKInited = false;
        System.out.println("Main onDestroy");
    }
}
