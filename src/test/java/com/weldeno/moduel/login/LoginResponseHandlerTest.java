/*
 * Feeds server answers straight into LoginResponseHandler and checks what it reports to its
 * callback, what it stores through UserStore and what it sets in SessionManager. Each answer
 * starts from the same uid, token and role, and extra key and value pairs add fields or replace
 * them. The handler's type decides the stored loginType: 1 is stored as 0, 3 as 1 and 4 as 2.
 */
package com.weldeno.moduel.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.telderia.tank.GameHarness;
import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.request.ResultCallback;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginResponseHandlerTest {
    private final GameHarness h = new GameHarness();
    private String got;

    @After
    public void tearDown() {
        h.stop();
    }

    /**
     * Pairs are read two at a time, so an odd count would fail on the missing value.
     */
    private void answer(LoginResponseHandler handler, String... keysAndValues) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("userid", "42");
        map.put("token", "tok");
        map.put("role", "Hero");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        handler.onSuccess(map);
    }

    private final ResultCallback<String> callback = new ResultCallback<String>() {
        @Override
        public void onSuccess(String result) {
            got = result;
        }

        @Override
        public void onFailure(int code, String msg) {
            got = code + " " + msg;
        }
    };

    private LoginResponseHandler handler(int type, String account, String password) {
        return new LoginResponseHandler(type, account, password, callback);
    }

    // The stored row: login type, password, auto token and bound email
    private String row(String name) {
        AccountInfo a = UserStore.loadUser(h.app, name);
        // Fields are joined with spaces, so an empty value shows as a double or trailing space;
        // returns null when the account is not stored.
        return a == null ? null : a.loginType + " " + a.password + " " + a.token + " " + a.bindEmail;
    }

    @Test
    public void storesTheAccountAsItsLoginTypeWants() {
        SessionManager.initIfNeeded(Robolectric.buildActivity(Activity.class).get());
        answer(handler(1, "Ann@X.com", "pw1"), "auto_token", "a1", "email", "ann@mail.com");
        // The account comes back in lower case and is stored under that key.
        assertEquals("ann@x.com", got);
        assertEquals("0 pw1 a1 ann@mail.com", row("ann@x.com"));
        SessionManager s = SessionManager.getInstance();
        assertEquals("42 tok Hero", s.getUserId() + " " + s.getToken() + " " + s.getRoleInfo().roleName);
        answer(handler(1, "ann@x.com", "pw2"), "auto_token", "a2");
        // A second login updates the password and auto token but keeps the email bound earlier.
        assertEquals("0 pw2 a2 ann@mail.com", row("ann@x.com"));
        answer(handler(1, "zed@x.com", ""));
        // With an empty password, nothing is stored.
        assertNull(row("zed@x.com"));

        answer(handler(3, null, null), "username", "fb_9", "passwd", "cDM=", "isReg", "1", "auto_token", "f1");
        // A Facebook answer takes its name and password from the answer, and marks a new
        // registration with "isReg".
        assertEquals("1 cDM= f1 ", row("fb_9"));
        assertTrue(h.printed("AppsFlyer event Registration"));
        answer(handler(4, null, null), "username", "guest5", "auto_token", "g1");
        assertEquals("2  g1 ", row("guest5"));
        answer(handler(4, null, null), "username", "guest6", "token", "");
        // An empty token fails with code 0 and error 1005 and stores nothing.
        assertEquals("0 Unknown response error(1005)", got);
        assertNull(row("guest6"));

        // Binding an email to the signed-in user only answers the email
        answer(new LoginResponseHandler(3, true, null, null, callback), "username", "fb_10", "email", "fb@mail.com");
        assertEquals("fb@mail.com", got);
        assertNull(row("fb_10"));
    }
}
