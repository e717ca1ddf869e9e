/*
 * Static helpers for reading stored location data and for two passport requests. The init request
 * tells InitTask about updates, and the device-active report decides whether BaseInitTask caches a
 * device number. Both go through HttpRequests.postSyncJson and return their outcome directly,
 * which is why the tasks call them from their background hooks.
 */
package com.weldeno.moduel.account;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.core.LocationPrefs;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.model.ProductInfo;
import com.weldeno.request.ApiParams;
import com.weldeno.request.HttpRequests;
import com.weldeno.request.HttpResponse;
import com.weldeno.util.DeviceUtil;
import com.weldeno.util.JsonUtils;
import com.weldeno.util.NetworkUtil;

import org.json.JSONObject;

public class SdkApi {

    public static String getCity(Context context) {
        return LocationPrefs.getCity(context);
    }
    public static String[] getLocation(Context context)
    {
        // The stored value is split on commas and only the first two fields are returned. For
        // example, "12,34,56" gives {"12","34"}, while an empty value or a lone "12" gives
        // {"0","0"}.
        String value = LocationPrefs.getLocation(context);
        if (!TextUtils.isEmpty(value))
        {
            String[] parts = value.split(",");
            if ((parts != null) && (parts.length > 1))
                return new String[] { parts[0], parts[1] };
        }
        return new String[] { "0", "0" };
    }

    public static ProductInfo requestInit() {
        Context context = SessionManager.getInstance().getAppContext();
        ApiParams params = new ApiParams();
        params.setTimeout(6000);
        params.setPassportUrl("sdk/init");
        params.addOptionalParams(true, true);
        params.put("nw", NetworkUtil.getNetworkType(context));
        params.put("no", DeviceUtil.getOperator(context));
        params.put("ra", "0");

        HttpResponse<JSONObject> response = HttpRequests.postSyncJson(params);

        // Null when the request fails. A success without a JSON body still gives a ProductInfo,
        // but with unset fields, which InitTask reads as no update.
        ProductInfo product = null;
        if (response.isSuccess()) {
            JSONObject json = response.data;
            product = new ProductInfo();
            if(json != null) {
                product.updateUrl = JsonUtils.getUpdateUrl(json);
                product.updateText = JsonUtils.getUpdateText(json);
                product.version = JsonUtils.getVersion(json);
            }
        }

        return product;
    }
    // 上报设备信息
    public static boolean reportDeviceActive(String deviceNo) {
        // Returns true only when the response reports success. The device number, model and SDK
        // level are always sent; network type and operator are added only when the session has an
        // app context.
        ApiParams params = new ApiParams();
        params.setPassportUrl("stat/deviceActive");

        params.addLocation();
        params.addDeviceIds();
        params.addOptionalParams(true, false);

        params.put("dn", deviceNo);
        params.put("mt", Build.MODEL);
        params.putInt("sysv", Build.VERSION.SDK_INT);

        Context context = SessionManager.getInstance().getAppContext();
        if(context != null) {
            params.put("nw", NetworkUtil.getNetworkType(context));
            params.put("no", DeviceUtil.getOperator(context));
        }

        HttpResponse response = HttpRequests.postSyncJson(params);
        return response.isSuccess();
    }
}
