/*
 * Drives the SDK login screens end to end under Robolectric, through a GameHarness that runs the
 * game, a local server and the printed log. Helpers seed saved accounts, wait for a dialog of a
 * given type to show, find views by resource name, read the custom toast text, and confirm that
 * the n-th login reached Lua as a uid_token string. The tests cover the auto-login popup, the
 * account and sign-up dialogs with their field checks, the Facebook activity result, cancelling
 * back through the dialogs, and the network error dialog.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.telderia.tank.GameHarness;
import com.telderia.tank.Main;
import com.telderia.tank.SDKHelper;
import com.weldeno.api.WeldeNo;
import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.web.WebActivity;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.util.CryptoUtils;
import com.weldeno.util.ResourceUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private GameHarness h;
    private Main main;

    @Before
    public void setUp() {
        h = new GameHarness();
        main = h.launch();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    // Accounts as an earlier run left them: "ann" known to the server, "bob" no longer
    private void store(boolean ann, boolean bob) throws Exception {
        if (ann) {
            // Registering needs an initialised session; the wait ends once the server's answer has
            // been saved as a local account.
            SessionManager.initIfNeeded(main);
            LoginApi.registerAccount("ann@x.com", CryptoUtils.encrypt("annpw1"), null);
            assertTrue(h.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return UserStore.loadUser(h.app, "ann@x.com") != null;
                }
            }, 10000));
            Thread.sleep(5);
        }
        if (bob) {
            AccountInfo info = new AccountInfo();
            info.account = "bob@x.com";
            info.password = CryptoUtils.encrypt("bobpw1");
            // Saved only locally, so a later auto-login with bob fails at the server.
            UserStore.saveUser(h.app, info);
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Dialog> T shown(final Class<T> type) throws Exception {
        assertTrue(h.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return type.isInstance(d) && d.isShowing();
            }
        }, 20000));
        return (T) ShadowDialog.getLatestDialog();
    }

    // Bob's auto-login fails, and the popup falls back to the selector
    private LoginSelectorDialog selector() throws Exception {
        store(false, true);
        SDKHelper.login(1);
        return shown(LoginSelectorDialog.class);
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Object in, String name) {
        int id = ResourceUtils.getViewId(h.app, name);
        return (T) (in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id));
    }

    private void click(Object in, String name) {
        view(in, name).performClick();
    }

    private String toast() {
        // Toasts use a custom layout, so the text comes from its text view, not from the toast
        // message.
        return ((TextView) view(ShadowToast.getLatestToast().getView(), "ch_toast_tv")).getText().toString();
    }

    // The n-th login of the test reaches Lua as doSdkLoginCallback("<uid>_<token>")
    private void assertLuaGotSession(final int n) throws Exception {
        assertTrue(h.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Split pieces exceed n only once "sid===" has been printed at least n times.
                return h.output().split("sid===", -1).length > n;
            }
        }, 10000));
        SessionManager s = SessionManager.getInstance();
        // The expected call is built from the session's current uid and token, so it also checks
        // that Lua gets the newest session.
        assertTrue(h.waitForPrinted("Lua <- doSdkLoginCallback(\"" + s.getUserId() + "_" + s.getToken() + "\")", 5000));
    }

    @Test
    public void storedAccountLogsInFromThePopupWhoseChangeUserOpensTheSelector() throws Exception {
        store(true, false);
        SDKHelper.login(1);
        // With ann stored and known to the server, login goes straight to the auto-login popup.
        assertTrue(h.waitForPrinted("Screen: auto-login popup \"ann@x.com\"", 20000));
        View popup = AutoLoginDialog.getInstance().getContentView();
        assertLuaGotSession(1);
        // Auto-login sends the stored password as it was saved, already encrypted.
        assertEquals(CryptoUtils.encrypt("annpw1"), h.server.lastRequest("login/normalLogin").get("pw"));

        click(popup, "ch_dialog_change_user");
        click(shown(LoginSelectorDialog.class), "ch_dialog_selector_login_guest");
        assertLuaGotSession(2);
        // The guest login is saved with loginType 2.
        assertEquals(2, UserStore.loadUser(h.app, SessionManager.getInstance().getUserName()).loginType);
    }

    @Test
    public void accountDialogOffersSavedAccountsChecksFieldsAndLogsIn() throws Exception {
        store(true, true);
        SDKHelper.login(1);
        LoginSelectorDialog selector = shown(LoginSelectorDialog.class);
        // Bob is tried first and rejected, which is why the selector shows this toast.
        assertEquals("account does not exist", toast());
        click(selector, "ch_dialog_selector_login_login");
        LoginDialog dialog = shown(LoginDialog.class);
        assertFalse(selector.isShowing());
        CHEditText user = view(dialog, "ch_dialog_login_edit_user");
        CHEditText password = view(dialog, "ch_dialog_login_edit_pwd");
        // The dialog is prefilled with the last saved account and shows a placeholder instead of
        // the stored password.
        assertEquals("bob@x.com", user.getContentText());
        assertEquals("###pwd###", password.getContentText());

        // Drop-down: pick ann, then delete bob
        click(dialog, "ch_dialog_login_operate");
        ListView list = view(dialog.accountPopup.getContentView(), "ch_pop_list");
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 of the two-entry list is ann.
        list.performItemClick(null, 1, 1);
        assertEquals("ann@x.com", user.getContentText());
        click(dialog, "ch_dialog_login_operate");
        list = view(dialog.accountPopup.getContentView(), "ch_pop_list");
        // The delete button on row 0 removes bob from the store and from the list, while ann stays
        // in the field.
        click(list.getAdapter().getView(0, null, list), "ch_item_user_delete");
        assertNull(UserStore.loadUser(h.app, "bob@x.com"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("ann@x.com", user.getContentText());

        password.setContentText("");
        click(dialog, "ch_dialog_login_entergame");
        assertEquals("Please enter your password", toast());
        user.setContentText("");
        click(dialog, "ch_dialog_login_entergame");
        assertEquals("Please enter your account", toast());
        // Neither empty-field case sent a request, so the last normal login is still bob's
        // auto-login.
        assertEquals("bob@x.com", h.server.lastRequest("login/normalLogin").get("un"));

        user.setContentText("ANN@x.com");
        password.setContentText("annpw1");
        click(dialog, "ch_dialog_login_entergame");
        assertLuaGotSession(1);
        assertEquals("ann@x.com", h.server.lastRequest("login/normalLogin").get("un"));
    }

    // Fills the sign-up form, submits it, and answers the toast shown
    private String signUp(RegisterDialog dialog, String email, String password) {
        ((CHEditText) view(dialog, "ch_dialog_login_edit_user")).setContentText(email);
        ((CHEditText) view(dialog, "ch_dialog_login_edit_pwd")).setContentText(password);
        // This id opens the sign-up dialog from the login dialog and submits the form inside the
        // sign-up dialog.
        click(dialog, "ch_dialog_login_phone");
        return toast();
    }

    @Test
    public void signUpChecksItsFieldsThenRegistersAndLogsIn() throws Exception {
        click(selector(), "ch_dialog_selector_login_login");
        LoginDialog login = shown(LoginDialog.class);
        click(login, "ch_dialog_login_phone");
        // Back from sign-up returns to the same login dialog instance, not a new one.
        shown(RegisterDialog.class).onBackPressed();
        assertTrue(shown(LoginDialog.class) == login);
        click(login, "ch_dialog_login_phone");
        RegisterDialog dialog = shown(RegisterDialog.class);
        assertFalse(login.isShowing());
        // The terms checkbox is checked before any field, so valid input still fails here.
        assertEquals("Please agree to the Terms of Service", signUp(dialog, "cat@x.com", "catpw1"));
        click(dialog, "ch_dialog_login_cbx");
        assertEquals("Please enter a valid email address", signUp(dialog, "cat@x", "catpw1"));
        // "cat1" has 4 characters, one below the 5 to 20 range.
        assertEquals("Password must be 5 to 20 characters", signUp(dialog, "cat@x.com", "cat1"));
        assertEquals("Password may contain only letters and digits", signUp(dialog, "cat@x.com", "cat pw1"));
        // None of the rejected attempts reached the server.
        assertNull(h.server.lastRequest("register/normalReg"));
        click(dialog, "ch_dialog_login_cbx_item");
        // Tapping the terms text opens the web page activity.
        assertEquals(WebActivity.class.getName(), shadowOf(h.app).getNextStartedActivity().getComponent().getClassName());

        signUp(dialog, "cat@x.com", "catpw1");
        assertLuaGotSession(1);
        assertFalse(dialog.isShowing() || login.isShowing());
        AccountInfo stored = UserStore.loadUser(h.app, "cat@x.com");
        // An email registration is stored as loginType 0, with its password encrypted.
        assertEquals(0, stored.loginType);
        assertEquals(CryptoUtils.encrypt("catpw1"), stored.password);
        assertTrue(h.printed("AppsFlyer event Registration"));
    }

    @Test
    public void facebookLoginArrivesThroughTheActivityResult() throws Exception {
        LoginSelectorDialog selector = selector();
        click(selector, "ch_dialog_selector_login_face_book");
        // The Facebook login reports back through the activity result of the main activity.
        shadowOf(main).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        // A cancelled result leaves the selector open and shows a toast.
        assertEquals("Canceled", toast());
        assertTrue(selector.isShowing());

        click(selector, "ch_dialog_selector_login_face_book");
        Intent result = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "777").putExtra(LoginManager.EXTRA_NAME, "Dan");
        shadowOf(main).callOnActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, result.putExtra(LoginManager.EXTRA_TOKEN, "fbtoken"));
        assertLuaGotSession(1);
        // The Facebook token goes to the third-party login as "tat", and the account is stored
        // under "fb_" plus the user id, with loginType 1 and the name as alias.
        assertEquals("fbtoken", h.server.lastRequest("login/thirdLogin").get("tat"));
        AccountInfo stored = UserStore.loadUser(h.app, "fb_777");
        assertEquals(1, stored.loginType);
        assertEquals("Dan", stored.alias);
    }

    @Test
    public void cancellingTheAccountDialogGoesBackAndCancellingTheSelectorQuits() throws Exception {
        LoginSelectorDialog selector = selector();
        click(selector, "ch_dialog_selector_login_login");
        shown(LoginDialog.class).onBackPressed();
        // Back on the account dialog returns to the same selector instance.
        assertTrue(shown(LoginSelectorDialog.class) == selector);
        // Back on the selector asks to quit; confirming terminates the game and clears the
        // session's context.
        selector.onBackPressed();
        click(shown(LogoutDialog.class), "ch_dialog_logout_ok");
        assertTrue(h.printed("Cocos2dx: terminate process"));
        assertFalse(selector.isShowing());
        assertNull(SessionManager.getInstance().getAppContext());
    }

    @Test
    public void loginErrorDialogQuitsOrRetriesTheSameAccount() throws Exception {
        // Kept so the real server address can be restored after the failure.
        String url = System.getProperty("ch.passport.url");
        SDKHelper.login(1);
        assertTrue(h.waitForPrinted("SdkServer sdk/init", 10000));
        // Nothing listens on port 1, so the next request fails with a network error.
        System.setProperty("ch.passport.url", "http://127.0.0.1:1/");
        LoginErrorDialog error = shown(LoginErrorDialog.class);
        assertEquals("Network Error(1015)", toast());
        // This button leads to the quit dialog, and confirming it terminates the game.
        click(error, "ch_dialog_retry");
        click(shown(LogoutDialog.class), "ch_dialog_logout_ok");
        assertTrue(h.printed("Cocos2dx: terminate process"));
        assertFalse(error.isShowing());

        WeldeNo.login(main, null, true);
        error = shown(LoginErrorDialog.class);
        // Restored before the reset button, so the new attempt can reach the server; the wait ends
        // once saved accounts exist.
        System.setProperty("ch.passport.url", url);
        click(error, "ch_dialog_error_reset_btn");
        assertTrue(h.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserStore.loadAllUsers(h.app) != null;
            }
        }, 10000));
    }
}
