/*
 * Drives the game through the SDK's startup under Robolectric and checks what init sends, shows
 * and stores. The first test launches the game, asks for login, and follows the guest path from
 * init through device activation to the login callback printed for the game script. It then runs
 * init a second time to check that the cached device number and stored account are reused. The
 * second test makes the server announce an update and checks that its dialog holds back the guest
 * login until OK opens the page. Each test gets a fresh harness in setUp, which tearDown stops.
 */
package com.weldeno.moduel.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telderia.tank.GameHarness;
import com.telderia.tank.Main;
import com.telderia.tank.SDKHelper;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.moduel.login.AccountInfo;
import com.weldeno.moduel.web.WebActivity;
import com.weldeno.util.ResourceUtils;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InitTaskTest {
    private GameHarness h;

    @Before
    public void setUp() {
        h = new GameHarness();
    }

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Counts occurrences of text in the harness output by splitting on it. The -1 limit keeps
     * trailing empty pieces, so a match at the very end still counts: "x,y," split on "," gives 3
     * pieces, so 2 matches. The argument is a regex, so callers pass text without special
     * characters.
     */
    private int count(String text) {
        return h.output().split(text, -1).length - 1;
    }

    @Test
    public void firstStartInitsReportsDeviceOnceAndLogsInAsGuest() throws Exception {
        Main main = h.launch();
        long start = System.currentTimeMillis();
        SDKHelper.login(1);
        // Runs the main looper so that the dialog posted by login is actually shown before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(h.waitForPrinted("sid===", 20000));
        // The login result must not arrive before about 1.9 seconds have passed since login was
        // called.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        assertTrue(h.printed("Screen: auto-login popup \"Guest\""));

        SessionManager s = SessionManager.getInstance();
        assertEquals("ckey7f3a9", s.getAppKey());
        Map<String, String> init = h.server.lastRequest("sdk/init");
        assertEquals("1001", init.get("g"));
        assertEquals("1", init.get("cu"));
        assertEquals("1.0", init.get("gv"));
        String device = h.server.lastRequest("stat/deviceActive").get("dn");
        assertEquals(device, h.server.lastRequest("login/guestLogin").get("dn"));
        // The game receives the user id and the token joined by an underscore.
        assertTrue(h.waitForPrinted("Lua <- doSdkLoginCallback(\"" + s.getUserId() + "_" + s.getToken() + "\")", 5000));
        AccountInfo stored = UserStore.loadAllUsers(h.app).get(0);
        assertEquals(s.getUserName(), stored.account);
        assertEquals(2, stored.loginType);

        // The next start reads the cached device number and the stored account
        final boolean[] finished = new boolean[1];
        // finished becomes true only when initFinished reports no update, so an announced update
        // would make the wait time out.
        WeldeNo.init(main, 1, true, new InitCallBack() {
            @Override
            public void initFinished(boolean hasUpdate) {
                finished[0] = !hasUpdate;
            }

            @Override
            public void updateDialogClosed() {
            }
        });
        assertTrue(h.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return finished[0];
            }
        }, 20000));
        // Two inits over both starts but one device activation, so the second start must not
        // report the device again.
        assertEquals(2, count("SdkServer sdk/init"));
        assertEquals(1, count("SdkServer stat/deviceActive"));
        assertEquals(device, SessionManager.getInstance().getDeviceNo());
        assertTrue(SessionManager.getInstance().hasAccounts());
    }

    @Test
    public void announcedUpdateShowsDialogWhoseOkOpensThePageThenLogsIn() throws Exception {
        // The server announces an update with a page, a message and version number 2.
        h.server.setUpdate("http://127.0.0.1/update.html", "Version 2 is out", 2);
        h.launch();
        SDKHelper.login(1);
        assertTrue(h.waitForPrinted("Screen: dialog UpdateDialog \"New Version\"", 20000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = (TextView) dialog.findViewById(ResourceUtils.getViewId(h.app, "ch_dialog_alert_tv_content"));
        assertEquals("Version 2 is out", text.getText().toString());
        // No guest login may be sent while the update dialog is still unanswered.
        assertNull(h.server.lastRequest("login/guestLogin"));

        // OK must start WebActivity with the announced page in its "url" extra, and login then
        // goes on.
        dialog.findViewById(ResourceUtils.getViewId(h.app, "ch_dialog_alert_ok")).performClick();
        Intent web = shadowOf(h.app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/update.html", web.getStringExtra("url"));
        assertTrue(h.waitForPrinted("sid===", 20000));
    }
}
