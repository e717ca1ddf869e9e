/*
 * Application object that stores itself as a static instance in onCreate and starts the WeldeNo
 * SDK. It keeps a list of registered activities, which finishActivity and AppExit finish.
 */
package com.telderia.tank;

import android.app.Activity;
import android.app.Application;

import com.weldeno.api.WeldeNo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game's activities so the game can finish them all at once.
 */
public class MyApplication extends Application {

	private static MyApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		WeldeNo.appStartUp(this);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishActivity(Activity activity) {
		activities.remove(activity);
		activity.finish();
	}

	public void AppExit() {
		// The loop runs over a copy, so a call that changes activities while the loop runs cannot
		// break the iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
