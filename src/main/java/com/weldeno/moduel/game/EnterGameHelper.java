/*
 * Drives the enter-game request for a screen: enterGame optionally shows a loading dialog and
 * calls GameApi.requestEnterGame. On failure it opens a retry dialog whose OK button calls
 * enterGame again, so attempts repeat until one succeeds or the player leaves through the cancel
 * button. submitRoleLevel wraps GameApi.requestRoleLevel and turns its result into GameCallBack
 * success or failed calls.
 */
package com.weldeno.moduel.game;

import android.app.Activity;
import android.view.View;

import com.weldeno.api.WeldeNo;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.GameCallBack;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.util.ResourceUtils;

public class EnterGameHelper {

    /**
     * Both outcomes hide the loading dialog only when showLoading was set, so showing and hiding
     * stay paired. Success reaches callback.success. Failure never reaches the callback directly
     * and goes through showRetryDialog instead.
     */
    public static void enterGame(final Activity activity, final EnterGameCallBack callback, final boolean showLoading) {
        if (showLoading) {
            LoadingDialog.showLoading(activity);
        }
        GameApi.requestEnterGame(new ResultCallback<String>() {
            @Override
            public void onSuccess(String msg) {
                if (showLoading) {
                    LoadingDialog.hideLoading();
                }
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (showLoading) {
                    LoadingDialog.hideLoading();
                }
                // requestEnterGame reports code 0 on every failure, so msg is the only detail the
                // dialog can show.
                showRetryDialog(activity, callback, code, msg);
            }
        });
    }

    /**
     * Builds the retry prompt with the failure message appended after the localized content text.
     * The dialog's own onCancel is left empty, so only the cancel button listener ends the flow
     * through callback.exit.
     */
    static void showRetryDialog(final Activity activity, final EnterGameCallBack callback, int code, String msg) {
        final CHAlertDialog alertDialog = new CHAlertDialog(activity) {
            @Override
            public void onCancel() {
            }
        };
        alertDialog.show();
        alertDialog.setTitle(ResourceUtils.getString(activity, "ch_enter_game_retry_dialog_title"));
        alertDialog.setContent(ResourceUtils.getString(activity, "ch_enter_game_retry_dialog_content") + msg);
        alertDialog.setOkButton(ResourceUtils.getString(activity, "ch_gp_verify_dialog_ok"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // A retry always shows loading, even if the first attempt ran with showLoading
                // false. If the retry fails it opens a fresh dialog, so the loop continues.
                enterGame(activity, callback, true);
            }
        });
        alertDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal and callback.exit happen only if handleBackAction runs the runnable.
                WeldeNo.handleBackAction(activity, new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.dismiss();
                        if (callback != null) {
                            callback.exit();
                        }
                    }
                });
            }
        });
    }

    /**
     * Success carries no payload and failure carries only the message. With a null callback the
     * request is sent and its outcome is ignored.
     */
    public static void submitRoleLevel(final GameCallBack callback) {
        GameApi.requestRoleLevel(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (callback != null) {
                    callback.failed(msg);
                }
            }
        });
    }
}
