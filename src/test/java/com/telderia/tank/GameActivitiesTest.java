/*
 * Robolectric tests for the game's activities and Lua bridge, driven through GameHarness. The
 * tests launch Main and search its captured output for the latest "Lua <- function N" value and
 * for printed lines. setUp starts a loopback HTTP server that returns bytes for .png paths and
 * 100000 zero bytes for everything else. Paths starting with /cut send half the body and then hang
 * until the cut latch opens. tearDown opens that latch before stopping the server, so no handler
 * thread stays blocked.
 */
package com.telderia.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weldeno.util.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

/**
 * The game's own activities and Lua bridge; the notice image and the APK come from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivitiesTest {
    /**
     * Base64 text decoded once and served for any .png path, so the notice dialog receives image
     * bytes.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    private GameHarness harness;
    private HttpServer files;
    private String base;
    /**
     * Holds a /cut response open midway. Either the cut-off test or tearDown counts it down.
     */
    private final CountDownLatch cut = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        harness = new GameHarness();
        // Port 0 lets the system choose a free port, and base reads the chosen port back after
        // start.
        files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                // Other paths get 100000 zero bytes, which is the APK size the update tests
                // assert.
                byte[] body = path.endsWith(".png") ? PNG : new byte[100000];
                // The full length is declared even for /cut. The client therefore expects 100000
                // bytes but receives 50000, which is why progress stops at 50.
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                if (path.startsWith("/cut")) {
                    out.write(body, 0, body.length / 2);
                    out.flush();
                    try {
                        cut.await();
                    } catch (InterruptedException e) {
                    }
                    // Closing after a partial body ends the client's read early, which the
                    // download code must treat as a failure.
                    exchange.close();
                    return;
                }
                out.write(body);
                out.close();
            }
        });
        files.start();
        base = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        cut.countDown();
        files.stop(0);
        harness.stop();
    }

    private View view(Object holder, String name) {
        int id = ResourceUtils.getViewId(harness.app, name);
        // Resolves the id by resource name against the harness application, then searches either a
        // dialog or an activity.
        return holder instanceof Dialog ? ((Dialog) holder).findViewById(id) : ((android.app.Activity) holder).findViewById(id);
    }

    private String lua(int handler) {
        // Splits the output on the marker for this handler and keeps the text after the last
        // occurrence, up to the next quote. This returns the latest value sent to that handler, or
        // null if none was sent. With two callbacks for handler 8 carrying "50" and then "100", it
        // returns "100".
        String[] parts = harness.output().split("Lua <- function " + handler + ": \"");
        return parts.length < 2 ? null : parts[parts.length - 1].split("\"")[0];
    }

    private boolean waitForLua(final int handler, final String value) throws Exception {
        // Gives harness.waitFor a 20000 ms limit and a check that the latest value for the handler
        // equals the expected value.
        return harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(lua(handler));
            }
        }, 20000);
    }

    @Test
    public void mainKeepsTheScreenOnAndAppExitFinishesTheGame() {
        Main main = harness.launch();
        // Main's window must have the keep-screen-on bit set, and AppExit must finish Main.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        MyApplication.getInstance().AppExit();
        assertTrue(main.isFinishing());
    }

    @Test
    public void contentFollowsTheVisibleFrameWhenTheKeyboardOpensAndCloses() {
        Main main = harness.launch();
        View child = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // Shrinking and then growing the display, with a global layout fired each time, checks
        // that the content child's height follows the visible height in both directions.
        display.setHeight(300);
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(300, child.getLayoutParams().height);
        display.setHeight(700);
        child.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(700, child.getLayoutParams().height);
    }

    @Test
    public void backOnTheSplashAsksBeforeQuittingAndAQuitStartsNoGame() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Back on the splash must open ConfirmDialog. Cancel closes it, keeps the splash running,
        // and Main still starts within 2500 ms of looper time.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        view(confirm, "confirmdialog_cancel").performClick();
        assertFalse(confirm.isShowing());
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(Main.class.getName(), shadowOf(harness.app).getNextStartedActivity().getComponent().getClassName());

        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // OK must finish the splash, and no activity may start even after 3000 ms.
        view(ShadowDialog.getLatestDialog(), "confirmdialog_ok").performClick();
        assertTrue(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(harness.app).getNextStartedActivity());
    }

    @Test
    public void luaGetsPackageInfoTypeAndCallbackResults() throws Exception {
        harness.launch();
        Main.getPackageInfo(1);
        // The expected text is the package name followed by "|1".
        assertEquals(harness.app.getPackageName() + "|1", lua(1));
        SDKHelper.getType(2);
        assertEquals(TKGame.TDGA_CHANNEL_ID, lua(2));
        SDKHelper.callbackOnGL(3, "three");
        // The test waits only for handler 4 and then reads handler 3 straight away. It relies on
        // the two callbacks arriving in call order.
        SDKHelper.callbackOnGL_login(4, "four");
        assertTrue(waitForLua(4, "four"));
        assertEquals("three", lua(3));
        // Handlers 1 to 3 must be released after use, while the login callback's handler 4 must be
        // retained.
        assertTrue(harness.printed("Lua: release 1") && harness.printed("Lua: release 2") && harness.printed("Lua: release 3"));
        assertTrue(harness.printed("Lua: retain 4"));
    }

    @Test
    public void uuidIsTheSameForTheSameDeviceIds() {
        Main main = harness.launch();
        shadowOf((TelephonyManager) main.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        shadowOf((TelephonyManager) main.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).setSimSerialNumber("8901260");
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The same device id, SIM serial and ANDROID_ID must give the same 36-character value
        // twice. Changing only ANDROID_ID must change the value.
        Main.getUUID(5);
        Main.getUUID(6);
        assertEquals(lua(5), lua(6));
        assertEquals(36, lua(5).length());
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
        Main.getUUID(7);
        assertNotEquals(lua(5), lua(7));
    }

    @Test
    public void gotoUrlOpensItAndRestartGameRelaunches() {
        Main main = harness.launch();
        // gotoURL must start ACTION_VIEW with exactly the address it was given.
        Main.gotoURL("https://news.example/today");
        Intent view = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/today", view.getDataString());

        // restartGame must start SplashScreenActivity with CLEAR_TOP, finish Main, and print the
        // Cocos2dx terminate line.
        SDKHelper.restartGame(main);
        Intent again = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.isFinishing());
        assertTrue(harness.printed("Cocos2dx: terminate process"));
    }

    @Test
    public void noticeShowsTheImageFromItsUrlAndClosesOnATap() throws Exception {
        harness.launch();
        // The image loads asynchronously, so the test waits for a drawable before checking that a
        // tap closes the dialog.
        Main.showNotice(base + "notice.png");
        final Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof MyDialog && notice.isShowing());
        final ImageView image = (ImageView) view(notice, "mydialog_image");
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        }, 20000));
        image.performClick();
        assertFalse(notice.isShowing());
    }

    @Test
    public void updateApkHandsLuaProgressAndSizeThenTheInstaller() throws Exception {
        harness.launch();
        Main.updateApk(base + "game.apk");
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getProgress is asked again on every check because lua(8) only sees the latest
                // value sent. peekNextStartedActivity leaves the installer intent queued for the
                // getNextStartedActivity call below.
                Main.getProgress(8);
                return "100".equals(lua(8)) && shadowOf(harness.app).peekNextStartedActivity() != null;
            }
        }, 20000));
        Main.getApkSize(9);
        assertEquals("100000", lua(9));
        Intent install = shadowOf(harness.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer must hold the whole 100000-byte body.
        assertEquals(100000, new File(install.getData().getPath()).length());
    }

    @Test
    public void updateManagerReportsProgressWhileDownloadingAndKeepsItWhenCutOff() throws Exception {
        Main main = harness.launch();
        final UpdateManager manager = new UpdateManager(main);
        manager.downloadApk(base + "cut.apk");
        assertTrue(harness.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After the server's first 50000 of 100000 bytes, progress must read 50 while the
                // connection hangs.
                return manager.getProgress() == 50;
            }
        }, 20000));
        assertEquals(100000, manager.getApkSize());
        // Opening the latch closes the exchange mid-body. The manager must then print its failure
        // line, keep progress at 50, start no installer and leave Main running.
        cut.countDown();
        assertTrue(harness.waitForPrinted("APK!!!download failed", 20000));
        assertEquals(50, manager.getProgress());
        assertNull(shadowOf(harness.app).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
