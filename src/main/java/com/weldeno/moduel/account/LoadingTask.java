/*
 * Shows a loading indicator while it runs the same loaders as InitTask minus the init request,
 * then runs the given callback. Unlike InitTask.start, it calls SessionManager.init without
 * releasing the session first.
 */
package com.weldeno.moduel.account;

import android.app.Activity;

import com.weldeno.core.SessionManager;
import com.weldeno.ui.widget.LoadingDialog;

public class LoadingTask extends BaseInitTask {

    public static void start(Activity activity, Runnable callback) {
        SessionManager.init(activity);
        LoadingTask task = new LoadingTask(activity);
        task.setCallback(callback);
        task.execute();
    }

    private LoadingTask(Activity activity) {
        super(activity);
    }

    @Override
    public void onPreExecute() {
        LoadingDialog.showLoading(getActivity());
    }

    @Override
    public Object doInBackground() {
        loadLocalAccounts();
        loadExtra();
        loadConfig();
        loadChannel();
        loadDeviceNo();
        return null;
    }

    @Override
    public void onPostExecute(Object obj) {
        // When the activity is finishing, the indicator is left alone and the callback is skipped.
        if(getActivity() != null && getActivity().isFinishing())
            return;

        LoadingDialog.hideLoading();
        // A null callback is allowed; in that case only the indicator is hidden.
        if(callback != null)
            callback.run();
    }

    private Runnable callback;
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }
}
