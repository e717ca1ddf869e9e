/*
 * Lets the login dialog reach its Activity, hide the opening screen while shown and restore it on
 * cancel.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

public interface LoginDialogHost {
    Activity getActivity();
    void show();
    void hide();
    void dismiss();
}
