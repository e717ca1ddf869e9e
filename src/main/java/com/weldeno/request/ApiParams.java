/*
 * Builds the key/value map and target URL for one API request. The constructor fills the common
 * fields from the SessionManager singleton: app id, sdk id, timestamp, source user and language.
 * Callers then add optional groups with the add methods and hand the object to HttpRequests, which
 * joins, signs and encrypts the map. Every value passes through put, so a null or empty value is
 * stored as an empty string, and a repeated key overwrites the earlier value. The same instance is
 * reused on a token retry, so fields such as ts keep their first values.
 */
package com.weldeno.request;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.account.SdkApi;
import com.weldeno.moduel.account.SourceInfo;
import com.weldeno.moduel.game.RoleInfo;
import com.weldeno.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

public class ApiParams {
	private int timeout = 15000;
	private String url;
	private SessionManager sdk;
	private Map<String, String> params = new HashMap<String, String>();

	public ApiParams() {
		sdk = SessionManager.getInstance();
		addDefaultParams();
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setPassportUrl(String api) {
		// A JVM system property can replace the base URL. The api path is appended with no
		// separator, so a leading slash in api after a base ending in a slash gives a double
		// slash.
		this.url = System.getProperty("ch.passport.url", "https://passport.gamesdk.example/") + api;
	}

	public void setPayUrl(String api) {
		this.url = System.getProperty("ch.pay.url", "https://pay.gamesdk.example/") + api;
	}

	public String getUrl() {
		return url;
	}

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Returns the live map, not a copy; HttpRequests adds the sn signature to it directly.
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * 添加API请求参数, 请求参数为K/V形式
	 */
	public void put(String key, String value) {
		value = (TextUtils.isEmpty(value)) ? "" : value;
		params.put(key, value);
	}

	public void putInt(String key, int value) {
		put(key, String.valueOf(value));
	}

	public void putLong(String key, long value) {
		put(key, String.valueOf(value));
	}

	private void addDefaultParams() {
		// pf is set to 1 here, and addPlatform overwrites it when called.
		putInt("pf", 1);

		putInt("g", sdk.getAppId());
		put("v", sdk.getSdkId());
		putLong("ts", DeviceUtil.getTimestamp());

		SourceInfo source = sdk.getSourceInfo();
		if (source != null) {
			putInt("cu", source.userId);
		} else {
			// Without source info, cu is sent as "0".
			putInt("cu", 0);
		}

		// 系统语言
		put("ln", sdk.getAppContext().getResources().getConfiguration().locale.getLanguage());
	}

	/**
	 * token相关参数
	 */
	public void addTokenParams() {
		put("t", sdk.getToken());
		put("ui", sdk.getUserId());
	}

	public void addDeviceName() {
		put("dn", sdk.getDeviceNo());
	}

	/**
	 * 平台
	 */
	public void addPlatform() {
		putInt("pf", sdk.getApiVersion());
	}

	/**
	 * 位置信息
	 */
	public void addLocation() {
		String longitude = null;
		String latitude = null;

		String[] locations = SdkApi.getLocation(sdk.getAppContext());
		// Both coordinates are sent only when the array has at least two entries; otherwise lng
		// and lat go out as empty strings.
		if (locations != null && locations.length > 1) {
			longitude = locations[0];
			latitude = locations[1];
		}
		put("lng", longitude);
		put("lat", latitude);

		put("la", SdkApi.getCity(sdk.getAppContext()));
	}

	/**
	 * 设备IDs
	 */
	public void addDeviceIds() {
		String deviceId = null;
		String simSerial = null;
		String androidId = null;
		try {
			Context context = sdk.getAppContext();
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Appending an empty string turns a null id into the text "null" instead of leaving it
			// null.
			deviceId = telephonyManager.getDeviceId() + "";
			simSerial = telephonyManager.getSimSerialNumber() + "";
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
		} catch (Exception e) {
			androidId = null;
		}

		put("i", deviceId);
		put("ssn", simSerial);
		put("ai", androidId);
	}

	public void addSimInfo() {
		String simSerial = null;
		RoleInfo info = SessionManager.getInstance().getRoleInfo();
		if (info != null) {
			simSerial = info.serverId;
		}
		// si falls back to "0" instead of an empty string when no role or server id is known.
		if (simSerial == null) {
			simSerial = "0";
		}
		put("si", simSerial);
	}

	public void addPaymentInfo() {
		String paySort = null;
		String payName = null;
		String coinName = null;
		String roleName = null;
		String roleId = null;
		String serverId = null;
		String extInfo = null;
		String sessionId = null;

		RoleInfo roleInfo = SessionManager.getInstance().getRoleInfo();
		if (roleInfo != null) {
			paySort = roleInfo.paySort;
			payName = roleInfo.payName;
			coinName = roleInfo.coinName;
			roleName = roleInfo.roleName;
			roleId = roleInfo.roleId;
			serverId = roleInfo.serverId;
			extInfo = roleInfo.extInfo;
			sessionId = roleInfo.sessionId;
		}

		put("ps", paySort);
		put("pn", payName);
		put("cr", coinName);
		put("rn", roleName);
		put("rl", roleId);
		put("ri", extInfo);
		if (serverId == null) {
			serverId = "0";
		}
		put("si", serverId);
		put("ssid", sessionId);
	}

	/**
	 * 可选字段参数
	 */
	public void addOptionalParams(boolean addSourceId, boolean addGameVersionId) {
		// Without source info, sid is 0 and gv is "0".
		String versionId = null;
		int sourceId = 0;
		SourceInfo source = sdk.getSourceInfo();
		if (source != null) {
			versionId = String.valueOf(source.version);
			sourceId = source.sourceId;
		}

		if (addSourceId) {
			putInt("sid", sourceId);
		}
		if (addGameVersionId) {
			if (versionId == null) {
				versionId = "0";
			}
			put("gv", versionId);
		}
	}

	public void removeSign() {
		// Called before a retry so that the next encode signs the refreshed fields without the
		// previous signature.
		params.remove("sn");
	}
}
