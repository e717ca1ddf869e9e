/*
 * Checks which role values ApiParams.addPaymentInfo and addSimInfo put into request parameters in
 * three session states: no role info set, an empty RoleInfo, and a filled one. The role helper
 * turns the chosen keys into one line of text so that each state needs only a single assertion.
 */
package com.weldeno.request;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.weldeno.core.SessionManager;
import com.weldeno.moduel.game.RoleInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiParamsTest {

    /**
     * Prints each key as key=value from a fresh ApiParams after addPaymentInfo. It then appends
     * the "si" value that a separate ApiParams gets from addSimInfo, shown as sim=. A key that was
     * never put would print "null", so "ps=" shows a key that is present with an empty value.
     */
    private static String role(String... keys) {
        ApiParams params = new ApiParams();
        params.addPaymentInfo();
        Map<String, String> sent = params.getParams();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            text.append(keys[i]).append('=').append(sent.get(keys[i])).append(' ');
        }
        ApiParams sim = new ApiParams();
        sim.addSimInfo();
        return text.append("sim=").append(sim.getParams().get("si")).toString();
    }

    @Test
    public void paymentAndSimInfoCarryTheRoleOrTheirDefaults() {
        // Releasing before init starts the session with no role info, which the first assertion
        // depends on.
        SessionManager.release();
        SessionManager.init(Robolectric.buildActivity(Activity.class).get());
        assertEquals("ps= pn= cr= rn= rl= ri= si=0 ssid= sim=0", role("ps", "pn", "cr", "rn", "rl", "ri", "si", "ssid"));

        RoleInfo info = new RoleInfo();
        SessionManager.getInstance().setRoleInfo(info);
        // An empty RoleInfo still leaves si, and the sim value, at 0.
        assertEquals("si=0 sim=0", role("si"));

        info.paySort = "2";
        info.payName = "Gems";
        info.coinName = "Gold";
        info.roleName = "Ace";
        info.roleId = "321";
        info.extInfo = "x";
        info.serverId = "7";
        info.sessionId = "s1";
        // The sim value follows serverId, the same 7 that appears under si.
        assertEquals("ps=2 pn=Gems cr=Gold rn=Ace rl=321 ri=x si=7 ssid=s1 sim=7",
                role("ps", "pn", "cr", "rn", "rl", "ri", "si", "ssid"));
    }
}
