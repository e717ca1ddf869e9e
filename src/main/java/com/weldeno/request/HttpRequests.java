/*
 * Sends an ApiParams map as one encrypted POST field and routes the reply to a callback matched to
 * the wanted result type. postSyncJson instead blocks and returns an HttpResponse. Every request
 * takes the same path: joinParams sorts and joins the map, sign digests that string with the app
 * key, and the signature is stored as sn. The whole map is then serialized to JSON, encrypted and
 * posted as the data body parameter. toErrorMessage maps transport exceptions to short numbered
 * messages, shared by the async callbacks and the sync path.
 */
package com.weldeno.request;

import android.text.TextUtils;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.game.GameApi;
import com.weldeno.util.CryptoUtils;
import com.weldeno.util.JsonUtils;
import com.weldeno.util.Logger;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求操作
 */
public class HttpRequests {
	private static final String TAG = HttpRequests.class.getSimpleName();

	public static void postGetJson(ApiParams params, ResultCallback<JSONObject> callback) {
		Logger.debug(TAG, "postGetJson:" + params.getUrl());
		HttpUtils utils = new HttpUtils(params.getTimeout());
		RequestParams rp = buildParams(params.getParams());
		// JsonObjectCallback parses the reply, and on a token error it resends through this same
		// method.
		utils.send(HttpRequest.HttpMethod.POST, params.getUrl(), rp, new JsonObjectCallback(params, callback));
	}

	public static void postGetJsonArray(ApiParams params, ResultCallback<JSONArray> callback) {
		Logger.debug(TAG, "postGetJsonArray:" + params.getUrl());
		HttpUtils utils = new HttpUtils(params.getTimeout());
		RequestParams rp = buildParams(params.getParams());
		utils.send(HttpRequest.HttpMethod.POST, params.getUrl(), rp, new JsonArrayCallback(params, callback));
	}

	public static void postGetMap(ApiParams params, ResultCallback<Map<String, String>> callback) {
		Logger.debug(TAG, "postGetMap:" + params.getUrl());
		HttpUtils utils = new HttpUtils(params.getTimeout());
		RequestParams rp = buildParams(params.getParams());
		utils.send(HttpRequest.HttpMethod.POST, params.getUrl(), rp, new JsonMapCallback(params, callback));
	}

	public static void postGetString(ApiParams params, ResultCallback<String> callback) {
		Logger.debug(TAG, "postGetString:" + params.getUrl());
		HttpUtils utils = new HttpUtils(params.getTimeout());
		RequestParams rp = buildParams(params.getParams());
		utils.send(HttpRequest.HttpMethod.POST, params.getUrl(), rp, new ApiCallback<String>(params, callback));
	}

	public static HttpResponse<JSONObject> postSyncJson(ApiParams params) {
		Logger.debug(TAG, "postSyncJson: url_" + params.getUrl());
		HttpUtils utils = new HttpUtils(params.getTimeout());
		RequestParams rp = buildParams(params.getParams());
		String result = null;
		HttpResponse<JSONObject> response = new HttpResponse<JSONObject>();
		try {
			// Blocks the calling thread until the whole reply has been read.
			ResponseStream stream = utils.sendSync(HttpRequest.HttpMethod.POST, params.getUrl(), rp);
			result = stream.readString();
			stream.close();
			// Negative codes are local: -1 is an I/O failure, -2 an HTTP failure, -3 an empty
			// body, -4 unparsable JSON and -5 a failed token refresh. Any other value is the
			// server's code.
			if (TextUtils.isEmpty(result)) {
				response.code = -3;
				response.msg = "Unknown error";
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					response.code = JsonUtils.getCode(obj);
					response.msg = JsonUtils.getMsg(obj);
					if (response.code == 200) {
						response.data = JsonUtils.getData(obj);
					} else if (ErrorChecker.isTokenError(response.code, response.msg)) {
						// On a successful refresh, the request is rebuilt with the new token and
						// sent again recursively, and that call's response is returned as is.
						if (GameApi.refreshTokenSync()) {
							// 重新计算签名
							params.addTokenParams();
							params.removeSign();
							return postSyncJson(params);
						} else {
							// The server's msg is kept; only the code changes to -5.
							response.code = -5;
						}
					}
				} catch (JSONException e) {
					Logger.error(TAG, "postSyncJson: JSONException_" + e.getMessage() + ", result_" + result);
					response.code = -4;
					response.msg = "Unknown error";
				}
			}
		} catch (IOException e) {
			response.code = -1;
			response.msg = "Unknown error";
			Logger.error(TAG, "postSync IOException_" + e.getMessage());
		} catch (HttpException e) {
			response.code = -2;
			response.msg = toErrorMessage(e, null);
			Logger.error(TAG, "postSync HttpException_" + e.getMessage());
		}

