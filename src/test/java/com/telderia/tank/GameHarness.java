/*
 * Sets up the game's device world for one test: everything printed to System.out is copied into a
 * buffer, a local SdkServer is started and its URL is put into the two system properties, and a
 * store is installed into the application. launch drives the splash activity into Main. waitFor
 * steps the main looper while polling a condition and prints each new dialog, toast or auto-login
 * popup it sees. Build one harness per test and call stop afterwards to restore System.out and
 * stop the server.
 */
package com.telderia.tank;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PlayStoreStandIn;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.billing.PlayStoreInstaller;
import com.weldeno.moduel.login.AutoLoginDialog;
import com.weldeno.moduel.login.FacebookLogic;
import com.weldeno.moduel.pay.PlayBilling;
import com.weldeno.moduel.pay.PriceManager;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.util.ResourceUtils;

import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;

/**
 * Plays the device and the game's Lua for the launcher and the tests: the SDK server stand-in on
 * 127.0.0.1, the Play Store stand-in, the game's start, and a record of what was printed (what Lua
 * received, the stand-ins' lines, what the screen showed).
 */
public class GameHarness {
    public final SdkServer server = new SdkServer();
    public final PlayStoreStandIn store;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * A StringBuffer is used because lines may be written from background threads while waitFor
     * reads the buffer on the test thread.
     */
    private final StringBuffer printed = new StringBuffer();
    /**
     * Kept so that stop can put it back; the tee below also writes every byte through to it.
     */
    private final PrintStream originalOut = System.out;
    /**
     * Identity of the last dialog, toast and popup already reported, so that watchScreen prints
     * each one only once.
     */
    private Object lastDialog, lastToast, lastPopup;

    public GameHarness() {
        // Tee: each write goes first to the real console (autoflush on), then into the buffer that
        // printed and output search.
        System.setOut(new PrintStream(originalOut, true) {
            @Override
            public void write(byte[] buf, int off, int len) {
                super.write(buf, off, len);
                printed.append(new String(buf, off, len));
            }
        });
        server.start(0);
        // Set only after start, since baseUrl is known only then, and before any SDK call reads
        // the two properties.
        System.setProperty("ch.passport.url", server.baseUrl());
        System.setProperty("ch.pay.url", server.baseUrl());
        store = PlayStoreInstaller.install(app);
        resetSdk();
    }

    // The SDK and the bridge keep static state; each test starts from none
    static void resetSdk() {
        if (AutoLoginDialog.getInstance() != null) {
            AutoLoginDialog.getInstance().dismiss();
        }
        LoadingDialog.hideLoading();
        FacebookLogic.destroy();
        PlayBilling.destroy();
        PriceManager.reset();
        SessionManager.release();
        SDKHelper.isSDKInited = false;
        SDKHelper.canLogin = false;
        SDKHelper.isLogined = false;
    }

    /**
     * Without this, later tests would keep writing into this harness's buffer and the server would
     * keep running. The properties and the installed store are left as they are.
     */
    public void stop() {
        server.stop();
        System.setOut(originalOut);
    }

    /**
     * The launcher activity for 2.5 s, then the Main it starts.
     */
    public Main launch() {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        System.out.println("Screen: splash");
        // The looper clock is advanced past the splash's delay; StartTest shows that Main is
        // started after 2400 ms and by 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(app).getNextStartedActivity();
        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        return main;
    }

    /**
     * Searches everything printed since construction, including the harness's own "Screen:" lines,
     * so a match can come from earlier in the test.
     */
    public boolean printed(String text) {
        return printed.indexOf(text) >= 0;
    }

    public String output() {
        return printed.toString();
    }

    /**
     * Idles the main looper (its clock 50 ms a step) while background work runs, until the
     * condition holds or the time is up; prints each new screen on the way.
     */
    public boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The deadline runs on the wall clock, not the looper clock. Each pass adds 50 ms of
        // looper time plus a 20 ms sleep, so 30000 ms allows at most about 1500 passes, roughly 75
        // s of looper time. The condition is checked at least once, even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            watchScreen();
            if (condition.call()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Gives background threads real time to post their work before the next idle.
            Thread.sleep(20);
        }
    }

    public boolean waitForPrinted(final String text, long timeoutMs) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return printed(text);
            }
        }, timeoutMs);
    }

    /**
     * The newest shown dialog of the type, waited for as waitFor does; fails when none shows.
     */
    public <T extends Dialog> T awaitDialog(final Class<T> type) throws Exception {
        // A one-element array, because the anonymous Callable can only capture effectively final
        // locals.
        final Object[] found = new Object[1];
        assertTrue(type.getSimpleName(), waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Dialog> shown = ShadowDialog.getShownDialogs();
                // Walks from the newest shown dialog backwards and stops at the first instance of
                // the type that is still showing.
                for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                    if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                        found[0] = shown.get(i);
                    }
                }
                return found[0] != null;
            }
        }, 30000));
        return type.cast(found[0]);
    }

    private void watchScreen() {
        // Only the latest dialog is looked at on each pass, so a dialog that is shown and replaced
        // within one step is never printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            TextView title = (TextView) dialog.findViewById(ResourceUtils.getViewId(app, "ch_dialog_title"));
            System.out.println("Screen: dialog " + dialog.getClass().getSimpleName()
                    + (title != null ? " \"" + title.getText() + "\"" : ""));
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            View view = toast.getView();
            // Takes the text from the toast's own view when it has one, otherwise from
            // ShadowToast's record of the latest toast.
            TextView text = view == null ? null : (TextView) view.findViewById(ResourceUtils.getViewId(app, "ch_toast_tv"));
            System.out.println("Screen: toast \"" + (text != null ? text.getText() : ShadowToast.getTextOfLatestToast()) + "\"");
        }
        AutoLoginDialog popup = AutoLoginDialog.getInstance();
        if (popup != null && popup != lastPopup && popup.isShowing()) {
            lastPopup = popup;
            TextView name = (TextView) popup.getContentView().findViewById(ResourceUtils.getViewId(app, "ch_dialog_username"));
            System.out.println("Screen: auto-login popup \"" + name.getText() + "\"");
        }
    }
}
