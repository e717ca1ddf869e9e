/*
 * Payment callback: the order id on success, or a message on failure.
 */
package com.weldeno.api;

/**
 * 支付回调
 */
public interface PayCallBack {

    void success(String orderId);

    void failed(String msg);
}
