/*
 * Returns the data object of a successful reply to the caller, and after a token refresh resends
 * through postGetJson so the retry is parsed the same way.
 */
package com.weldeno.request;

import com.weldeno.util.JsonUtils;

import org.json.JSONObject;

/**
 * 返回结果解析为JSONObject的处理
 */
public class JsonObjectCallback extends JsonCallback<JSONObject> {
	public JsonObjectCallback(ApiParams params, ResultCallback<JSONObject> callback) {
		super(params, callback);
	}

	@Override
	protected void retry() {
		HttpRequests.postGetJson(params, callback);
	}
	
	@Override
	protected JSONObject parseResult(JSONObject result) {
		return parseObject(result);
	}

	protected JSONObject parseObject(JSONObject result) {
		return JsonUtils.getData(result);
	}
}
