/*
 * Runs HttpRequests and ApiParams against the harness's game server and checks several behaviours.
 * A refused token is refreshed and the request resent with a new sign, or, when the refresh also
 * fails, the original error is reported. Transport exceptions become network or unknown error
 * messages, and the JSON envelope is split into data or error. The last test checks default
 * parameters and server URLs. Each test gets a new harness in setUp that is stopped in tearDown,
 * and the session is initialised from that harness's launch.
 */
package com.weldeno.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.telderia.tank.GameHarness;
import com.weldeno.api.GameCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.core.SessionManager;
import com.weldeno.core.UserStore;
import com.weldeno.moduel.account.SourceInfo;
import com.weldeno.moduel.login.LoginApi;
import com.weldeno.util.CryptoUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {
    private GameHarness h;
    /**
     * A one-slot array lets the anonymous callbacks store the outcome. reportLevel resets it to
     * null because its wait ends at the first non-null value.
     */
    private final String[] result = new String[1];

    @Before
    public void setUp() throws Exception {
        h = new GameHarness();
        SessionManager.initIfNeeded(h.launch());
    }

    @After
    public void tearDown() {
        h.stop();
    }

    // Signed in as a guest, or as eve, as a registration leaves the session
    private void signIn(boolean guest) throws Exception {
        // The user name before sign-in is kept, so the wait ends only once the session holds a
        // different name.
        final String before = SessionManager.getInstance().getUserName();
        if (guest) {
            SessionManager.getInstance().setDeviceNo("device-1");
            // A null callback is passed, so completion is detected only by polling the session's
            // user name.
            LoginApi.loginGuest(null);
        } else {
            // The password is sent encrypted. The refresh is later expected to carry this same
            // encrypted text under pw.
            LoginApi.registerAccount("eve@x.com", CryptoUtils.encrypt("evepw1"), null);
        }
        // The session is polled for up to 10000 ms, and assertTrue fails the test when that time
        // runs out.
        assertTrue(h.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String name = SessionManager.getInstance().getUserName();
                return name != null && !name.equals(before);
            }
        }, 10000));
    }

    // Lua's level report, as WeldeNo.updateLevel sends it: "ok" or the failure message
    private String reportLevel() throws Exception {
        result[0] = null;
        WeldeNo.updateLevel("r1", 5, new GameCallBack() {
            @Override
            public void success() {
                result[0] = "ok";
            }

            @Override
            public void failed(String msg) {
                result[0] = msg;
            }
        });
        assertTrue(h.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        }, 10000));
        return result[0];
    }

    /**
     * A synchronous JSON post to game/userGame with token parameters, which tests the retry on the
     * non-callback path.
     */
    private HttpResponse postSync() {
        ApiParams params = new ApiParams();
        params.setPassportUrl("game/userGame");
        params.addTokenParams();
        return HttpRequests.postSyncJson(params);
    }

    /**
     * Recomputes the sign the way the test expects: all sent keys sorted, sn left out, joined as
     * k=v with &, the app key appended, then digested and uppercased. For {t=a, ts=9, sn=X} the
     * digested text is "t=a&ts=9" followed by the app key. The length check keeps a leading & out.
     */
    private static String expectedSign(Map<String, String> sent) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(sent).entrySet()) {
            if (!e.getKey().equals("sn")) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return CryptoUtils.digest(sb + SessionManager.getInstance().getAppKey()).toUpperCase();
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestSentAgain() throws Exception {
        signIn(true);
        String guest = SessionManager.getInstance().getUserName();
        String stale = SessionManager.getInstance().getToken();
        // The server refuses the guest's current token, so the first roleLevel request must lead
        // to sdk/refreshToken.
        h.server.expireToken(guest);
        assertEquals("ok", reportLevel());
        Map<String, String> refresh = h.server.lastRequest("sdk/refreshToken");
        assertEquals(guest, refresh.get("un"));
        // A guest's refresh is identified by un and at, where at is the token that UserStore holds
        // for that user.
        assertEquals(UserStore.loadUser(h.app, guest).token, refresh.get("at"));
        Map<String, String> resent = h.server.lastRequest("game/roleLevel");
        String fresh = SessionManager.getInstance().getToken();
        assertNotEquals(stale, fresh);
        assertEquals(fresh, resent.get("t"));
        // The resent request must carry the new token under t and a sign computed over its new
        // parameters. An sn copied from the refused request would not match.
        assertEquals(expectedSign(resent), resent.get("sn"));

        // A registered account is refreshed with un and pw instead of at, and here it goes through
        // the synchronous path.
        signIn(false);
        fresh = SessionManager.getInstance().getToken();
        h.server.expireToken("eve@x.com");
        assertTrue(postSync().isSuccess());
        refresh = h.server.lastRequest("sdk/refreshToken");
        assertEquals("eve@x.com " + CryptoUtils.encrypt("evepw1"), refresh.get("un") + " " + refresh.get("pw"));
        assertNotEquals(fresh, SessionManager.getInstance().getToken());
        assertEquals(SessionManager.getInstance().getToken(), h.server.lastRequest("game/userGame").get("t"));
    }

    @Test
    public void failedRefreshReportsTheOriginalError() throws Exception {
        signIn(false);
        // A server that has forgotten every session: the token is refused and cannot be refreshed
        SdkServer other = new SdkServer();
        other.start(0);
        System.setProperty("ch.passport.url", other.baseUrl());
        // The caller sees the original "token invalid", not the refresh failure. On the
        // synchronous path this comes back with code -5.
        assertEquals("token invalid", reportLevel());
        HttpResponse response = postSync();
        assertEquals(-5 + " token invalid", response.code + " " + response.msg);
        other.stop();
    }

    @Test
    public void transportErrorsMapToNetworkCodes() {
        // Causes are paired with codes by index, for example UnknownHostException with 1010 and a
        // null cause with 1016. With an exception given, the second argument here is only "java".
        Throwable[] causes = {new UnknownHostException(), new ConnectTimeoutException(), new SocketTimeoutException(),
                new NoHttpResponseException("x"), new IllegalStateException(), null};
        String[] codes = {"1010", "1011", "1013", "1014", "1015", "1016"};
        for (int i = 0; i < causes.length; i++) {
            assertEquals("Network Error(" + codes[i] + ")", HttpRequests.toErrorMessage(new HttpException("x", causes[i]), "java"));
        }
        // With no exception the message text decides the result: the ConnectException class name
        // gives 1017, "refused" gives 1018, and empty text gives "Unknown error" with no code.
        assertEquals("Unknown error(1017)", HttpRequests.toErrorMessage(null, "java.net.ConnectException"));
        assertEquals("Unknown error(1018)", HttpRequests.toErrorMessage(null, "refused"));
        assertEquals("Unknown error", HttpRequests.toErrorMessage(null, ""));
    }

    @Test
    public void jsonCallbackDeliversDataOrTheEnvelopeError() {
        final String[] got = new String[1];
        // onSuccess is called directly with response bodies, so no network is involved. got[0] is
        // overwritten by each delivery.
        JsonMapCallback callback = new JsonMapCallback(new ApiParams(), new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> data) {
                got[0] = "data " + data;
            }

            @Override
            public void onFailure(int code, String msg) {
                got[0] = code + " " + msg;
            }
        });
        // Code 200 delivers the data object as a map, and the number 7 comes through as the text
        // "7".
        callback.onSuccess(new ResponseInfo<String>("{\"code\":200,\"msg\":\"success\",\"data\":{\"token\":7}}"));
        assertEquals("data {token=7}", got[0]);
        callback.onSuccess(new ResponseInfo<String>("{\"code\":403,\"msg\":\"wrong password\",\"data\":{}}"));
        assertEquals("403 wrong password", got[0]);
        // A body that is not JSON gives -4 with 1003, and an empty body gives 0 with 1002.
        callback.onSuccess(new ResponseInfo<String>("<html>"));
        assertEquals("-4 Unknown response error(1003)", got[0]);
        callback.onSuccess(new ResponseInfo<String>(""));
        assertEquals("0 Unknown response error(1002)", got[0]);
    }

    @Test
    public void apiParamsDefaultsAndServerUrls() {
        Map<String, String> p = new ApiParams().getParams();
        // ts is the current time in seconds and is allowed to differ by 5. It is removed so the
        // remaining defaults can be compared exactly.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(p.remove("ts")), 5);
        assertEquals("{cu=0, g=0, ln=en, pf=1, v=1000500}", new TreeMap<String, String>(p).toString());

        SourceInfo source = new SourceInfo();
        source.userId = 7;
        // With a source user id and an app id set, cu and g take their values in new ApiParams.
        SessionManager.getInstance().setSourceInfo(source);
        SessionManager.getInstance().setAppId(1001);
        ApiParams params = new ApiParams();
        params.put("e", null);
        // A null value is stored as the empty string. subMap("cu", "h") keeps the keys from cu up
        // to, but not including, h, which here are cu, e and g.
        assertEquals("{cu=7, e=, g=1001}", new TreeMap<String, String>(params.getParams()).subMap("cu", "h").toString());
        // With the override properties cleared, URLs are built on the built-in hosts. Passport and
        // pay paths use different bases, and the last setter decides what getUrl returns.
        System.clearProperty("ch.passport.url");
        System.clearProperty("ch.pay.url");
        params.setPassportUrl("sdk/init");
        assertEquals("https://passport.gamesdk.example/sdk/init", params.getUrl());
        params.setPayUrl("pay/orderInfo");
        assertEquals("https://pay.gamesdk.example/pay/orderInfo", params.getUrl());
    }
}
