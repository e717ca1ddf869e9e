package com.weldeno.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads the server envelope {"code":…, "msg":…, "data":…} and the fields inside data.
 */
public class JsonUtils {

    public static int getCode(JSONObject obj) {
        return obj.optInt("code", -1);
    }

    public static String getMsg(JSONObject obj) {
        return obj.optString("msg");
    }

    public static JSONObject getData(JSONObject obj) {
        return obj == null ? null : obj.optJSONObject("data");
    }

    public static JSONArray getDataArray(JSONObject obj) {
        return obj.optJSONArray("data");
    }

    /**
     * Every value becomes its text, so nested objects and arrays arrive as JSON text. Null gives
     * null.
     */
    public static Map<String, String> toMap(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> it = obj.keys();
        while (it.hasNext()) {
            String key = it.next();
            map.put(key, obj.optString(key));
        }
        return map;
    }

    // sdk/init data: the update page, the update text and the version
    public static String getUpdateUrl(JSONObject obj) {
        return obj.optString("name");
    }

    public static String getUpdateText(JSONObject obj) {
        return obj.optString("token");
    }

    public static int getVersion(JSONObject obj) {
        return obj.optInt("version");
    }
}
