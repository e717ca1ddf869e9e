/*
 * Callback that receives either the list of product prices or a failure message.
 */
package com.weldeno.api;

import java.util.List;

/**
 * 查询商品价格回调
 */
public interface PriceCallBack {
    void success(List<PriceInfo> priceInfoList);
    void failed(String msg);
}
