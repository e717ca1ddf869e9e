/*
 * Follows one guest through the account screen under Robolectric. A launch with no saved account
 * logs in as a guest, and role info from the game triggers the enter-game request. After that,
 * switching accounts shows LoginSuccessDialog with the session's values. The test opens and closes
 * the bind dialog from it, then uses switch, which logs out to the selector and logs in again as a
 * guest.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.telderia.tank.GameHarness;
import com.telderia.tank.SDKHelper;
import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.moduel.bind.BindAccountDialog;
import com.weldeno.util.ResourceUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSuccessDialogTest {
    private GameHarness harness;

    @Before
    public void setUp() {
        harness = new GameHarness();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void accountScreenShowsTheSessionAndSwitchLogsInAgainThroughTheSelector() throws Exception {
        harness.launch();
        SDKHelper.login(1);
        // A first launch has no saved account, so this login is a guest login.
        assertTrue(harness.waitForPrinted("Lua <- doSdkLoginCallback(", 30000));
        String userId = SessionManager.getInstance().getUserId();
        // The role and zone passed here are what the account screen shows later.
        SDKHelper.setUserInfo("{\"roleId\":7,\"roleName\":\"Ace\",\"roleLevel\":3,\"zoneId\":2,\"zoneName\":\"Steel\",\"vip\":0,\"coin\":0}");
        assertTrue(harness.waitForPrinted("SdkServer game/enterGame", 30000));

        SDKHelper.switchAccount();
        LoginSuccessDialog account = harness.awaitDialog(LoginSuccessDialog.class);
        // A guest's id is shown with a "(Guest)" suffix.
        assertEquals(userId + "(Guest)", text(account, "ch_dialog_success_selecter_id"));
        assertEquals("Steel", text(account, "ch_dialog_success_selecter_server_name"));
        assertEquals("Ace", text(account, "ch_dialog_success_selecter_role_name"));
        assertEquals("Service MailBox: service@sdk-standin.example", text(account, "ch_dialog_login_success_kf_email"));

        account.findViewById(ResourceUtils.getViewId(harness.app, "ch_dialog_login_success_bind")).performClick();
        BindAccountDialog bind = harness.awaitDialog(BindAccountDialog.class);
        // The bind dialog hides the account screen, and closing it shows the account screen again.
        assertFalse(account.isShowing());
        bind.findViewById(ResourceUtils.getViewId(harness.app, "ch_dialog_close")).performClick();
        assertTrue(account.isShowing());

        account.findViewById(ResourceUtils.getViewId(harness.app, "ch_dialog_login_success_switch")).performClick();
        LoginSelectorDialog selector = harness.awaitDialog(LoginSelectorDialog.class);
        // Switching tells Lua about the logout with reason "3" and clears the uid and role, but
        // keeps the one saved account.
        assertTrue(harness.waitForPrinted("Lua <- returnLogout(\"3\")", 30000));
        assertNull(SessionManager.getInstance().getUserId());
        assertNull(SessionManager.getInstance().getRoleInfo());
        assertEquals(1, SessionManager.getInstance().getAccountList().size());

        selector.findViewById(ResourceUtils.getViewId(harness.app, "ch_dialog_selector_login_guest")).performClick();
        // Same uid prefix: a guest login again on this device gets the old user id back with a new
        // token.
        final String luaLogin = "Lua <- doSdkLoginCallback(\"" + userId + "_";
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new session's token, as Lua gets it
                return harness.printed(luaLogin + SessionManager.getInstance().getToken() + "\")");
            }
        }, 30000));
        // The guest login sends the session's device number as "dn".
        assertEquals(harness.server.lastRequest("login/guestLogin").get("dn"), SessionManager.getInstance().getDeviceNo());
        assertEquals(2, UserStore.loadAllUsers(harness.app).get(0).loginType);
    }

    String text(Dialog dialog, String name) {
        // Reads a dialog text view by resource name.
        return ((TextView) dialog.findViewById(ResourceUtils.getViewId(harness.app, name))).getText().toString();
    }
}
