// Stand-in for the SDK's server (the passport and pay APIs that ApiParams points at): a game's
// server is not rebuilt. A plain in-memory server on 127.0.0.1 that reads the posted form field
// "data" (Base64 of the UTF-8 JSON params, as CryptoUtils.encrypt writes it) and answers every path
// the code posts to from the accounts, codes, orders and roles it holds. It prints each request and
// each code it "mails". Both base URLs point at baseUrl(), so a path is the api name itself.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves each request through one handler: serve reads the body, decodes the "data" field and,
 * holding this object's lock, records the params under their path and calls answer, which checks
 * the token of any request carrying "t" before it picks a handler by path. Every reply is a JSON
 * envelope of code, msg and data, sent with HTTP status 200 except for a non-POST request (405)
 * and an unknown path (404). Error codes, including the 500 for a handler's runtime exception,
 * appear only in the envelope. Test-facing methods such as setProducts, expireToken, lastCode and
 * lastRequest read and change the same maps under that lock. baseUrl names a real port only after
 * start has bound one.
 */
public class SdkServer {

    static final int OK = 200;
    static final int BAD_REQUEST = 400;
    // The code ErrorChecker.isTokenError recognises: the client refreshes its token and resends.
    static final int TOKEN_INVALID = 401;
    static final int NOT_VERIFIED = 402;
    static final int DENIED = 403;
    static final int NOT_FOUND = 404;
    static final int CONFLICT = 409;

    // Keys printed with each request; passwords are left out.
    private static final String[] SHOWN_KEYS = {"un", "dn", "ui", "t", "e", "tp", "ta", "si", "rl", "rn",
            "co", "pi", "gp"};

    private final String serviceMail = "service@sdk-standin.example";
    private final String gameName = "Stand-in game";
    private final SecureRandom random = new SecureRandom();

    private HttpServer server;
    private int port;

    // Server state; every access holds the lock of this object.
    private final Map<String, Account> accountsById = new LinkedHashMap<String, Account>();
    private final Map<String, Account> accountsByName = new HashMap<String, Account>();
    private final Map<String, Account> accountsByThirdId = new HashMap<String, Account>();
    private final Map<String, Account> guestsByDevice = new HashMap<String, Account>();
    private final Map<String, Set<String>> deviceUsers = new HashMap<String, Set<String>>();
    private final Set<String> activeDevices = new LinkedHashSet<String>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, Role> roles = new LinkedHashMap<String, Role>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<String, Map<String, String>>();
    private final List<String> products = new ArrayList<String>();
    private String updateUrl;
    private String updateText;
    private int updateVersion;
    private int nextUserId = 10001;
    private int nextOrderNo = 1;
    private int nextSession = 1;

    static class Account {
        String userId;
        String name;
        String password = "";
        String token;
        String autoToken;
        String email = "";
        String fb = "";
        String server = "";
        String role = "";
        long lastLogin;
        long lastHeart;
    }

    static class Order {
        String orderNo;
        String userId;
        String product;
        String price;
        String cpOrderNo;
        String purchaseToken;
    }

    static class Role {
        String userId;
        String serverId;
        String roleId;
        String roleName;
    }

    // One answer: the envelope's code, msg and data, and the HTTP status it is sent with.
    static class Answer {
        int status = 200;
        int code;
        String msg;
        Object data;

