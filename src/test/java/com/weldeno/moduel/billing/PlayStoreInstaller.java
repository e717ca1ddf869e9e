package com.weldeno.moduel.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs the Play Store stand-in under Robolectric as the billing service that IabHelper binds,
 * and plays the store's buy screen by handing its result back to the activity that started it.
 */
public final class PlayStoreInstaller {

    private PlayStoreInstaller() {
    }

    public static PlayStoreStandIn install(Application application) {
        PlayStoreStandIn store = new PlayStoreStandIn(application);
        Intent bindIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bindIntent.setPackage("com.android.vending");
        ComponentName component = new ComponentName("com.android.vending",
                "com.android.vending.billing.InAppBillingService");
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.addServiceIfNotPresent(component);
        packageManager.addIntentFilterForService(component, new IntentFilter(bindIntent.getAction()));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bindIntent, component, store);
        return store;
    }

    /**
     * Delivers the result of the buy that activity started with the store, through the activity's
     * onActivityResult, as the closing buy screen would; waits up to timeoutMs for the buy to start.
     * Returns false when no buy was started.
     */
    public static boolean deliverBuyResult(Activity activity, PlayStoreStandIn store, long timeoutMs)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!store.isBuyPending() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (!store.isBuyPending() || request == null) {
            return false;
        }
        int resultCode = store.buyResultCode();
        // As ActivityThread does: Activity.dispatchActivityResult, which calls onActivityResult
        shadowOf(activity).internalCallDispatchActivityResult(null, request.requestCode, resultCode, store.buyResult());
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
