/*
 * Confirms a logout from a dialog: the OK button sends the logout request, dismisses, and reports
 * success to the caller right away, while cancel and close only dismiss. Tapping the title five
 * times within 800 ms shows a toast of SDK and app identifiers through SdkInfo.
 */
package com.weldeno.moduel.logout;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.weldeno.base.BaseDialog;
import com.weldeno.request.ResultCallback;

public class LogoutDialog extends BaseDialog implements View.OnClickListener {

    private ResultCallback<String> callback;

    private Button okButton, cancelButton;

    private long[] clickTimes;

    public LogoutDialog(Activity activity, ResultCallback<String> callback) {
        super(activity, "ch_dialog_new_logout");
        this.callback = callback;
        setTouchCancelable(true);
    }

    @Override
    protected void initViews() {
        titleView.setText("Log Out");
        closeButton.setVisibility(View.VISIBLE);

        cancelButton = findViewByName("ch_dialog_logout_cancel");
        okButton = findViewByName("ch_dialog_logout_ok");
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        titleView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            // The request is sent without a callback, so its server result is never seen here, and
            // the caller's onSuccess fires whether or not the server logout succeeds.
            LogoutRequest.logout(activity, null);
            dismiss();
            if (callback != null)
                callback.onSuccess(null);
        } else if (v == cancelButton || v == closeButton) {
            dismiss();
        } else if (v == titleView) {
            checkFiveTaps();
        }
    }

    // Five taps on the title within 800 ms show the SDK info
    private void checkFiveTaps() {
        try {
            if (clickTimes == null)
                clickTimes = new long[5];
            // Shifts the five stored tap times left and puts now in the last slot, so slot 0 holds
            // the tap four taps back; taps at 1000, 1150, 1300, 1450 and 1600 ms give 1000 >= 1600
            // - 800, which opens the info and drops the array so the next detection needs five
            // fresh taps.
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            if ((clickTimes[0] >= (SystemClock.uptimeMillis() - 800))) {
                clickTimes = null;
                SdkInfo.showSdkInfo(activity);
            }
        } catch (Exception e) {}
    }

}
