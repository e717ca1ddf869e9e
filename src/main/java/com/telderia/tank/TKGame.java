package com.telderia.tank;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry points for game event tracking. Each method parses the JSON and reads the keys listed in
 * its doc comment. A missing key throws JSONException to the caller, and the values read go no
 * further than local variables.
 */
public class TKGame
{
    /**
     * Same text as SDKHelper.type.
     */
    public static final String TDGA_CHANNEL_ID = "caohuaEn_client";

    /**
     * 自定义事件统计
     *
     * @param param String json {"event": "event_obj", "map": {}}
     * @throws JSONException
     */
    public static void onEvent(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        if (jsonObj.has("event"))
        {
            String event = jsonObj.getString("event");
              
            if (jsonObj.has("map"))
            {
                // "map" may be a nested object or a JSON string. getString returns the object's
                // JSON text, which is parsed again here.
                String paramsStr = jsonObj.getString("map");
                JSONObject jsonParams = new JSONObject(paramsStr);
              
                HashMap<String, String> map = new HashMap<> ();
                Iterator<?> it = jsonParams.keys();
                while (it.hasNext())
                {
                    String key = it.next().toString();
                    // Every value is copied as a string, so a number becomes its text. For
                    // example, {"n":3} stores "3".
                    String value = jsonParams.getString(key);
                    map.put(key, value);
                }
   
            }
        }
    }

    /**
     * 设置用户账号
     *
     * @param param {"account": "account_id"}
     * @throws JSONException
     */
    public static void setAccount(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        String account = jsonObj.getString("account");
    }

    /**
     * 设置玩家等级
     *
     * @param param
     * @throws JSONException
     */
    public static void setLevel(String param) throws JSONException
    {
        // Only checks that param is valid JSON; no key is read.
        JSONObject jsonObj = new JSONObject(param);
    }

    /**
     * 设置游戏中账户名称
     *
     * @param param {"account": "account_name"}
     * @throws JSONException
     */
    public static void setAccountName(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
    }

    /**
     * 玩家获得虚拟币
     *
     * @param param { "amount": 100, "origin": "活动失去"}
     * @throws JSONException
     */
    public static void onReward(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        int amount = jsonObj.getInt("amount");
        String origin = jsonObj.getString("origin");
    }

    /**
     * 玩家付费购买道具
     *
     * @param param { "item": MyIAPItem, "count": 10, "price": 100},
     * @throws JSONException
     */
    public static void onPurchase(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        String item = jsonObj.getString("item");
        int count = jsonObj.getInt("count");
        double price = jsonObj.getDouble("price");
    }

    /**
     * 玩家购买并使用道具
     *
     * @param param {"item": MyIAPItem, "count": 10},
     * @throws JSONException
     */
    public static void onUse(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        String item = jsonObj.getString("item");
        int count = jsonObj.getInt("count");
    }

    /**
     * 任务开始
     *
     * @param param String json {"stage": stage_name}
     * @throws JSONException
     */
    public static void onBegin(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        String stage = jsonObj.getString("stage");
    }

    /**
     * 任务完成
     *
     * @param param String json {"stage": stage_name}
     * @throws JSONException
     */
    public static void onCompleted(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        String stage = jsonObj.getString("stage");
    }

    /**
     * 任务失败回调
     *
     * @param param String json {"stage": "task1", "failInfo": "just because"}
     * @throws JSONException
     */
    public static void onFailed(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        String stage = jsonObj.getString("stage");
        String failInfo = jsonObj.getString("failInfo");
    }

    //充值发起

    /**
     * param (String json)
     * {"orderId": "cc00011a", "iapId": "VIP1", "currencyAmount": "1.99", "currencyType": "usd",\
     * "virtualCurrencyAmount": "10", "paymentType": "Alipay"}
     *
     * @throws JSONException
     */
    public static void onChargeRequest(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        String orderId = jsonObj.getString("orderId");
        String iapId = jsonObj.getString("iapId");
        // Amounts may arrive as JSON strings or numbers, because getString turns 1.99 into "1.99".
        // Non-numeric text throws NumberFormatException, not JSONException.
        double currencyAmount = Double.parseDouble(jsonObj.getString("currencyAmount")); //real money spend
        String currencyType = jsonObj.getString("currencyType");
        double virtualCurrencyAmount = Double.parseDouble(jsonObj.getString("virtualCurrencyAmount"));
        String paymentType = jsonObj.getString("paymentType");
        
        System.out.println("onChargeRequest====" + jsonObj.toString());
    }

    //充值成功

    /**
     * param (String json) {"orderId": "cc00011a"}
     *
     * @throws JSONException
     */
    public static void onChargeSuccess(String param) throws JSONException
    {
        JSONObject jsonObj = new JSONObject(param);
        String orderId = jsonObj.getString("orderId");
        System.out.println("onChargeSuccess====" + jsonObj.toString());
    }
}
