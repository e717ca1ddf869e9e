/*
 * Checks which level key the tracker puts ahead of the fixed keys of a purchase event, reading the
 * event text that each tracked purchase prints to the harness output.
 */
package com.weldeno.moduel.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telderia.tank.GameHarness;
import com.weldeno.core.SessionManager;
import com.weldeno.moduel.game.RoleInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerTrackerTest {
    private GameHarness harness;

    @Before
    public void setUp() {
        harness = new GameHarness();
    }

    @After
    public void tearDown() {
        harness.stop();
    }

    // The keys that the purchase event carries before its fixed ones
    private String purchaseAt(String level) {
        // A null level leaves the stored role as it is, which on the first call means no role at
        // all.
        if (level != null) {
            RoleInfo role = new RoleInfo();
            role.level = level;
            SessionManager.getInstance().setRoleInfo(role);
        }
        AppsFlyerTracker.trackPurchase(harness.app, "gem_60", "0.99", "GPA.1", "ord1");
        // Splits on the event prefix, so the last piece holds the purchase just tracked.
        String[] events = harness.output().split("AppsFlyer event purchase ");
        String last = events[events.length - 1];
        assertTrue(last.contains("af_content_type=gem_60, af_currency=USD, af_description=purchase, af_revenue=0.99"));
        // Returns everything before the fixed keys, for example "{LV1=1, " at level 1 or just "{"
        // when no level key is added.
        return last.substring(0, last.indexOf("af_content_type"));
    }

    @Test
    public void purchaseAddsTheLevelKeyOnlyAtLevelsOneAndNine() {
        // The session must exist before purchaseAt stores a role in it.
        SessionManager.init(Robolectric.buildActivity(Activity.class).get());
        assertEquals("{", purchaseAt(null));
        assertEquals("{", purchaseAt(""));
        assertEquals("{LV1=1, ", purchaseAt("1"));
        assertEquals("{", purchaseAt("5"));
        assertEquals("{LV9=9, ", purchaseAt("9"));
    }
}
