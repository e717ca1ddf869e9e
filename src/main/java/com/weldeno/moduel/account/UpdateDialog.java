/*
 * Update prompt shown by InitTask. Cancel does nothing, and onDismiss forwards to the init
 * callback's updateDialogClosed.
 */
package com.weldeno.moduel.account;

import android.app.Activity;

import com.weldeno.ui.widget.CHAlertDialog;

class UpdateDialog extends CHAlertDialog {

    final InitTask initTask;

    UpdateDialog(InitTask task, Activity activity) {
        super(activity);
        initTask = task;
    }

    @Override
    protected void onCancel() {

    }

    @Override
    public void onDismiss() {
        initTask.initCallBack.updateDialogClosed();
    }
}
