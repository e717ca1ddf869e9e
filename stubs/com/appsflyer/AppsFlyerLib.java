// Stand-in for the AppsFlyer SDK: reports to no server; prints each call and each event with its
// values on System.out in one line.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {

    private static AppsFlyerLib instance;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void setImeiData(String imei) {
        System.out.println("AppsFlyer imei " + imei);
    }

    public void setAndroidIdData(String androidId) {
        System.out.println("AppsFlyer android id " + androidId);
    }

    public void startTracking(Application application, String devKey) {
        System.out.println("AppsFlyer start tracking " + application.getPackageName() + " key " + devKey);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Sorted keys keep the line the same from run to run.
        Map<String, Object> sorted = new TreeMap<String, Object>();
        if (eventValues != null) {
            sorted.putAll(eventValues);
        }
        System.out.println("AppsFlyer event " + eventName + " " + sorted);
    }
}