		Logger.debug(TAG, "postSync: result_" + result + ", msg:" + response.msg);
		return response;
	}

	private static RequestParams buildParams(Map<String, String> params) {
		RequestParams rp = new RequestParams();
		rp.addBodyParameter("data", encodeParams(params));
		return rp;
	}

	private static String encodeParams(Map<String, String> params) {
		String paramString = joinParams(params);
		Logger.debug(TAG, "post: params_" + paramString);

		// sn is added after signing, so the signature never covers itself; this call changes the
		// map passed in.
		params.put("sn", sign(paramString));
		String json = new JSONObject(params).toString();
		return CryptoUtils.encrypt(json);
	}

	/**
	 * The signature is the digest of the joined params with the app key appended.
	 * Locale.ENGLISH keeps the upper-casing independent of the device locale.
	 */
	private static String sign(String params) {
		return CryptoUtils.digest(params + SessionManager.getInstance().getAppKey()).toUpperCase(Locale.ENGLISH);
	}

	private static String joinParams(Map<String, String> params) {
		if (params == null || params.size() == 0)
			return "";

		StringBuilder sb = new StringBuilder();
		// Keys are sorted so the signed string does not depend on HashMap order; for {g=5, cu=0}
		// the result is cu=0&g=5.
		Object[] keys = params.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++) {
			if (i != 0) {
				sb.append("&");
			}

			Object key = keys[i];
			// Values are appended as they are, with no escaping.
			sb.append(key).append("=").append(params.get(key));
		}
		return sb.toString();
	}

	public static String toErrorMessage(HttpException error, String errorMsg) {
		String msg = "Unknown error";
		if (error != null) {
			Logger.error(TAG, "Request Exception:" + error.getMessage());
			Throwable cause = error.getCause();
			// An HttpException with no cause yields 1016. Known causes map to 1010, 1011, 1013 and
			// 1014, and any other cause maps to 1015.
			if (cause == null) {
				msg = "Network Error(1016)";
			} else {
				if (cause instanceof UnknownHostException) {
					msg = "Network Error(1010)";
				} else if (cause instanceof ConnectTimeoutException) {
					msg = "Network Error(1011)";
				} else if (cause instanceof SocketTimeoutException) {
					msg = "Network Error(1013)";
				} else if (cause instanceof NoHttpResponseException) {
					msg = "Network Error(1014)";
				} else {
					msg = "Network Error(1015)";
				}
			}
		} else if (!TextUtils.isEmpty(errorMsg)) {
			Logger.error(TAG, "Request Exception errorMsg: " + errorMsg);
			String lowerMsg = errorMsg.toLowerCase(Locale.ENGLISH);
			// Messages that look like Java or .NET exception text give 1017, and other non-empty
			// messages give 1018. With no exception and an empty message, the result stays Unknown
			// error.
			if (lowerMsg.contains("java") || lowerMsg.contains("exception") || lowerMsg.contains(".net") || lowerMsg.contains("java")) {
				msg = "Unknown error(1017)";
			} else {
				msg = "Unknown error(1018)";
			}
		}
		return msg;
	}
}
