/*
 * Checks the heartbeat schedule under Robolectric. After a game login reaches Lua, the test starts
 * HeartBeatManager and fires each scheduled alarm by hand. After every fire it waits for the beat
 * request in the printed output, the recorded server request and the next alarm. The first four
 * beats come one minute apart and later beats five minutes apart, and from the fifth beat on, each
 * beat also brings a token refresh.
 */
package com.weldeno.moduel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.telderia.tank.GameHarness;
import com.telderia.tank.SDKHelper;
import com.weldeno.core.SessionManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class HeartBeatTest {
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
     * Counts occurrences by splitting with limit -1 so trailing empty pieces are kept; output "a X
     * b X" split on "X" gives 3 pieces, so 2.
     */
    private int count(String text) {
        return harness.output().split(text, -1).length - 1;
    }

    @Test
    public void beatsEveryMinuteThenRefreshesTokenEveryFiveMinutesFromTheFifth() throws Exception {
        harness.launch();
        SDKHelper.login(1);
        // The session must exist before the heartbeat starts, so the test waits for both the login
        // and its Lua callback.
        assertTrue(harness.waitForPrinted("sid===", 30000));
        harness.waitForPrinted("Lua <- doSdkLoginCallback", 5000);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE));
        HeartBeatManager.start(harness.app);
        // Expected delay before the alarm set after each of the six beats.
        int[] minutes = {1, 1, 1, 1, 5, 5};
        for (int i = 0; i < minutes.length; i++) {
            // Sending the pending intent stands for the alarm going off.
            alarms.getNextScheduledAlarm().operation.send();
            final int beats = i + 1;
            assertTrue(harness.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Refreshes trail beats by four, so beat 5 needs 1 refresh and beat 6 needs 2;
                    // before beat 5 the beat carries the current token, later it carries the token
                    // that a refresh replaced.
                    return count("SdkServer stat/gameHeart") == beats && alarms.peekNextScheduledAlarm() != null
                            && count("SdkServer sdk/refreshToken") == Math.max(0, beats - 4)
                            // from the fifth on, the beat's answer brings the client a new token
                            && (beats < 5) == harness.server.lastRequest("stat/gameHeart").get("t")
                                    .equals(SessionManager.getInstance().getToken());
                }
            }, 20000));
            // The next alarm must be due in the last 10 seconds before now plus the interval; for
            // a five-minute step, 290000 < wait <= 300000 ms.
            long wait = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
            assertTrue(wait > minutes[i] * 60000L - 10000 && wait <= minutes[i] * 60000L);
        }
        // Short pause so any late request can print; its result is not asserted.
        harness.waitForPrinted("no more", 500);
        assertEquals(2, count("SdkServer sdk/refreshToken"));
        assertFalse(harness.printed("token invalid"));
        // Only one alarm stays scheduled, so each beat's alarm replaces the one before it.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
