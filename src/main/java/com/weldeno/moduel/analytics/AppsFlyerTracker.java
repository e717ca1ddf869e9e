/*
 * Sends analytics events to AppsFlyer. init passes the device ids and a key from the manifest
 * meta-data to AppsFlyerLib, starts tracking and logs a session-open event. Each track method
 * builds a map that always holds an af_description entry and sends it as one named event through
 * the AppsFlyerLib singleton. Role, user and level values are read from the SessionManager
 * singleton when the event is built.
 */
package com.weldeno.moduel.analytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.game.RoleInfo;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker
{

	public static void init(Application application)
	{
		// Both ids start as null and are passed to AppsFlyerLib as null if the try block fails
		// before assigning them.
		String imeiDeviceId = null;
		String androidId = null;
		// getDeviceId can throw, for example SecurityException without phone-state permission.
		// androidId is read before it, so only the device id can stay null.
		try
		{
			TelephonyManager tm = (TelephonyManager) application
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Appending "" turns a null result into the four-letter string "null", so the ids sent
			// are never null once assigned.
			androidId = Settings.Secure.getString(application.getContentResolver(),
					Settings.Secure.ANDROID_ID) + "";
			imeiDeviceId = tm.getDeviceId() + "";
		}
		catch (Exception e)
		{
		}

		AppsFlyerLib.getInstance().setImeiData(imeiDeviceId);
		AppsFlyerLib.getInstance().setAndroidIdData(androidId);
		// The key can be null when the manifest holds no meta-data; it is passed on as is.
		AppsFlyerLib.getInstance().startTracking(application, getAppsFlyerKey(application));
		trackSessionOpen(application);
	}

	/**
	 * Returns null when the package lookup fails or the application has no meta-data bundle. If
	 * the bundle exists but lacks the Appsflyer_Key entry, String.valueOf of the null value yields
	 * the string "null".
	 */
	private static String getAppsFlyerKey(Context context)
	{
		ApplicationInfo info = null;
		try
		{
			info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
		if (info != null && info.metaData != null)
		{
			return String.valueOf(info.metaData.get("Appsflyer_Key"));
		}
		return null;
	}

	public static void trackSessionOpen(Context context)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_description", "open");
		AppsFlyerLib.getInstance().trackEvent(context, "session", eventValue);
	}
	
	/**
	 * Only loginType 1 maps to "Facebook"; 0 and every other value, for example 3, send "Normal".
	 */
	public static void trackRegistration(Context context, int loginType)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_description", "register");
		String method = "Normal";
		if (loginType == 0)
		{
			method = "Normal";
		}
		else if (loginType == 1)
		{
			method = "Facebook";
		}
		eventValue.put("af_registration_method", method);
		AppsFlyerLib.getInstance().trackEvent(context, "Registration", eventValue);
	}

	/**
	 * Without a RoleInfo, roleId and roleName go into the map as null values; user id and name are
	 * always read.
	 */
	public static void trackCreateRole(Context context)
	{
		String roleId = null;
		String roleName = null;
		RoleInfo roleInfo = SessionManager.getInstance().getRoleInfo();
		if (roleInfo != null)
		{
			roleId = roleInfo.roleId;
			roleName = roleInfo.roleName;
		}
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_description", "create_role");
		eventValue.put("roleName", roleName);
		eventValue.put("roleId", roleId);
		eventValue.put("userId", SessionManager.getInstance().getUserId());
		eventValue.put("userName", SessionManager.getInstance().getUserName());
		AppsFlyerLib.getInstance().trackEvent(context, "CCR", eventValue);
	}

	
	public static void trackLevelUpdate(Context context, int level, String levelName)
	{
		// Only level 1 sends an event, named "LV1"; every other level returns without tracking
		// anything.
		if (level == 1)
		{
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put("af_description", "level_update");
			eventValue.put("af_level", level);
			eventValue.put("levelName", levelName);
			AppsFlyerLib.getInstance().trackEvent(context, "LV1", eventValue);
		}
	}

	public static void trackTutorialComplete(Context context, int level, String levelName)
	{
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_description", "Tutorial_Complete");
		eventValue.put("af_level", level);
		eventValue.put("levelName", levelName);
		AppsFlyerLib.getInstance().trackEvent(context, "Tutorial_Complete", eventValue);

	}

	public static void trackPurchase(Context context, String sku, String amount,
									 String gpOrderId, String purchaseToken)
	{
		Map<String, Object> eventValue = new HashMap<>();
		eventValue.put("af_description", "purchase");
		eventValue.put("af_content_type", sku);
		// Revenue is passed as the caller's string, and the currency is fixed to USD.
		eventValue.put("af_revenue", amount);
		eventValue.put("af_currency", "USD");
		eventValue.put("gpOrder", gpOrderId);
		eventValue.put("chOrder", purchaseToken);
		// The level defaults to "0" when there is no role or its level is empty. Only "1" and "9"
		// add an extra key (LV1 or LV9) whose value is the level itself, so level "5" adds
		// neither.
		String level = "0";
		if (SessionManager.getInstance().getRoleInfo() != null)
		{
			if (!TextUtils.isEmpty(SessionManager.getInstance().getRoleInfo().level))
			{
				level = SessionManager.getInstance().getRoleInfo().level;
			}
		}
		if ("1".equals(level))
		{
			eventValue.put("LV1", level);
		}
		else if ("9".equals(level))
		{
			eventValue.put("LV9", level);
		}
		AppsFlyerLib.getInstance().trackEvent(context, "purchase", eventValue);
	}
}
