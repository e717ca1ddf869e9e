/*
 * Callback that reports whether account binding succeeded, together with a result code.
 */
package com.weldeno.api;

/**
 * 绑定回调
 */
public interface BindCallBack {

    void onFinish(boolean isSuccess, int code);

}
