/*
 * Full-screen, non-cancelable splash that InitTask shows while it loads. show builds an
 * AlertDialog with a style found by name and shows it. After that it swaps in the inflated splash
 * layout and sets the window flags, dim and size. dismiss does nothing if show was never called.
 */
package com.weldeno.moduel.account;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.util.ResourceUtils;

public class SplashDialog {

    public SplashDialog(Activity activity) {
        this.activity = activity;
    }

    public void dismiss() {
        if(dialog != null)
            dialog.dismiss();
    }

    @TargetApi(11)
    public void show() {
        dialog = new AlertDialog.Builder(activity, getResId("style", "ch_base_style")).create();
        dialog.setCancelable(false);
        dialog.show();

        // The custom view is installed after show() and replaces the dialog's own content.
        View splashView = LayoutInflater.from(activity).inflate(getResId("layout", "ch_dialog_splash_view"), null);
        setupWindow(dialog, splashView);
    }

    /**
     * Maps a resource type to the matching ResourceUtils lookup; any other type, such as "string",
     * gives 0.
     */
    private int getResId(String type, String keyName) {
        if(type.equals("style"))
            return ResourceUtils.getStyleId(activity, keyName);

        if(type.equals("id"))
            return ResourceUtils.getViewId(activity, keyName);

        if(type.equals("layout"))
            return ResourceUtils.getLayoutId(activity, keyName);

        if(type.equals("drawable"))
            return ResourceUtils.getDrawableId(activity, keyName);

        return 0;
    }

    private void setupWindow(AlertDialog dialog, View root) {
        Window window = dialog.getWindow();
        // After this clear and the add below, FULLSCREEN ends up set and ALT_FOCUSABLE_IM ends up
        // cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams params = window.getAttributes();
        // A 30% dim of the content behind the splash, which only applies because DIM_BEHIND was
        // added above.
        params.dimAmount = 0.3f;
        window.setAttributes(params);

        window.setContentView(root);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private AlertDialog dialog;
    private Activity activity;
}
