/*
 * Runs the full startup sequence. start resets the session and initialises it with the
 * orientation, then configures a task and executes it. The background hook runs every BaseInitTask
 * loader and then the server init request. The post hook dismisses the splash, tells the callback
 * whether an update exists, and then shows a non-cancelable update prompt; that prompt's click and
 * dismiss handlers read back this task's initData and initCallBack.
 */
package com.weldeno.moduel.account;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.api.InitCallBack;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.model.ProductInfo;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.util.DelayTimer;
import com.weldeno.util.ResourceUtils;

public class InitTask extends BaseInitTask {

    public static void start(Activity callingActivity, int orientation, boolean showSplash, InitCallBack initCallBack) {
        SessionManager.release();
        SessionManager.initWithOrientation(callingActivity, orientation);
        InitTask task = new InitTask(callingActivity);
        task.setShowSplash(showSplash);
        task.setInitCallBack(initCallBack);
        task.execute();
    }

    private boolean showSplash;
    private SplashDialog splashDialog;
    /**
     * Package-visible so UpdateClickListener can read updateUrl. It is null when the init request
     * failed.
     */
    ProductInfo initData;
    /**
     * Must be set before execute, because onPostExecute and UpdateDialog call it without a null
     * check.
     */
    InitCallBack initCallBack;

    public void setShowSplash(boolean show) {
        this.showSplash = show;
    }

    public void setInitCallBack(InitCallBack callBack) {
        initCallBack = callBack;
    }

    private InitTask(Activity callingActivity) {
        super(callingActivity);
    }

    @Override
    public void onPreExecute() {
        if(showSplash) {
            splashDialog = new SplashDialog(getActivity());
            splashDialog.show();
        }
    }

    @Override
    public Object doInBackground() {
        // The timer is started before loading and awaited after it, so loading time overlaps the
        // 2000 ms span instead of adding to it.
        DelayTimer delayTimer = new DelayTimer(2000L);
        delayTimer.start();
        loadAll();
        delayTimer.await();
        return null;
    }

    @Override
    public void onPostExecute(Object o) {
        // 如果activity已经结束
        if(getActivity() != null && getActivity().isFinishing())
            return;

        // An update is reported only when the server returned init data with a non-empty update
        // URL; null data or an empty URL gives false.
        boolean hasUpdate = (initData != null && !TextUtils.isEmpty(initData.updateUrl));
        if(splashDialog != null)
            splashDialog.dismiss();
        // initFinished runs before the prompt appears, so the caller learns about the update
        // first; UpdateDialog later reports the prompt closing through updateDialogClosed.
        initCallBack.initFinished(hasUpdate);
        if(hasUpdate)
            showUpdateDialog();
    }

    /**
     * Order matters: loadDeviceNo reads the app id that loadConfig sets from the manifest.
     */
    private void loadAll() {
        loadLocalAccounts();
        loadExtra();
        loadConfig();
        loadChannel();
        loadDeviceNo();
        loadInitData();
    }

    private void loadInitData() {
        initData = SdkApi.requestInit();
    }

    private void showUpdateDialog() {
        final CHAlertDialog dialog = new UpdateDialog(this, getActivity());
        // Not cancelable, so the prompt can only end through its OK button or a direct dismiss.
        dialog.setCancelable(false);
        dialog.show();

        dialog.setTitle(ResourceUtils.getString(getActivity(), "ch_update_dialog_title"));
        dialog.setContent(initData.updateText);
        dialog.setOkButton(ResourceUtils.getString(getActivity(), "ch_update_dialog_ok"),
                new UpdateClickListener(this, dialog));
    }
}