        Answer(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    public SdkServer() {
    }

    /**
     * Binds 127.0.0.1 on the port (0 = any free one) and returns the port.
     */
    public synchronized int start(int port) {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + port, e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public synchronized String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public void stop() {
        HttpServer running;
        // Stopped outside the lock: a request still being served needs it to finish
        synchronized (this) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    /**
     * The next sdk/init answers this update (page URL, text shown, version).
     */
    public synchronized void setUpdate(String url, String text, int version) {
        updateUrl = url;
        updateText = text;
        updateVersion = version;
    }

    /**
     * The product ids sent with every login answer, and the ones pay/orderInfo accepts.
     */
    public synchronized void setProducts(String... ids) {
        products.clear();
        Collections.addAll(products, ids);
    }

    /**
     * The last code "mailed" to this address, or null.
     */
    public synchronized String lastCode(String email) {
        return email == null ? null : codes.get(email.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Gives the user a new current token, so the one the client holds is stale.
     */
    public synchronized void expireToken(String username) {
        Account account = findAccount(username);
        if (account == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        issueToken(account);
        System.out.println("SdkServer expired the token of " + account.name);
    }

    /**
     * The decoded params of the last request to this path (e.g. "login/guestLogin"), or null.
     */
    public synchronized Map<String, String> lastRequest(String path) {
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Map<String, String> params = lastRequests.get(path);
        return params == null ? null : new LinkedHashMap<String, String>(params);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        InputStream in = exchange.getRequestBody();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        in.close();

        Answer answer;
        Map<String, String> params = null;
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer = new Answer(BAD_REQUEST, "POST only", new JSONObject());
            answer.status = 405;
        } else {
            params = decodeParams(body);
            if (params == null) {
                answer = new Answer(BAD_REQUEST, "unreadable data field", new JSONObject());
            } else {
                synchronized (this) {
                    lastRequests.put(path, params);
                    try {
                        answer = answer(path, params);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        answer = new Answer(500, "server error: " + e, new JSONObject());
                    }
                }
            }
        }

        System.out.println("SdkServer " + path + describe(params) + " -> " + answer.code
                + (answer.code == OK ? "" : " " + answer.msg));

        JSONObject envelope = json("code", answer.code, "msg", answer.msg, "data", answer.data);
        byte[] bytes = envelope.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Answer answer(String path, Map<String, String> p) {
        if (!isKnownPath(path)) {
            Answer answer = new Answer(NOT_FOUND, "no such api: " + path, new JSONObject());
            answer.status = 404;
            return answer;
        }
        // Any request that carries a token must carry the user's current one.
        Account user = null;
        if (p.containsKey("t")) {
            user = accountsById.get(value(p, "ui"));
            if (user == null || user.token == null || !user.token.equals(p.get("t"))) {
                return new Answer(TOKEN_INVALID, "token invalid", new JSONObject());
            }
            seenOnDevice(value(p, "dn"), user);
        }

        if (path.equals("sdk/init")) {
            return init();
        } else if (path.equals("stat/deviceActive")) {
            return deviceActive(p);
        } else if (path.equals("stat/gameHeart")) {
            return gameHeart(user);
        } else if (path.equals("register/normalReg")) {
            return register(p);
        } else if (path.equals("login/normalLogin")) {
            return normalLogin(p);
        } else if (path.equals("login/guestLogin")) {
            return guestLogin(p);
        } else if (path.equals("login/thirdLogin")) {
            return thirdLogin(p, user);
        } else if (path.equals("login/userLogout")) {
            return logout(user);
        } else if (path.equals("user/bindSendCode")) {
            return bindSendCode(p, user);
        } else if (path.equals("user/bindUserName")) {
            return bindUserName(p, user);
        } else if (path.equals("account/sendCode")) {
            return sendCode(p);
        } else if (path.equals("account/modifyPasswd")) {
            return modifyPasswd(p);
        } else if (path.equals("account/findAccount")) {
            return findAccounts(p);
        } else if (path.equals("game/userGame") || path.equals("game/roleLevel")) {
            return recordGame(path, p, user);
        } else if (path.equals("game/enterGame")) {
            return enterGame(p, user);
        } else if (path.equals("sdk/refreshToken")) {
            return refreshToken(p);
        } else if (path.equals("pay/orderInfo")) {
            return orderInfo(p, user);
        } else {
            return verifyOrder(p, user);
        }
    }

    private static boolean isKnownPath(String path) {
        String[] known = {"sdk/init", "stat/deviceActive", "stat/gameHeart", "register/normalReg",
                "login/normalLogin", "login/guestLogin", "login/thirdLogin", "login/userLogout",
                "user/bindSendCode", "user/bindUserName", "account/sendCode", "account/modifyPasswd",
                "account/findAccount", "game/userGame", "game/roleLevel", "game/enterGame",
                "sdk/refreshToken", "pay/orderInfo", "pay/verifyOrder"};
        for (int i = 0; i < known.length; i++) {
            if (known[i].equals(path)) {
                return true;
            }
        }
        return false;
    }

    private Answer init() {
        if (updateUrl == null) {
            return ok(new JSONObject());
        }
        return ok(json("name", updateUrl, "token", updateText, "version", updateVersion));
    }

    private Answer deviceActive(Map<String, String> p) {
        String device = value(p, "dn");
        if (device.isEmpty()) {
            return error(BAD_REQUEST, "device number missing");
        }
        activeDevices.add(device);
        return ok(new JSONObject());
    }

    private Answer gameHeart(Account user) {
        if (user == null) {
            return tokenInvalid();
        }
        user.lastHeart = System.currentTimeMillis();
        return ok(new JSONObject());
    }

    private Answer register(Map<String, String> p) {
        String name = value(p, "un").toLowerCase(Locale.ENGLISH);
        String password = decode(value(p, "pw"));
        if (name.isEmpty() || password == null || password.isEmpty()) {
            return error(BAD_REQUEST, "account and password are required");
        }
        if (findAccount(name) != null) {
            return error(CONFLICT, "this account already exists");
        }
        Account account = newAccount(name);
        account.password = password;
        return ok(login(account, p));
    }

    private Answer normalLogin(Map<String, String> p) {
        Account account = findAccount(value(p, "un"));
        String password = decode(value(p, "pw"));
        if (account == null) {
            return error(NOT_FOUND, "account does not exist");
        }
        if (account.password.isEmpty() || !account.password.equals(password)) {
            return error(DENIED, "wrong password");
        }
        return ok(login(account, p));
    }

    private Answer guestLogin(Map<String, String> p) {
        String device = value(p, "dn");
        if (device.isEmpty()) {
            return error(BAD_REQUEST, "device number missing");
        }
        Account account = guestsByDevice.get(device);
        if (account == null) {
            account = newAccount(uniqueName("guest" + nextUserId));
            guestsByDevice.put(device, account);
        }
        return ok(login(account, p));
    }

    private Answer thirdLogin(Map<String, String> p, Account user) {
        String type = value(p, "tp");
        String thirdId = value(p, "ta");
        if (thirdId.isEmpty() || value(p, "tat").isEmpty()) {
            return error(BAD_REQUEST, "third-party id and access are required");
        }
        String key = type + ":" + thirdId;
        Account owner = accountsByThirdId.get(key);

        if (user != null || p.containsKey("ib")) {
            // Email mode: bind the third-party id to the signed-in user.
            if (user == null) {
                return tokenInvalid();
            }
            if (owner != null && owner != user) {
                return error(CONFLICT, "this third-party account is bound to another user");
            }
            if (owner == null && !user.fb.isEmpty()) {
                return error(CONFLICT, "this user already has a third-party binding");
            }
            String email = value(p, "e");
            user.fb = email.isEmpty() ? thirdId : email;
            accountsByThirdId.put(key, user);
            return ok(json("email", user.fb));
        }

        boolean created = false;
        if (owner == null) {
            owner = newAccount(uniqueName((type.equals("1") ? "fb_" : "tp" + type + "_")
                    + thirdId.toLowerCase(Locale.ENGLISH)));
            // A password of its own, so the client can sign in again with the passwd it stores.
            owner.password = newCode() + newCode();
            owner.fb = thirdId;
            accountsByThirdId.put(key, owner);
            created = true;
        }
        JSONObject data = login(owner, p);
        put(data, "isReg", created ? "1" : "0");
        // In the form the client sends pw: it stores this and signs in with it later.
        put(data, "passwd", owner.password.isEmpty() ? "" : encode(owner.password));
        return ok(data);
    }

    private Answer logout(Account user) {
        if (user == null) {
            return tokenInvalid();
        }
        user.token = null;
        return ok(new JSONObject());
    }

    private Answer bindSendCode(Map<String, String> p, Account user) {
        if (user == null) {
            return tokenInvalid();
        }
        String email = value(p, "e");
        if (email.isEmpty()) {
            return error(BAD_REQUEST, "email missing");
        }
        Account other = findAccount(email);
        if (other != null && other != user) {
            return error(CONFLICT, "this email is already in use");
        }
        mail(email);
        return ok(new JSONObject());
    }

    private Answer bindUserName(Map<String, String> p, Account user) {
        if (user == null) {
            return tokenInvalid();
        }
        String email = value(p, "e");
        String password = decode(value(p, "pw"));
        if (email.isEmpty() || password == null || password.isEmpty()) {
            return error(BAD_REQUEST, "email and password are required");
        }
        if (!takeCode(email, value(p, "ac"))) {
            return error(DENIED, "wrong verification code");
        }
        Account other = findAccount(email);
        if (other != null && other != user) {
            return error(CONFLICT, "this email is already in use");
        }
        user.email = email;
        user.password = password;
        return ok(json("email", email));
    }

    private Answer sendCode(Map<String, String> p) {
        String email = value(p, "e");
        if (findAccount(email) == null) {
            return error(NOT_FOUND, "no account uses this email", json("kf_email", serviceMail));
        }
        mail(email);
        return ok(json("email", email));
    }

    private Answer modifyPasswd(Map<String, String> p) {
        String email = value(p, "e");
        String password = value(p, "np");
        Account account = findAccount(email);
        if (account == null) {
            return error(NOT_FOUND, "no account uses this email");
        }
        if (password.isEmpty()) {
            return error(BAD_REQUEST, "new password missing");
        }
        if (!takeCode(email, value(p, "ac"))) {
            return error(DENIED, "wrong verification code");
        }
        account.password = password;
        return ok(new JSONObject());
    }

    private Answer findAccounts(Map<String, String> p) {
        List<Account> seen = new ArrayList<Account>();
        Set<String> ids = deviceUsers.get(value(p, "dn"));
        if (ids != null) {
            for (String id : ids) {
                seen.add(accountsById.get(id));
            }
        }
        // Latest login first.
        Collections.sort(seen, new Comparator<Account>() {
            @Override
            public int compare(Account a, Account b) {
                return Long.compare(b.lastLogin, a.lastLogin);
            }
        });
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        JSONArray list = new JSONArray();
        for (int i = 0; i < seen.size(); i++) {
            Account account = seen.get(i);
            String last = account.lastLogin == 0 ? "" : format.format(new Date(account.lastLogin));
            list.put(json("username", account.name, "login_state", gameName, "last_login", last));
        }
        return ok(json("email", serviceMail, "account", list));
    }

    private Answer recordGame(String path, Map<String, String> p, Account user) {
        if (user == null) {
            return tokenInvalid();
        }
        if (path.equals("game/roleLevel")) {
            Role role = roles.get(user.userId + "/" + value(p, "si") + "/" + value(p, "rl"));
            if (role != null && !value(p, "rn").isEmpty()) {
                role.roleName = value(p, "rn");
            }
        }
        return ok(new JSONObject());
    }

    private Answer enterGame(Map<String, String> p, Account user) {
        if (user == null) {
            return tokenInvalid();
        }
        String serverId = value(p, "si");
        String roleId = value(p, "rl");
        if (roleId.isEmpty()) {
            return error(BAD_REQUEST, "role id missing");
        }
        String key = user.userId + "/" + serverId + "/" + roleId;
        Role role = roles.get(key);
        boolean first = role == null;
        if (first) {
            role = new Role();
            role.userId = user.userId;
            role.serverId = serverId;
            role.roleId = roleId;
            roles.put(key, role);
        }
        role.roleName = value(p, "rn");
        user.server = serverId;
        user.role = role.roleName;

        String session = value(p, "ssid");
        if (session.isEmpty()) {
            session = "s" + (nextSession++);
        }
        return ok(json("server_id", serverId, "role_id", roleId, "pay_sort", value(p, "ps"),
                "session_id", session, "isFirstRole", first ? "1" : "0"));
    }

    private Answer refreshToken(Map<String, String> p) {
        // Never answered with the token error: the client would refresh again, without end.
        Account account = findAccount(value(p, "un"));
        if (account == null) {
            return error(NOT_FOUND, "account does not exist");
        }
        String password = decode(value(p, "pw"));
        String auto = value(p, "at");
        boolean passwordOk = !account.password.isEmpty() && account.password.equals(password);
        boolean autoOk = !auto.isEmpty() && auto.equals(account.autoToken);
        if (!passwordOk && !autoOk) {
            return error(DENIED, "sign in again");
        }
        issueToken(account);
        return ok(json("token", account.token));
    }

    private Answer orderInfo(Map<String, String> p, Account user) {
        if (user == null) {
            return tokenInvalid();
        }
        String product = value(p, "pi");
        if (product.isEmpty()) {
            return error(BAD_REQUEST, "product id missing");
        }
        if (!products.isEmpty() && !products.contains(product)) {
            return error(NOT_FOUND, "unknown product " + product);
        }
        Order order = new Order();
        order.orderNo = "SO" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date())
                + String.format(Locale.ENGLISH, "%06d", nextOrderNo++);
        order.userId = user.userId;
        order.product = product;
        order.price = value(p, "gp");
        order.cpOrderNo = value(p, "co");
        orders.put(order.orderNo, order);
        return ok(json("sdk_orderno", order.orderNo, "money", order.price));
    }

    private Answer verifyOrder(Map<String, String> p, Account user) {
        if (user == null) {
            return tokenInvalid();
        }
        JSONArray items;
        try {
            items = new JSONArray(value(p, "oi"));
        } catch (JSONException e) {
            return error(BAD_REQUEST, "unreadable order list");
        }
        JSONArray results = new JSONArray();
        int verified = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject purchase = item == null ? null : item.optJSONObject("data");
            if (purchase == null && item != null) {
                // The purchase JSON sent as a string instead of an object.
                try {
                    purchase = new JSONObject(item.optString("data"));
                } catch (JSONException e) {
                    purchase = null;
                }
            }
            String payload = purchase == null ? "" : purchase.optString("developerPayload");
            String purchaseToken = purchase == null ? "" : purchase.optString("purchaseToken");
            Order order = orders.get(payload);
            // A paid order verifies again only for the same purchase.
            boolean ok = order != null
                    && (order.purchaseToken == null || order.purchaseToken.equals(purchaseToken));
            if (ok) {
                order.purchaseToken = purchaseToken;
                verified++;
            }
            results.put(json("order", payload, "status", ok ? 1 : 0));
        }
        if (verified == 0) {
            return error(NOT_VERIFIED, "order verification failed", results);
        }
        return ok(results);
    }

    // The login answer's data; a new token for every login.
    private JSONObject login(Account account, Map<String, String> p) {
        issueToken(account);
        account.lastLogin = System.currentTimeMillis();
        seenOnDevice(value(p, "dn"), account);
        JSONArray productIds = new JSONArray();
        for (int i = 0; i < products.size(); i++) {
            productIds.put(products.get(i));
        }
        return json("userid", account.userId, "token", account.token, "auto_token", account.autoToken,
                "username", account.name, "isBind", account.email.isEmpty() ? "0" : "1",
                "server", account.server, "role", account.role, "email", account.email,
                "fb", account.fb, "kf_email", serviceMail, "product", productIds.toString());
    }

    private Account newAccount(String name) {
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.name = name;
        account.autoToken = newToken();
        accountsById.put(account.userId, account);
        accountsByName.put(name, account);
        return account;
    }

    // The name, or the name with a number when an account already uses it.
    private String uniqueName(String name) {
        String unique = name;
        for (int i = 2; findAccount(unique) != null; i++) {
            unique = name + "_" + i;
        }
        return unique;
    }

    // By account name, then by bound email, ignoring case.
    private Account findAccount(String nameOrEmail) {
        if (nameOrEmail == null || nameOrEmail.isEmpty()) {
            return null;
        }
        Account account = accountsByName.get(nameOrEmail.toLowerCase(Locale.ENGLISH));
        if (account != null) {
            return account;
        }
        Iterator<Account> it = accountsById.values().iterator();
        while (it.hasNext()) {
            account = it.next();
            if (account.email.equalsIgnoreCase(nameOrEmail)) {
                return account;
            }
        }
        return null;
    }

    private void issueToken(Account account) {
        account.token = newToken();
    }

    private void seenOnDevice(String device, Account account) {
        if (device.isEmpty()) {
            return;
        }
        Set<String> ids = deviceUsers.get(device);
        if (ids == null) {
            ids = new LinkedHashSet<String>();
            deviceUsers.put(device, ids);
        }
        ids.add(account.userId);
    }

    private void mail(String email) {
        String code = newCode();
        codes.put(email.toLowerCase(Locale.ENGLISH), code);
        System.out.println("SdkServer mail to " + email + ": code " + code);
    }

    // A matching code is used up.
    private boolean takeCode(String email, String code) {
        String key = email.toLowerCase(Locale.ENGLISH);
        String expected = codes.get(key);
        if (expected == null || !expected.equals(code)) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private String newCode() {
        return String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("%02x", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * The params in the form field "data", or null when the body does not hold them.
     */
    static Map<String, String> decodeParams(String body) {
        String data = null;
        String[] fields = body.split("&");
        for (int i = 0; i < fields.length; i++) {
            int eq = fields[i].indexOf('=');
            if (eq > 0 && URLDecoder.decode(fields[i].substring(0, eq), StandardCharsets.UTF_8).equals("data")) {
                data = URLDecoder.decode(fields[i].substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        String text = decode(data);
        if (text == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(text);
            Map<String, String> params = new LinkedHashMap<String, String>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, obj.optString(key));
            }
            return params;
        } catch (JSONException e) {
            return null;
        }
    }

    // The reverse of CryptoUtils.encrypt: Base64 to UTF-8 text; null when it is not Base64.
    static String decode(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String value(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static String describe(Map<String, String> p) {
        if (p == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < SHOWN_KEYS.length; i++) {
            String value = p.get(SHOWN_KEYS[i]);
            if (value != null && !value.isEmpty()) {
                sb.append(' ').append(SHOWN_KEYS[i]).append('=').append(value);
            }
        }
        return sb.toString();
    }

    private static Answer ok(Object data) {
        return new Answer(OK, "success", data);
    }

    private static Answer error(int code, String msg) {
        return new Answer(code, msg, new JSONObject());
    }

    private static Answer error(int code, String msg, Object data) {
        return new Answer(code, msg, data);
    }

    private static Answer tokenInvalid() {
        return error(TOKEN_INVALID, "token invalid");
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject obj = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            put(obj, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return obj;
    }

    private static void put(JSONObject obj, String key, Object value) {
        try {
            obj.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
