/*
 * Parses the reply body as JSON and splits on its code. A code of 200 hands the object to the
 * subclass's parseResult and then to the caller. Any other code goes to handleError, where token
 * errors trigger a refresh and retry.
 */
package com.weldeno.request;

import com.weldeno.util.JsonUtils;
import com.weldeno.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback<T> extends ApiCallback<T> {

	private static final String TAG = JsonCallback.class.getSimpleName();

	public JsonCallback(ApiParams params, ResultCallback<T> callback) {
		super(params, callback);
	}

	@Override
	public void deliverResult(String result) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(result);
		} catch (JSONException e) {
			Logger.debug(TAG, "onSuccess: JSONException:" + e.getMessage() + ", result_" + result);
			handleError(-4, "Unknown response error(1003)");
		}
		// When callback is null, server error codes are not passed to handleError either.
		if (obj != null && this.callback != null) {
			int code = JsonUtils.getCode(obj);
			String msg = JsonUtils.getMsg(obj);
			if (code != 200) {
				// API 失败
				handleError(code, msg);
			} else {
				// API 成功，解析返回结果
				T t = parseResult(obj);
				callback.onSuccess(t);
			}
		}
	}

	/**
	 * 服务器返回的有效结果解析
	 */
	abstract protected T parseResult(JSONObject result);
}
