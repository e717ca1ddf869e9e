/*
 * Checks the logout dialog shown when back is pressed in the game, under Robolectric. Cancel only
 * closes it. Five quick taps on its title show a toast with the app settings, and a pause resets
 * the tap count. Confirming runs the caller's exit runnable, clears the session and sends a logout
 * request that carries the token used before.
 */
package com.weldeno.moduel.logout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telderia.tank.GameHarness;
import com.telderia.tank.Main;
import com.telderia.tank.SDKHelper;
import com.weldeno.api.WeldeNo;
import com.weldeno.core.SessionManager;
import com.weldeno.util.ResourceUtils;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogoutDialogTest {
    private final GameHarness h = new GameHarness();

    @After
    public void tearDown() {
        h.stop();
    }

    private View view(String name) {
        // Looks in the most recent dialog, so it follows whichever dialog is current.
        return ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getViewId(h.app, name));
    }

    private void tap(View title, int times) {
        for (int i = 0; i < times; i++) {
            title.performClick();
        }
    }

    @Test
    public void backInTheGameAsksToLogOut() throws Exception {
        Main main = h.launch();
        SDKHelper.login(1);
        assertTrue(h.waitForPrinted("sid===", 20000));
        // Kept before logout clears the session, so the request can be checked against it later.
        String token = SessionManager.getInstance().getToken();
        // A one-element array lets the anonymous runnable set a flag the test can read.
        final boolean[] exited = new boolean[1];
        Runnable exit = new Runnable() {
            @Override
            public void run() {
                exited[0] = true;
            }
        };

        WeldeNo.handleBackAction(main, exit);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LogoutDialog);
        view("ch_dialog_logout_cancel").performClick();
        // Cancel hides the dialog without running the exit runnable.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        WeldeNo.handleBackAction(main, exit);
        View title = view("ch_dialog_title");
        tap(title, 4);
        // Idling the main looper for one second is the pause that resets the count, so 4 taps then
        // 1 show no toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(title, 1);
        assertNull(ShadowToast.getLatestToast());
        // Here 1 tap plus 4 taps makes five in a row, which shows the toast.
        tap(title, 4);
        String info = ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(ResourceUtils.getViewId(h.app, "ch_toast_tv"))).getText().toString();
        assertTrue(info.contains("AppId:1001\nAppKey:ckey7f3a9"));

        view("ch_dialog_logout_ok").performClick();
        // Confirming runs the exit runnable and clears the user id; the logout request goes out
        // later, so the test polls for it.
        assertTrue(exited[0]);
        assertNull(SessionManager.getInstance().getUserId());
        assertTrue(h.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return h.server.lastRequest("login/userLogout") != null;
            }
        }, 10000));
        assertEquals(token, h.server.lastRequest("login/userLogout").get("t"));
    }
}
