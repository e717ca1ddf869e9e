/*
 * Turns the string body of an xUtils POST into a call on a ResultCallback. A missing or empty body
 * and transport failures become errors, and any other body goes to deliverResult, which subclasses
 * override to parse JSON. Every error passes through handleError. When ErrorChecker flags a token
 * error, handleError refreshes the token through GameApi, adds the new token fields to the same
 * ApiParams, drops the old signature and calls retry to send again. Other errors reach the
 * caller's onFailure.
 */
package com.weldeno.request;

import android.text.TextUtils;

import com.weldeno.moduel.game.GameApi;
import com.weldeno.util.Logger;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 封装API网络请求结果处理
 * 
 * @param <T>
 *            成功时，结果的类型
 */
class ApiCallback<T> extends RequestCallBack<String> {
	final static String TAG = ApiCallback.class.getSimpleName();
	protected ResultCallback<T> callback;
	protected ApiParams params;

	public ApiCallback(ApiParams params, ResultCallback<T> callback) {
		this.params = params;
		this.callback = callback;
	}

	@Override
	public void onSuccess(ResponseInfo<String> response) {
		if (response == null) {
			Logger.debug(TAG, "onSuccess: responseInfo null");
			// Code 0 marks a response that arrived without content, unlike the -1 that onFailure
			// uses for transport failures.
			handleError(0, "Unknown response error(1001)");
			return;
		}

		String result = response.result;
		if (TextUtils.isEmpty(result)) {
			Logger.debug(TAG, "onSuccess: result null");
			handleError(0, "Unknown response error(1002)");
			return;
		}

		Logger.debug(TAG, "onSuccess:" + result.replace("\n", ""));
		deliverResult(result);
	}

	protected void deliverResult(String result) {
		// 如果是字符串, T的类型应为String
		callback.onSuccess((T) result);
	}

	@Override
	public void onFailure(HttpException e, String errorMsg) {
		handleError(-1, HttpRequests.toErrorMessage(e, errorMsg));
	}

	/**
	 * 错误处理
	 */
	protected void handleError(int errorCode, String errorMsg) {
		Logger.debug(TAG, "onFailure: code:" + errorCode + ", errorMsg:" + errorMsg);

		// 登录状态无效时
		if (ErrorChecker.isTokenError(errorCode, errorMsg)) {
			handleTokenError(errorMsg);
		} else if (callback != null) {
			callback.onFailure(errorCode, errorMsg);
		}
	}

	/**
	 * token错误时的处理：刷新token后重试请求
	 */
	protected void handleTokenError(final String errorMsg) {
		Logger.debug(TAG, "handleTokenError");

		final ResultCallback<String> refreshCallback = new ResultCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Logger.debug(TAG, "handleTokenError refresh success");

				// 重新计算签名
				params.addTokenParams();
				// Without this, encodeParams would join the stale sn into the next signature
				// string, because it signs whatever keys remain in the map.
				params.removeSign();
				retry();
			}

			@Override
			public void onFailure(int errorCode, String refreshErrorMsg) {
				Logger.debug(TAG, "handleTokenError failed:" + refreshErrorMsg + ", code:" + errorCode);
				// 刷新失败，用原始错误信息回调API失败
				if (callback != null)
					callback.onFailure(errorCode, errorMsg);
			}
		};

		GameApi.refreshTokenAsync(refreshCallback);
	}
	
	protected void retry() {
		// Subclasses override this so the resend uses the same request method and callback class.
		HttpRequests.postGetString(params, (ResultCallback) callback);
	}
}
