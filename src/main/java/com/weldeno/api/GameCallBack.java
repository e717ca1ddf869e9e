package com.weldeno.api;

/**
 * 只返回成功或失败的结果回调
 */
public interface GameCallBack {

    /**
     * 失败
     * @param message
     */
    void failed(String message);

    /**
     * 成功
     */
    void success();


}
