package com.telderia.tank;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game on this machine as a device would (README: the start command): MyApplication,
 * the splash, Main, then SDKHelper.login(1) as the Lua scripts call it, until Lua receives
 * doSdkLoginCallback. Not a test: run by name.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

    @Test
    public void start() throws Exception {
        GameHarness harness = new GameHarness();
        try {
            harness.server.setProducts("gem_60", "gem_300");
            harness.store.addProduct("gem_60", "60 Gems", "$0.99", "USD", 990000L);
            harness.store.addProduct("gem_300", "300 Gems", "$4.99", "USD", 4990000L);
            harness.launch();
            System.out.println("Lua -> SDKHelper.login(1)");
            SDKHelper.login(1);
            boolean loggedIn = harness.waitForPrinted("Lua <- doSdkLoginCallback(", 60000);
            System.out.println(loggedIn ? "Game started: Lua has the SDK login." : "Lua received no login.");
            assertTrue(loggedIn);
        } finally {
            harness.stop();
        }
    }
}
