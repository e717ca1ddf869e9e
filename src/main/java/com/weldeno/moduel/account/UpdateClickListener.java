package com.weldeno.moduel.account;

import android.view.View;

import com.weldeno.moduel.web.WebActivity;
import com.weldeno.ui.widget.CHAlertDialog;

class UpdateClickListener implements View.OnClickListener {

    final InitTask initTask;
    private final CHAlertDialog dialog;

    UpdateClickListener(InitTask task, CHAlertDialog updateDialog) {
        initTask = task;
        dialog = updateDialog;
    }

    @Override
    public void onClick(View v) {
        // Dismisses the prompt, then opens initData.updateUrl, which InitTask checks is non-empty
        // before showing the dialog.
        dialog.dismiss();
        WebActivity.start(initTask.getActivity(), initTask.initData.updateUrl);
    }
}
