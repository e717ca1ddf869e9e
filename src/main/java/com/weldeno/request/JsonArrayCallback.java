/*
 * Reads the data field of a successful reply as a JSONArray, and on a token retry resends through
 * postGetJsonArray so the same callback type handles the new reply.
 */
package com.weldeno.request;

import com.weldeno.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 返回结果解析为JSONArray的处理
 */
public class JsonArrayCallback extends JsonCallback<JSONArray> {
	public JsonArrayCallback(ApiParams params, ResultCallback<JSONArray> callback) {
		super(params, callback);
	}
	
	@Override
	protected void retry() {
		HttpRequests.postGetJsonArray(params, callback);
	}

	@Override
	protected JSONArray parseResult(JSONObject result) {
		return parseArray(result);
	}

	protected JSONArray parseArray(JSONObject result) {
		return JsonUtils.getDataArray(result);
	}
}
