/*
 * Shows at most one loading dialog at a time through a static instance. showLoading creates and
 * shows the dialog only when none is held, and hideLoading dismisses it and clears the reference.
 * Any dismissal also clears the reference, so a later showLoading can open a new dialog. A failed
 * show is logged and leaves no instance behind.
 */
package com.weldeno.ui.widget;

import android.app.Activity;

import com.weldeno.base.BaseDialog;
import com.weldeno.util.Logger;

public class LoadingDialog extends BaseDialog {
    private static LoadingDialog instance;

    public LoadingDialog(Activity activity) {
        super(activity, true, "ch_dialog_loading");
    }


    @Override
    protected void onCancel() {
        // Cancelling closes the dialog only when the base dialog reports it closable; otherwise
        // the dialog stays up.
        if (isClosable()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
    }

    public static void showLoading(Activity activity) {
        if (instance == null) {
            try {
                instance = new LoadingDialog(activity);
                instance.show();
            } catch (Exception e) {
                Logger.log("LoadingDialog- show:" + e.getMessage());
                instance = null;
            }
        } else {
            Logger.log("LoadingDialog- show already:" + instance);
        }
    }

    public static void hideLoading() {
        if (instance != null) {
            try {
                instance.dismiss();
            } catch (Exception e) {
                Logger.log("LoadingDialog- dismiss:" + e.getMessage());
            }
            // Cleared even when dismiss throws, so the next showLoading is not blocked by a stale
            // instance.
            instance = null;
        } else {
            Logger.log("LoadingDialog- dismiss already");
        }
    }
}
