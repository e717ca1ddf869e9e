/*
 * Static wrappers for passport account endpoints. Each method builds ApiParams with a relative
 * passport path, adds its form values and posts through HttpRequests, which delivers the parsed
 * response to the caller's callback. The bind calls also add token and device-name parameters,
 * while the reset and modify calls send only email, code and password. findAccount turns its JSON
 * response into an AccountQueryResult, using parseAccounts for the login history list.
 */
package com.weldeno.moduel.bind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.weldeno.request.ApiParams;
import com.weldeno.request.HttpRequests;
import com.weldeno.request.ResultCallback;
import com.weldeno.util.CryptoUtils;

public class AccountApi
{
	/**
	 * The email goes under key "e", the same key every method here uses for it.
	 */
	public static void sendBindCode(String email, ResultCallback<JSONObject> callback)
	{
		ApiParams params = new ApiParams();
		params.setPassportUrl("user/bindSendCode");
		params.addTokenParams();
		params.addDeviceName();
		params.put("e", email);
		HttpRequests.postGetJson(params, callback);
	}

	public static void bindUserName(String email, String newPassword,
			String code, ResultCallback<JSONObject> callback)
	{
		ApiParams params = new ApiParams();
		params.setPassportUrl("user/bindUserName");
		params.addTokenParams();
		params.addDeviceName();
		params.put("ac", code);
		params.put("e", email);
		// The new password is sent through CryptoUtils.encrypt; modifyPassword sends its password
		// under "np" without that step.
		params.put("pw", CryptoUtils.encrypt(newPassword));
		HttpRequests.postGetJson(params, callback);
	}

	/**
	 * This and sendResetCodeText post to the same endpoint and differ only in how the response is
	 * handed back: as a string map or as raw text.
	 */
	public static void sendResetCodeMap(String email,
			ResultCallback<Map<String, String>> callback)
	{
		ApiParams params = new ApiParams();
		params.setPassportUrl("account/sendCode");
		params.put("e", email);
		HttpRequests.postGetMap(params, callback);
	}

	public static void sendResetCodeText(String email, ResultCallback<String> callback)
	{
		ApiParams params = new ApiParams();
		params.setPassportUrl("account/sendCode");
		params.put("e", email);
		HttpRequests.postGetString(params, callback);
	}

	public static void modifyPassword(String email, String code, String newPassword,
			ResultCallback<JSONObject> callback)
	{
		ApiParams params = new ApiParams();
		params.setPassportUrl("account/modifyPasswd");
		params.put("e", email);
		params.put("ac", code);
		params.put("np", newPassword);
		HttpRequests.postGetJson(params, callback);
	}

	public static void findAccount(final ResultCallback<AccountQueryResult> callback)
	{
		ApiParams params = new ApiParams();
		params.setPassportUrl("account/findAccount");
		params.addDeviceName();
		HttpRequests.postGetJson(params, new ResultCallback<JSONObject>()
		{

			@Override
			public void onSuccess(JSONObject result)
			{
				AccountQueryResult queryResultInfo = new AccountQueryResult();
				// A null response still produces an AccountQueryResult with default fields, and it
				// is passed to onSuccess, not onError.
				if (result != null)
				{
					queryResultInfo.customerServiceEmail = result.optString("email");
					queryResultInfo.accountHistory = parseAccounts(result
							.optJSONArray("account"));
				}
				// A null caller callback means both the result and any error are dropped.
				if (callback != null)
				{
					callback.onSuccess(queryResultInfo);
				}
			}

			@Override
			public void onError(int errorCode, String errorMessage)
			{
				if (callback != null)
				{
					callback.onError(errorCode, errorMessage);
				}
			}
		});
	}

	/**
	 * Maps username to email, login_state to gameName and last_login to lastLoginTime. An entry
	 * missing any of these keys throws JSONException and is skipped, so three entries with one
	 * lacking last_login give a list of two. A null array, an empty array, or one where all
	 * entries fail returns null, not an empty list.
	 */
	static List<LoginHistoryItem> parseAccounts(JSONArray array)
	{
		List<LoginHistoryItem> accounts = null;
		if (array != null && array.length() != 0)
		{
			if (array.length() > 0)
			{
				for (int i = 0; i < array.length(); i++)
				{
					try
					{
						LoginHistoryItem info = new LoginHistoryItem();
						JSONObject jsonObject = array.getJSONObject(i);
						info.email = jsonObject.getString("username");
						info.gameName = jsonObject.getString("login_state");
						info.lastLoginTime = jsonObject.getString("last_login");
						if (accounts == null)
						{
							accounts = new ArrayList<LoginHistoryItem>();
						}
						accounts.add(info);
					}
					catch (JSONException e)
					{
					}
				}
			}
		}
		return accounts;
	}

}
