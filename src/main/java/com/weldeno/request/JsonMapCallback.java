/*
 * Converts the data object of a successful reply into a string map through JsonUtils, and resends
 * through postGetMap after a token refresh so the retry keeps this callback type.
 */
package com.weldeno.request;

import com.weldeno.util.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public class JsonMapCallback extends JsonCallback<Map<String, String>> {
	public JsonMapCallback(ApiParams params, ResultCallback<Map<String, String>> callback) {
		super(params, callback);
	}

	@Override
	protected void retry() {
		HttpRequests.postGetMap(params, callback);
	}
	
	@Override
	protected Map<String, String> parseResult(JSONObject result) {
		return parseMap(result);
	}

	protected Map<String, String> parseMap(JSONObject result) {
		JSONObject obj = JsonUtils.getData(result);
		return JsonUtils.toMap(obj);
	}
}
