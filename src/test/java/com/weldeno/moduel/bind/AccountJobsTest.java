/*
 * Plays a player through the SDK's account screens: password reset with a mailed code, the
 * picture-code check, the lookup of accounts used on this device, and binding an email and
 * Facebook to a guest. setUp launches the game and waits for the first login callback, so every
 * test starts logged in as a guest. The helpers find views by resource name through ResourceUtils,
 * click and type into them, and read the latest toast. openLoginDialog reaches the login form the
 * way a player does.
 */
package com.weldeno.moduel.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telderia.tank.GameHarness;
import com.telderia.tank.Main;
import com.telderia.tank.SDKHelper;
import com.facebook.login.LoginManager;
import com.weldeno.api.BindCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.moduel.login.LoginApi;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.request.ResultCallback;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHAuthCodeView;
import com.weldeno.util.CryptoUtils;
import com.weldeno.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The email used both for registering and for binding.
     */
    static final String ALICE = "alice@example.com";

    private GameHarness harness;
    private Main main;

    @Before
    public void setUp() throws Exception {
        harness = new GameHarness();
        main = harness.launch();
        SDKHelper.login(1);
        assertTrue(harness.waitForPrinted("Lua <- doSdkLoginCallback(", 30000));
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void forgotPasswordResetsItWithTheMailedCodeAndTheNewPasswordLogsIn() throws Exception {
        // Registers first, so that the reset has an existing account whose id the final login can
        // be checked against.
        String aliceId = register();
        LoginDialog login = openLoginDialog();
        click(login, "ch_dialog_login_forget");
        ForgotPasswordDialog forgot = harness.awaitDialog(ForgotPasswordDialog.class);
        type(forgot, "ch_dialog_forget_edit_email", ALICE);
        // The picture code is read from the view itself, so this submit passes the picture check.
        type(forgot, "ch_dialog_forget_edit_code", ((CHAuthCodeView) view(forgot, "ch_dialog_forget_auth_view")).getAuthCode());
        click(forgot, "ch_dialog_forget_submit");

        ResetPasswordDialog reset = harness.awaitDialog(ResetPasswordDialog.class);
        // The reset dialog opens only after the server has mailed a code, and its message names
        // the address.
        assertEquals("The Verification Code has been sent to " + ALICE, text(reset, "ch_dialog_message"));
        // The server records the last code it mailed to each address.
        type(reset, "ch_dialog_forget_edit_code", harness.server.lastCode(ALICE));
        type(reset, "ch_dialog_forget_edit_pwd", "newPass9");
        click(reset, "ch_dialog_forget_btn");
        harness.awaitDialog(LoginDialog.class);
        assertEquals("Password changed successfully", toast());

        // The login dialog is the same instance that opened the reset, so the new password is
        // typed into the form the player returns to.
        type(login, "ch_dialog_login_edit_pwd", "newPass9");
        click(login, "ch_dialog_login_entergame");
        assertTrue(harness.waitForPrinted("Lua <- doSdkLoginCallback(\"" + aliceId + "_", 30000));
        assertEquals(ALICE, harness.server.lastRequest("account/modifyPasswd").get("e"));
        // The stored password is kept in its encrypted form, not as typed.
        assertEquals(CryptoUtils.encrypt("newPass9"), UserStore.loadUser(harness.app, ALICE).password);
    }

    @Test
    public void forgotPasswordRedrawsAWrongPictureCodeAndOffersTheServiceMailForAnUnknownEmail() throws Exception {
        click(openLoginDialog(), "ch_dialog_login_forget");
        ForgotPasswordDialog forgot = harness.awaitDialog(ForgotPasswordDialog.class);
        CHAuthCodeView picture = (CHAuthCodeView) view(forgot, "ch_dialog_forget_auth_view");
        type(forgot, "ch_dialog_forget_edit_email", "nobody@example.com");
        // codes[0] is the picture first shown; each pass types a wrong code made from the previous
        // one and records the picture drawn afterwards.
        String[] codes = {picture.getAuthCode(), null, null};
        for (int i = 1; i < 3; i++) {
            type(forgot, "ch_dialog_forget_edit_code", "x" + codes[i - 1]);
            ShadowToast.reset();
            click(forgot, "ch_dialog_forget_submit");
            assertEquals("The code does not match the picture", toast());
            codes[i] = picture.getAuthCode();
        }
        // Passes unless all three codes are equal, so one redraw may repeat a code by chance:
        // codes A, A, B still pass.
        assertFalse(codes[0].equals(codes[1]) && codes[1].equals(codes[2]));

        // A correct picture code for an address with no account brings an error toast and an alert
        // offering the service address.
        type(forgot, "ch_dialog_forget_edit_code", picture.getAuthCode());
        click(forgot, "ch_dialog_forget_submit");
        CHAlertDialog alert = harness.awaitDialog(CHAlertDialog.class);
        assertEquals("no account uses this email", toast());
        assertEquals("Please contact customer service at service@sdk-standin.example", text(alert, "ch_dialog_alert_tv_content"));
        // OK copies the service address to the clipboard and closes only the alert, leaving the
        // forgot dialog open.
        click(alert, "ch_dialog_alert_ok");
        ClipboardManager clipboard = (ClipboardManager) harness.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("service@sdk-standin.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(alert.isShowing());
        assertTrue(forgot.isShowing());
        // No code may be mailed to an address that has no account.
        assertNull(harness.server.lastCode("nobody@example.com"));
    }

    @Test
    public void forgotAccountListsTheAccountsOfThisDeviceAndFillsTheChosenOne() throws Exception {
        // The guest from setUp is the only account this device has used.
        final String guest = SessionManager.getInstance().getUserName();
        LoginDialog login = openLoginDialog();
        click(login, "ch_dialog_login_forget");
        click(harness.awaitDialog(ForgotPasswordDialog.class), "ch_dialog_forget_tv_forget_id");

        ForgotAccountDialog lookup = harness.awaitDialog(ForgotAccountDialog.class);
        assertEquals("History of your account", text(lookup, "ch_dialog_message"));
        assertEquals("Customer service: service@sdk-standin.example", text(lookup, "ch_dialog_forget_tv_custom"));
        ListView list = (ListView) view(lookup, "ch_dialog_forget_lv");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("email: " + guest, ((TextView) row.findViewById(ResourceUtils.getViewId(harness.app, "ch_account_email"))).getText().toString());
        // Choosing the row returns to the very same login dialog with that account filled in.
        row.findViewById(ResourceUtils.getViewId(harness.app, "ch_account_btn")).performClick();

        assertEquals(login, harness.awaitDialog(LoginDialog.class));
        assertEquals(guest, field(login, "ch_dialog_login_edit_user").getText().toString());
        // The lookup is made by device number, not by any typed address.
        assertEquals(SessionManager.getInstance().getDeviceNo(), harness.server.lastRequest("account/findAccount").get("dn"));
        assertEquals(guest, UserStore.loadAllUsers(harness.app).get(0).account);
    }

    @Test
    public void bindingLinksAnEmailAndFacebookAndShowsThemBoundNextTime() throws Exception {
        final List<String> finished = new ArrayList<String>();
        BindCallBack callBack = new BindCallBack() {
            @Override
            public void onFinish(boolean isSuccess, int code) {
                // Each entry records the success flag and the code that the bind reported.
                finished.add(isSuccess + " " + code);
            }
        };
        final String guest = SessionManager.getInstance().getUserName();
        WeldeNo.bindAccount(main, callBack);
        BindAccountDialog bind = harness.awaitDialog(BindAccountDialog.class);
        assertEquals("ID：" + SessionManager.getInstance().getUserId() + "(Guest) bound", text(bind, "ch_dialog_message"));
        click(bind, "ch_dialog_bind_account_btn");
        BindEmailDialog email = harness.awaitDialog(BindEmailDialog.class);
        // The bind dialog is hidden while the email dialog is open.
        assertFalse(bind.isShowing());
        type(email, "ch_dialog_bind_email_edit_email", ALICE);
        click(email, "ch_dialog_bind_email_btn_send");
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Verification code sent to your email".equals(toast());
            }
        }, 30000));
        // After a code is sent, the send button is hidden.
        assertEquals(View.INVISIBLE, view(email, "ch_dialog_bind_email_btn_send").getVisibility());
        // A wrong code makes the bind finish once with failure.
        type(email, "ch_dialog_bind_email_edit_code", "x");
        type(email, "ch_dialog_bind_email_edit_password", "secret1");
        click(email, "ch_dialog_bind_email_link");
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.size() == 1;
            }
        }, 30000));
        assertEquals("wrong verification code", toast());
        // The real code links the email; the wait ends once the stored guest record carries it.
        type(email, "ch_dialog_bind_email_edit_code", harness.server.lastCode(ALICE));
        click(email, "ch_dialog_bind_email_link");
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ALICE.equals(UserStore.loadUser(harness.app, guest).bindEmail);
            }
        }, 30000));
        // Email binds report code 1, first the failed try and then the success.
        assertEquals("[false 1, true 1]", finished.toString());
        assertEquals("Email linked successfully", toast());
        assertEquals(ALICE, harness.server.lastRequest("user/bindUserName").get("e"));

        WeldeNo.bindAccount(main, callBack);
        bind = harness.awaitDialog(BindAccountDialog.class);
        assertEquals(ALICE, text(bind, "ch_dialog_bind_account_text"));
        // Once an email is bound, its button has no click action, so performClick returns false.
        assertFalse(view(bind, "ch_dialog_bind_account_btn").performClick());
        click(bind, "ch_dialog_bind_fb_btn");
        Intent result = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb42").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken")
                .putExtra(LoginManager.EXTRA_EMAIL, "ace@fb.example");
        // Hands a Facebook login result to the game activity, under LoginManager's request code,
        // as the login screen would.
        shadowOf(main).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, result);
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished.size() == 3;
            }
        }, 30000));
        // A Facebook bind reports code 2.
        assertEquals("[false 1, true 1, true 2]", finished.toString());
        assertEquals("Facebook bound success", toast());
        // The email from the Facebook result is sent to the server as "ib".
        assertEquals("ace@fb.example", harness.server.lastRequest("login/thirdLogin").get("ib"));

        WeldeNo.bindAccount(main, callBack);
        bind = harness.awaitDialog(BindAccountDialog.class);
        assertEquals("ace@fb.example", text(bind, "ch_dialog_bind_fb_text"));
        assertFalse(view(bind, "ch_dialog_bind_fb_btn").performClick());
    }

    // An email account made through the login API, as the register dialog does; returns its user id
    String register() throws Exception {
        // The callback ignores its argument and reads the session's user id, so it relies on the
        // session being updated before onSuccess runs.
        final String[] done = new String[1];
        LoginApi.registerAccount(ALICE, CryptoUtils.encrypt("secret1"), new ResultCallback<String>() {
            @Override
            public void onSuccess(String account) {
                done[0] = SessionManager.getInstance().getUserId();
            }
        });
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0] != null;
            }
        }, 30000));
        return done[0];
    }

    // As a player reaches it: account screen, switch, then "login" on the selector
    LoginDialog openLoginDialog() throws Exception {
        // From the account screen, switch opens the selector, whose login button opens the form.
        SDKHelper.switchAccount();
        click(harness.awaitDialog(com.weldeno.moduel.login.LoginSuccessDialog.class), "ch_dialog_login_success_switch");
        click(harness.awaitDialog(com.weldeno.moduel.login.LoginSelectorDialog.class), "ch_dialog_selector_login_login");
        return harness.awaitDialog(LoginDialog.class);
    }

    View view(Dialog dialog, String name) {
        return dialog.findViewById(ResourceUtils.getViewId(harness.app, name));
    }

    void click(Dialog dialog, String name) {
        // performClick is false when the view has no click action; the view name is the failure
        // message.
        assertTrue(name, view(dialog, name).performClick());
    }

    void type(Dialog dialog, String name, String text) {
        field(dialog, name).setText(text);
    }

    // A CHEditText's own EditText, where a player types
    EditText field(Dialog dialog, String name) {
        // The typed text lives in an inner EditText with a shared id inside each input view.
        return (EditText) view(dialog, name).findViewById(ResourceUtils.getViewId(harness.app, "ch_editview_edit"));
    }

    String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    String toast() {
        // Returns null before any toast, which lets the send-code wait keep polling.
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        return ((TextView) view.findViewById(ResourceUtils.getViewId(harness.app, "ch_toast_tv"))).getText().toString();
    }
}
