/*
 * Base for the SDK's dialogs. The theme, layout and view ids are resolved by resource name from
 * the activity's package. Back, cancel and dismiss are wired into overridable hooks, and a fixed
 * set of shared header views is looked up before initViews runs. Cancelling goes to onCancel,
 * which dismisses by default, and every dismiss then reaches onDismiss.
 */
package com.weldeno.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weldeno.moduel.login.LoginDialogHost;
import com.weldeno.util.DeviceUtil;
import com.weldeno.util.ResourceUtils;

/**
 * SDK dialog built on an Activity from the layout named in the constructor. The content is set
 * and the views looked up when the dialog is first shown, so subclass fields set in their
 * constructors are ready in initViews.
 */
public abstract class BaseDialog extends Dialog implements LoginDialogHost {

    protected Activity activity;
    private final String layoutName;
    private final boolean closable;

    // Shared header views; a layout without one leaves it null
    protected TextView titleView;
    protected View closeButton;
    protected View backButton;
    protected View leftIcon;
    protected View headerLayout;
    protected TextView messageView;
    protected View retryButton;

    public BaseDialog(Activity activity, String layoutName) {
        this(activity, false, layoutName);
    }

    public BaseDialog(Activity activity, boolean closable, String layoutName) {
        super(activity, ResourceUtils.getStyleId(activity, "ch_dialog_style"));
        this.activity = activity;
        this.closable = closable;
        this.layoutName = layoutName;
        // Touching outside does not cancel by default; setTouchCancelable can turn it on.
        setCanceledOnTouchOutside(false);
        // Routes cancel() calls and outside touches into onCancel, so a subclass override decides
        // whether the dialog closes.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BaseDialog.this.onCancel();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                BaseDialog.this.onDismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier gives 0 for a name absent from the package, and inflating resource 0
        // throws.
        setContentView(getResourceId("layout", layoutName));
        titleView = findViewByName("ch_dialog_title");
        closeButton = findViewByName("ch_dialog_close");
        backButton = findViewByName("ch_dialog_back");
        leftIcon = findViewByName("ch_dialog_left_icon");
        headerLayout = findViewByName("ch_dialog_header_bar");
        messageView = findViewByName("ch_dialog_message");
        retryButton = findViewByName("ch_dialog_retry");
        // initViews runs after the shared views are found, so subclasses can use them there, but
        // any of them may be null.
        initViews();
    }

    protected void initViews() {
    }

    /**
     * Back, and a touch outside when touch-cancelable, land here; the default closes the dialog.
     */
    protected void onCancel() {
        dismiss();
    }

    /**
     * Runs on every dismiss.
     */
    public void onDismiss() {
    }

    @Override
    public void onBackPressed() {
        // Back goes straight to onCancel instead of Dialog's own handling, so an overriding
        // onCancel also decides whether back closes the dialog.
        onCancel();
    }

    public boolean isClosable() {
        return closable;
    }

    public void setTouchCancelable(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewByName(String name) {
        // The cast is unchecked, so a wrong target type throws ClassCastException where the caller
        // assigns the result.
        return (T) findViewById(getResourceId("id", name));
    }

    public String getStringByName(String name) {
        return ResourceUtils.getString(activity, name);
    }

    public int getResourceId(String type, String name) {
        // Looks the name up among the activity's own package resources; 0 means not found.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view, the window's decor view is passed instead, so DeviceUtil still
        // receives a view to hide the keyboard from.
        DeviceUtil.hideKeyboard(activity, focus != null ? focus : getWindow().getDecorView());
    }
}
