/*
 * Drives the role calls that Lua makes on SDKHelper (enter game, level up, server registration,
 * tutorial, role creation) and the registration tracking. Each test gets a fresh harness, and most
 * start with a guest login through login. Results are checked in three places: the requests the
 * local server recorded, the SessionManager state, and the printed lines. The dialog helpers find
 * the newest shown dialog and click its views by resource name.
 */
package com.telderia.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.facebook.login.LoginManager;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.game.RoleInfo;
import com.weldeno.moduel.login.LoginDialog;
import com.weldeno.moduel.login.LoginSelectorDialog;
import com.weldeno.moduel.login.LoginSuccessDialog;
import com.weldeno.moduel.login.RegisterDialog;
import com.weldeno.ui.widget.CHEditText;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.util.ResourceUtils;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game's role jobs as Lua calls them through SDKHelper, after a guest login.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * A role JSON shared by the tests; variants are made with replace, dropping coin or changing
     * the name.
     */
    static final String ROLE = "{\"roleId\":321,\"roleName\":\"Ace\",\"roleLevel\":1,\"zoneId\":7,"
            + "\"zoneName\":\"Zone 7\",\"vip\":0,\"coin\":50}";
    private GameHarness harness;

    @Before
    public void setUp() {
        harness = new GameHarness();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    /**
     * Also used from other tests. After the line "sid===abc12" is printed, the split gives "abc12"
     * (the text up to the first whitespace). The helper then waits until Lua receives
     * doSdkLoginCallback with that value as the start of its first argument.
     */
    static void login(GameHarness harness) throws Exception {
        harness.launch();
        SDKHelper.login(1);
        assertTrue(harness.waitForPrinted("sid===", 30000));
        String sid = harness.output().split("sid===")[1].split("\\s")[0];
        assertTrue(harness.waitForPrinted("Lua <- doSdkLoginCallback(\"" + sid, 30000));
    }

    /**
     * split with limit -1 keeps trailing empty parts, so n matches give n + 1 parts: "a X b X"
     * split on "X" gives three parts, so 2. The text is read as a regex.
     */
    private int count(String text) {
        return harness.output().split(text, -1).length - 1;
    }

    /**
     * If the wait times out, the latest dialog of any type (or null) is still returned, so the
     * failure shows at the caller's cast or click.
     */
    private Dialog waitForDialog(final Class<?> type) throws Exception {
        harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return type.isInstance(dialog) && dialog.isShowing();
            }
        }, 20000);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * switchAccount shows the login-success dialog; its switch view leads on to the login
     * selector.
     */
    private Dialog switchToSelector() throws Exception {
        SDKHelper.switchAccount();
        click(waitForDialog(LoginSuccessDialog.class), "ch_dialog_login_success_switch");
        return waitForDialog(LoginSelectorDialog.class);
    }

    private void click(Dialog dialog, String name) {
        dialog.findViewById(ResourceUtils.getViewId(harness.app, name)).performClick();
    }

    @Test
    public void enterGameSendsRoleKeepsServerAnswerAndStartsHeartbeat() throws Exception {
        harness.server.setProducts("gem_60");
        harness.store.addProduct("gem_60", "60 Gems", "$0.99", "USD", 990000L);
        // Products are set in the server and in the store first, so that the product list fetch
        // after entering the game prints productList===.
        login(harness);
        // Two setUserInfo calls, first without coin, yet the count below expects only one
        // enterGame request.
        SDKHelper.setUserInfo(ROLE.replace(",\"coin\":50", ""));
        SDKHelper.setUserInfo(ROLE);
        assertTrue(harness.waitForPrinted("AppsFlyer event CCR", 20000));
        assertEquals(1, count("SdkServer game/enterGame"));
        Map<String, String> sent = harness.server.lastRequest("game/enterGame");
        // The values from ROLE expected under the request keys: roleId 321, roleName Ace, zoneId
        // 7.
        assertEquals("321", sent.get("rl"));
        assertEquals("Ace", sent.get("rn"));
        assertEquals("7", sent.get("si"));
        RoleInfo role = SessionManager.getInstance().getRoleInfo();
        assertEquals("s1", role.sessionId);
        assertTrue(harness.printed("roleId=321, roleName=Ace, userId=10001"));
        assertTrue(harness.waitForPrinted("productList===", 20000));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE));
        // Fires the pending alarm directly, so the heartbeat request is made without waiting for
        // its schedule.
        alarms.getNextScheduledAlarm().operation.send();
        assertTrue(harness.waitForPrinted("SdkServer stat/gameHeart", 20000));
    }

    @Test
    public void failedEnterGameOffersRetryThenLogoutAndExit() throws Exception {
        login(harness);
        // The port is kept so the server can come back on the same address that the SDK's URL
        // property still holds.
        int port = new URI(harness.server.baseUrl()).getPort();
        harness.server.stop();
        SDKHelper.setUserInfo(ROLE);
        CHAlertDialog retry = (CHAlertDialog) waitForDialog(CHAlertDialog.class);
        harness.server.start(port);
        click(retry, "ch_dialog_alert_ok");
        assertTrue(harness.waitForPrinted("SdkServer game/enterGame", 20000));
        assertFalse(retry.isShowing());

        harness.server.stop();
        SDKHelper.setUserInfo(ROLE);
        CHAlertDialog again = (CHAlertDialog) waitForDialog(CHAlertDialog.class);
        // The second failure shows a new dialog instance, not the first one shown again.
        assertTrue(again != retry);
        click(again, "ch_dialog_alert_cancel");
        // Cancelling the retry leaves the logout dialog as the latest, and its ok ends the
        // process.
        Dialog logout = ShadowDialog.getLatestDialog();
        click(logout, "ch_dialog_logout_ok");
        assertTrue(harness.waitForPrinted("Cocos2dx: terminate process", 20000));
        assertFalse(again.isShowing());
    }

    @Test
    public void levelUpAndServerRegistrationReachServer() throws Exception {
        login(harness);
        SDKHelper.setUserInfo(ROLE);
        assertTrue(harness.waitForPrinted("SdkServer game/enterGame", 20000));
        SDKHelper.userLevelUp(ROLE);
        SDKHelper.rigsterServer(ROLE);
        assertTrue(harness.waitForPrinted("SdkServer game/userGame", 20000));
        assertTrue(harness.waitForPrinted("SdkServer game/roleLevel", 20000));
        Map<String, String> level = harness.server.lastRequest("game/roleLevel");
        assertEquals("321", level.get("rl"));
        assertEquals("7", level.get("si"));
        assertTrue(harness.printed("AppsFlyer event LV1 {af_description=level_update, af_level=1"));
        Map<String, String> server = harness.server.lastRequest("game/userGame");
        // The zoneId 7 and zoneName "Zone 7" from ROLE are expected under these keys.
        assertEquals("7", server.get("ps"));
        assertEquals("Zone 7", server.get("pn"));
    }

    @Test
    public void tutorialCompleteTracksItsEventAndCreateRoleKeepsTheRole() throws Exception {
        // No login; the tutorial event carries ROLE's level 1 and name Ace, and creatRole keeps
        // the last role given to it in SDKHelper.userObj.
        harness.launch();
        SDKHelper.tutorialComplete(ROLE);
        SDKHelper.creatRole(ROLE.replace("Ace", "Bee"));
        assertTrue(harness.waitForPrinted("AppsFlyer event Tutorial_Complete {af_description=Tutorial_Complete, af_level=1, levelName=Ace}", 5000));
        assertEquals("Bee", SDKHelper.userObj.getString("roleName"));
    }

    @Test
    public void applicationStartStartsTrackingAndOpensSession() {
        ((MyApplication) harness.app).onCreate();
        assertTrue(harness.printed("AppsFlyer start tracking " + harness.app.getPackageName() + " key afkey5d2c8"));
        assertTrue(harness.printed("AppsFlyer event session {af_description=open}"));
    }

    @Test
    public void signUpAndFirstFacebookLoginTrackTheirRegistration() throws Exception {
        login(harness);
        Main main = Main.s_instance;
        click(switchToSelector(), "ch_dialog_selector_login_face_book");
        // The login result is handed to Main the way an activity result would arrive, with a user
        // id and token in the extras.
        main.onActivityResult(LoginManager.REQUEST_CODE, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb77").putExtra(LoginManager.EXTRA_TOKEN, "fbtoken"));
        assertTrue(harness.waitForPrinted("Registration {af_description=register, af_registration_method=Facebook}", 20000));

        click(switchToSelector(), "ch_dialog_selector_login_login");
        click(waitForDialog(LoginDialog.class), "ch_dialog_login_phone");
        Dialog signUp = waitForDialog(RegisterDialog.class);
        ((CHEditText) signUp.findViewById(ResourceUtils.getViewId(harness.app, "ch_dialog_login_edit_user"))).setContentText("ace@mail.example");
        ((CHEditText) signUp.findViewById(ResourceUtils.getViewId(harness.app, "ch_dialog_login_edit_pwd"))).setContentText("secret5");
        ((CheckBox) signUp.findViewById(ResourceUtils.getViewId(harness.app, "ch_dialog_login_cbx"))).setChecked(true);
        click(signUp, "ch_dialog_login_phone");
        assertTrue(harness.waitForPrinted("Registration {af_description=register, af_registration_method=Normal}", 20000));
        // The account created by the sign-up logs in, and Lua gets a callback whose argument
        // starts with 10003_.
        assertTrue(harness.waitForPrinted("doSdkLoginCallback(\"10003_", 20000));
    }
}
