/*
 * Sends two payment requests to the server: requestOrderInfo creates an order from OrderParams,
 * and verifyOrder submits purchase records for checking. Each builds an ApiParams with a pay URL
 * plus token and device fields and then adds its own keys. It hands the response to a package
 * callback, which unwraps the result for the caller's ResultCallback.
 */
package com.weldeno.moduel.pay;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.billing.PurchaseData;
import com.weldeno.request.ApiParams;
import com.weldeno.request.HttpRequests;
import com.weldeno.request.ResultCallback;

import java.util.List;

import org.json.JSONArray;

/**
 * 订单相关 HTTP 接口
 */
public class OrderApi {

    /**
     * 获取订单信息
     *
     * @param payType 支付类型
     * @param orderParams 订单参数
     * @param callback  回调，成功时返回 [sdk_orderno, money]，失败时返回错误信息
     */
    public static void requestOrderInfo(int payType, OrderParams orderParams, ResultCallback<List<String>> callback) {
        ApiParams params = new ApiParams();
        params.setPayUrl("pay/orderInfo");
        params.addTokenParams();
        params.addDeviceIds();
        params.addOptionalParams(true, false);
        params.addPaymentInfo();
        params.addDeviceName();

        // The user name is read from the SessionManager singleton at call time, so it reflects
        // whichever session is current when the request is built.
        params.put("un", SessionManager.getInstance().getUserName());
        // 订单参数
        params.put("co", orderParams.cpOrderId);
        params.putInt("pt", payType);
        params.put("pi", orderParams.productId);
        params.put("ge", orderParams.payExtra);
        params.putInt("gm", orderParams.amount);
        params.putLong("gp", orderParams.price);
        params.put("pa", orderParams.payAmount);
        params.put("u", orderParams.userId);

        // postGetMap yields a string map, which OrderInfoCallback turns into either [order number,
        // money] or a failure.
        HttpRequests.postGetMap(params, new OrderInfoCallback(callback));
    }


    /**
     * 验证订单
     *
     * @param orders   订单列表
     * @param callback 回调，成功时返回 JSONArray（订单验证结果列表），失败时返回错误信息
     */
    public static void verifyOrder(List<PurchaseData> orders, ResultCallback<JSONArray> callback) {
        ApiParams params = new ApiParams();
        params.setPayUrl("pay/verifyOrder");
        params.addTokenParams();
        params.addPlatform();
        params.addDeviceName();
        params.addSimInfo();
        params.addOptionalParams(true, false);

        params.put("un", SessionManager.getInstance().getUserName());

        // oi 参数：JSON 数组，每项包含 sign 与 data
        String oiValue = buildOrderJson(orders);
        params.put("oi", oiValue);

        HttpRequests.postGetJsonArray(params, new VerifyOrderCallback(callback));
    }

    /**
     * 构建 oi 参数的 JSON 字符串
     * 格式: [{"sign":"xxx","data":{...}}, ...]，data 原样拼接
     */
    private static String buildOrderJson(List<PurchaseData> orders) {
        // Builds the JSON array text by hand. An empty list gives "[]", and two orders give
        // [{"sign":"s1","data":D1},{"sign":"s2","data":D2}]. Each D is appended unquoted, so
        // getData() must already be JSON text.
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < orders.size(); i++) {
            PurchaseData order = orders.get(i);
            // The comma goes before every item except the first, so the array never has a leading
            // or trailing comma.
            if (i > 0) {
                sb.append(",");
            }
            sb.append("{");
            sb.append("\"sign\":\"" + order.getSign() + "\"");
            sb.append(",");
            sb.append("\"data\":" + order.getData());
            sb.append("}");
        }
        sb.append("]");
        return sb.toString();
    }
}
