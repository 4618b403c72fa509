// Stand-in for the eightdrought SDK's server: the host behind com.common.lib.eightdroughtsdk.Constant.BASE_URL
// that com.common.lib.eightdroughtnet.EightdRoughtUrlHttpUtil talks to (POST = form body, GET = query string;
// every answer is JSON {"code": int, "msg": String, "data": ...}, code 1 = success). It can't be reached
// from here, so this plain HTTP server on a loopback port answers the same paths. Accounts, sessions,
// verification codes, orders and role reports live in memory, and every answer is worked out from the
// request and that state. It also serves the web pages and pictures whose URLs it hands out (/web/...,
// /wap/index). Verification codes it "sends" are printed on standard output as
// "[server] code for X: 123456" and kept for lastCode.
package standin.eightdrought;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class EightdRoughtServer {

    private static final int OK = 1;
    private static final int FAILED = 0;
    private static final int BAD_TOKEN = 2;
    /** The menu's bind screens tell this code apart: the identity is bound already. */
    private static final int ALREADY_BOUND = 6;
    private static final long TOKEN_LIFETIME_SECONDS = 30L * 24 * 60 * 60;
    private static final String[][] AREA_CODES = {
            {"台灣", "+886"}, {"香港", "+852"}, {"澳門", "+853"}, {"中国大陆", "+86"}, {"한국", "+82"},
            {"日本", "+81"}, {"Singapore", "+65"}, {"Malaysia", "+60"}, {"United States", "+1"}
    };

    /** A registered player. Read-only outside the server. */
    public static class Account {
        final String id;
        String name;
        String password;
        /** How it was created: "1" Google, "2" Facebook, "3" account, "4" guest. */
        final String channel;
        final String deviceId;
        final String giftCode;
        String googleEmail;
        String facebookAccount;
        String email;
        String mobile;
        String firebaseToken;
        boolean platformBound;
        boolean giftClaimed;
        /** Set once the player chose the password (a guest's is generated until then). */
        boolean ownPassword;
        final Set<LocalDate> loginDays = new HashSet<>();

        Account(String id, String name, String password, String channel, String deviceId, String giftCode) {
            this.id = id;
            this.name = name;
            this.password = password;
            this.channel = channel;
            this.deviceId = deviceId;
            this.giftCode = giftCode;
        }

        public String getId() {
            return id;
        }

        public String getPassword() {
            return password;
        }

        public String getChannel() {
            return channel;
        }

        public String getGoogleEmail() {
            return googleEmail;
        }

        public boolean isGiftClaimed() {
            return giftClaimed;
        }

        public String getFirebaseToken() {
            return firebaseToken;
        }

        public String getFacebookAccount() {
            return facebookAccount;
        }
    }

    /** A Google Play purchase the server verified. */
    public static class VerifiedOrder {
        final String purchaseToken;
        final String orderId;
        final String productId;
        final String userId;
        final String payToken;
        final String consumerData;
        final String productData;

        VerifiedOrder(String purchaseToken, String orderId, String productId, String userId, String payToken,
                      String consumerData, String productData) {
            this.purchaseToken = purchaseToken;
            this.orderId = orderId;
            this.productId = productId;
            this.userId = userId;
            this.payToken = payToken;
            this.consumerData = consumerData;
            this.productData = productData;
        }

        public String getProductId() {
            return productId;
        }

        public String getUserId() {
            return userId;
        }

        public String getConsumerData() {
            return consumerData;
        }
    }

    private static class Session {
        final String token;
        final Account account;
        /** How this session logged in, answered as login_channel. */
        final String channel;
        final long expire;

        Session(String token, Account account, String channel, long expire) {
            this.token = token;
            this.account = account;
            this.channel = channel;
            this.expire = expire;
        }
    }

    /** An order made by orderCheckPay, settled by a verified purchase or by platform coins. */
    private static class Order {
        final String payToken;
        final String orderId;
        final Account account;
        final String productId;
        boolean paid;

        Order(String payToken, String orderId, Account account, String productId) {
            this.payToken = payToken;
            this.orderId = orderId;
            this.account = account;
            this.productId = productId;
        }
    }

    /** How the refund notice shows for a refunded user, as the operator set it. */
    private static class Refund {
        /** 1: no close button. */
        final int type;
        final int closeDelayed;
        /** How many more times a delayed check opens the notice again, keepPopSeconds after it is closed. */
        int keepPopNum;
        final int keepPopSeconds;

        Refund(int type, int closeDelayed, int keepPopNum, int keepPopSeconds) {
            this.type = type;
            this.closeDelayed = closeDelayed;
            this.keepPopNum = keepPopNum;
            this.keepPopSeconds = keepPopSeconds;
        }
    }

    private interface Route {
        JsonObject answer(Map<String, String> params);
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> games = new HashSet<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Codes sent and not used yet, by e-mail address or mobile number. */
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<VerifiedOrder> verifiedOrders = new ArrayList<>();
    /** What an operator sets on the server: the announcement text, the latest app's address, refunded users. */
    private String notice = "";
    private String latestAppUrl = "";
    private final Map<String, Refund> refunds = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private int nextId = 100001;
    private HttpServer server;
    private String baseUrl;

    public EightdRoughtServer() {
        routes.put("/sdk/user/login", this::login);
        routes.put("/sdk/user/register", this::register);
        routes.put("/sdk/user/generateVcode", this::generateVcode);
        routes.put("/sdk/user/getNameByDevice", this::getNameByDevice);
        routes.put("/sdk/user/changePwdBeforeLogin", this::changePassword);
        routes.put("/sdk/user/getUserStatus", this::getUserStatus);
        routes.put("/sdk/user/findPswSendEmail", this::findPasswordSendEmail);
        routes.put("/sdk/user/resetPwd", this::resetPassword);
        routes.put("/sdk/user/checkToken", this::checkToken);
        routes.put("/sdk/user/thirdLogin", this::thirdLogin);
        routes.put("/sdk/bind/sendEmailVcode", this::sendEmailVcode);
        routes.put("/sdk/bind/bindEmail", this::bindEmail);
        routes.put("/sdk/bind/getBindStatus", this::getBindStatus);
        routes.put("/sdk/bind/bindThirdUser", this::bindThirdUser);
        routes.put("/sdk/bind/platformBind", this::platformBind);
        routes.put("/sdk/bind/bindMobile", this::bindMobile);
        routes.put("/sdk/bind/sendMsg", this::sendMsg);
        routes.put("/sdk/bind/getCodeNumber", this::getCodeNumber);
        routes.put("/sdk/bind/getBindMobilePopupConf", this::getBindMobilePopupConf);
        routes.put("/sdk/app/active", this::active);
        routes.put("/sdk/app/switch", this::switchConfig);
        routes.put("/sdk/app/giftInfo", this::giftInfo);
        routes.put("/sdk/role/serviceLogin", params -> roleReport("serviceLogin", params));
        routes.put("/sdk/role/submitRole", params -> roleReport("submitRole", params));
        routes.put("/sdk/app/androidComment", this::androidComment);
        routes.put("/sdk/app/rpcg", this::refundPopup);
        routes.put("/sdk/app/getCommentGiftAct", this::claimGift);
        routes.put("/sdk/app/firebaseUpPushData", this::firebasePushData);
        routes.put("/sdk/pay/getMyRecharge", this::getMyRecharge);
        routes.put("/sdk/pay/orderCheckPay", this::orderCheckPay);
        routes.put("/sdk/pay/googlePayVerify", this::googlePayVerify);
        routes.put("/sdk/pay/coinConfirmPay", this::coinConfirmPay);
    }

    /** A game (pid, gid) that activation accepts. */
    public synchronized void addGame(String pid, String gid) {
        games.add(pid + "/" + gid);
    }

    /** Starts on a free loopback port; returns the base URL, e.g. "http://127.0.0.1:41234". */
    public synchronized String start() {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot open a loopback port", e);
        }
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---------------------------------------------------------------- state for tests

    /** The accounts by name. */
    public synchronized Map<String, Account> accounts() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(accounts));
    }

    public synchronized Account getAccount(String name) {
        return accounts.get(name);
    }

    public synchronized List<VerifiedOrder> verifiedOrders() {
        return Collections.unmodifiableList(new ArrayList<>(verifiedOrders));
    }

    /** Publishes an announcement: activation then asks the SDK to show it. */
    public synchronized void setNotice(String text) {
        notice = text;
    }

    /** Publishes a newer app: login results then ask the SDK to show the update guide. */
    public synchronized void setLatestAppUrl(String url) {
        latestAppUrl = url;
    }

    /** Refunds the user's verified purchases: the refund notice then shows for that user, with no close button. */
    public synchronized void refund(String userId) {
        setRefund(userId, 1, 0, 0, 0);
    }

    /**
     * Refunds the user's purchases with a notice of that type (1: no close button), a close button
     * enabled after closeDelayed seconds, and shown keepPopNum more times, keepPopSeconds after each close.
     */
    public synchronized void setRefund(String userId, int type, int closeDelayed, int keepPopNum, int keepPopSeconds) {
        refunds.put(userId, new Refund(type, closeDelayed, keepPopNum, keepPopSeconds));
    }

    /** Role reports, e.g. "submitRole user=100001 sid=1 role_id=7 role_name=Ann role_level=3". */
    public synchronized List<String> reports() {
        return Collections.unmodifiableList(new ArrayList<>(reports));
    }

    public synchronized boolean isEmailBound(String name) {
        Account account = accounts.get(name);
        return account != null && account.email != null;
    }

    public synchronized String boundMobile(String name) {
        Account account = accounts.get(name);
        return account == null ? null : account.mobile;
    }

    /** The last code sent to this e-mail address or mobile number, null when none was. */
    public synchronized String lastCode(String emailOrMobile) {
        return lastCodes.get(codeKey(emailOrMobile));
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = decodeForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                params.putAll(decodeForm(readBody(exchange.getRequestBody())));
            }
            if (path.startsWith("/web/img/")) {
                send(exchange, 200, "image/png", DigitPng.draw(path.substring("/web/img/".length())));
            } else if (path.startsWith("/web/") || path.equals("/wap/index")) {
                send(exchange, 200, "text/html; charset=utf-8", page(path, params).getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject answer = dispatch(path, params);
                int status = answer == null ? 404 : 200;
                if (answer == null) {
                    answer = fail(FAILED, "unknown path " + path);
                }
                send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            byte[] body = fail(FAILED, "server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
            send(exchange, 500, "application/json; charset=utf-8", body);
        }
    }

    private synchronized JsonObject dispatch(String path, Map<String, String> params) {
        Route route = routes.get(path);
        return route == null ? null : route.answer(params);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static Map<String, String> decodeForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    // ---------------------------------------------------------------- answers

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", OK);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject badToken() {
        return fail(BAD_TOKEN, "login expired, please log in again");
    }

    private static String param(Map<String, String> params, String key) {
        String value = params.get(key);
        return value == null ? "" : value.trim();
    }

    /** The login result (UserInfo data) of a session. */
    private JsonObject userInfo(Session session, int isNew) {
        Account account = session.account;
        JsonObject data = new JsonObject();
        data.addProperty("id", account.id);
        data.addProperty("name", account.name);
        data.addProperty("token", session.token);
        data.addProperty("token_expire", session.expire);
        data.addProperty("login_days", account.loginDays.size());
        data.addProperty("is_new", isNew);
        data.addProperty("email", account.email == null ? "" : account.email);
        data.addProperty("login_channel", session.channel);
        data.addProperty("channel_id", account.channel);
        data.addProperty("update_app_show", latestAppUrl.isEmpty() ? 0 : 1);
        data.addProperty("auth_update_password", 0);
        data.addProperty("auth_update_password_force", 0);
        data.addProperty("update_app_force", "0");
        data.addProperty("update_app_url", latestAppUrl);
        data.addProperty("update_app_bg_img", "");
        return data;
    }

    /** Logs the account in: a new random token for it, and today counted as a login day. */
    private Session logIn(Account account, String channel) {
        Session session = new Session(randomHex(16), account, channel,
                System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS);
        sessions.put(session.token, session);
        account.loginDays.add(LocalDate.now());
        return session;
    }

    private Session session(Map<String, String> params) {
        Session session = sessions.get(param(params, "token"));
        if (session == null) {
            return null;
        }
        if (session.expire < System.currentTimeMillis() / 1000) {
            sessions.remove(session.token);
            return null;
        }
        return session;
    }

    /** Name and password logins count as account logins, except for guests. */
    private static String passwordChannel(Account account) {
        return "4".equals(account.channel) ? "4" : "3";
    }

    private Account newAccount(String name, String password, String channel, String deviceId) {
        String id = String.valueOf(nextId++);
        if (name == null) {
            name = ("1".equals(channel) ? "GG" : "FB") + id;
        }
        Account account = new Account(id, name, password, channel, deviceId, randomDigits(8));
        accounts.put(name, account);
        return account;
    }

    /** The first account that matches, or null. */
    private Account find(Predicate<Account> matches) {
        for (Account account : accounts.values()) {
            if (matches.test(account)) {
                return account;
            }
        }
        return null;
    }

    private boolean hasVerifiedOrder(Account account) {
        for (VerifiedOrder order : verifiedOrders) {
            if (account.id.equals(order.userId)) {
                return true;
            }
        }
        return false;
    }

    private String randomHex(int bytes) {
        byte[] buffer = new byte[bytes];
        random.nextBytes(buffer);
        StringBuilder hex = new StringBuilder();
        for (byte b : buffer) {
            hex.append(String.format(Locale.ROOT, "%02x", b));
        }
        return hex.toString();
    }

    private String randomDigits(int count) {
        StringBuilder digits = new StringBuilder();
        digits.append(1 + random.nextInt(9));
        while (digits.length() < count) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    private static String codeKey(String emailOrMobile) {
        return emailOrMobile == null ? "" : emailOrMobile.trim().toLowerCase(Locale.ROOT);
    }

    private void sendCode(String emailOrMobile) {
        String code = randomDigits(6);
        pendingCodes.put(codeKey(emailOrMobile), code);
        lastCodes.put(codeKey(emailOrMobile), code);
        System.out.println("[server] code for " + emailOrMobile + ": " + code);
    }

    /** Whether code is the one sent to this address; a matching code is used up. */
    private boolean useCode(String emailOrMobile, String code) {
        String sent = pendingCodes.get(codeKey(emailOrMobile));
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        pendingCodes.remove(codeKey(emailOrMobile));
        return true;
    }

    /**
     * The identity inside a sign-in stand-in's token: "gsi." + base64url(e-mail) for Google (channel "1"),
     * "fb." + base64url(account) for Facebook (channel "2"). Null when the token is not one of them.
     */
    private static String identity(String channel, String idToken) {
        String prefix = "1".equals(channel) ? "gsi." : "2".equals(channel) ? "fb." : null;
        if (prefix == null || !idToken.startsWith(prefix)) {
            return null;
        }
        try {
            String decoded = new String(Base64.getUrlDecoder().decode(idToken.substring(prefix.length())),
                    StandardCharsets.UTF_8).trim();
            if (decoded.isEmpty() || ("1".equals(channel) && !decoded.contains("@"))) {
                return null;
            }
            return "1".equals(channel) ? decoded.toLowerCase(Locale.ROOT) : decoded;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Account accountByIdentity(String channel, String identity) {
        return find(account -> identity.equals("1".equals(channel) ? account.googleEmail : account.facebookAccount));
    }

    private Account accountByEmail(String email) {
        return find(account -> account.email != null && account.email.equalsIgnoreCase(email));
    }

    private Account accountByMobile(String mobile) {
        return find(account -> mobile.equals(account.mobile));
    }

    // ---------------------------------------------------------------- account

    private JsonObject login(Map<String, String> params) {
        Account account = accounts.get(param(params, "name"));
        if (account == null) {
            return fail(FAILED, "account does not exist");
        }
        if (account.password == null || !account.password.equals(param(params, "password"))) {
            return fail(FAILED, "wrong password");
        }
        JsonObject data = userInfo(logIn(account, passwordChannel(account)), 0);
        if ("4".equals(account.channel) && !account.ownPassword) {
            // a guest account logging in by name keeps its generated password until it sets its own
            data.addProperty("auth_update_password", 1);
            data.addProperty("auth_update_password_force", 1);
        }
        return ok("login successful", data);
    }

    /** channel_id "3": a new account; "4": a guest, whose existing account logs in again with its password. */
    private JsonObject register(Map<String, String> params) {
        String name = param(params, "name");
        String password = param(params, "password");
        String channel = "4".equals(param(params, "channel_id")) ? "4" : "3";
        if (name.length() < 6) {
            return fail(FAILED, "the account name needs at least 6 characters");
        }
        if (password.length() < 6) {
            return fail(FAILED, "the password needs at least 6 characters");
        }
        if (!password.equals(param(params, "password_2"))) {
            return fail(FAILED, "the passwords do not match");
        }
        Account account = accounts.get(name);
        if (account != null) {
            if ("4".equals(channel) && "4".equals(account.channel) && password.equals(account.password)) {
                return ok("login successful", userInfo(logIn(account, "4"), 0));
            }
            return fail(FAILED, "the account name is taken");
        }
        account = newAccount(name, password, channel, param(params, "device_id"));
        account.platformBound = "3".equals(channel);
        return ok("registration successful", userInfo(logIn(account, channel), 1));
    }

    private JsonObject generateVcode(Map<String, String> params) {
        String digits = randomDigits(4);
        String gvid = randomHex(8);
        captchas.put(gvid, digits);
        JsonObject data = new JsonObject();
        data.addProperty("imagebase64", "data:image/png;base64," + Base64.getEncoder().encodeToString(DigitPng.draw(digits)));
        data.addProperty("gvid", gvid);
        return ok("ok", data);
    }

    /** The guest account last made on this device. */
    private JsonObject getNameByDevice(Map<String, String> params) {
        String deviceId = param(params, "device_id");
        Account found = null;
        for (Account account : accounts.values()) {
            if ("4".equals(account.channel) && !deviceId.isEmpty() && deviceId.equals(account.deviceId)) {
                found = account;
            }
        }
        if (found == null) {
            return fail(FAILED, "no guest account on this device");
        }
        JsonObject answer = ok("ok", null);
        answer.addProperty("data", found.name);
        return answer;
    }

    private JsonObject changePassword(Map<String, String> params) {
        Account account = accounts.get(param(params, "name"));
        if (account == null) {
            return fail(FAILED, "account does not exist");
        }
        if (account.password == null || !account.password.equals(param(params, "old_password"))) {
            return fail(FAILED, "wrong password");
        }
        String newPassword = param(params, "new_password");
        if (newPassword.length() < 6) {
            return fail(FAILED, "the password needs at least 6 characters");
        }
        if (!newPassword.equals(param(params, "confirm_password"))) {
            return fail(FAILED, "the passwords do not match");
        }
        account.password = newPassword;
        account.ownPassword = true;
        return ok("password changed", userInfo(logIn(account, passwordChannel(account)), 0));
    }

    private JsonObject getUserStatus(Map<String, String> params) {
        Account account = accounts.get(param(params, "name"));
        if (account == null) {
            return fail(FAILED, "account does not exist");
        }
        JsonObject data = new JsonObject();
        data.addProperty("email_status", account.email == null ? 0 : 1);
        return ok("ok", data);
    }

    private JsonObject findPasswordSendEmail(Map<String, String> params) {
        Account account = accounts.get(param(params, "name"));
        String email = param(params, "email");
        if (account == null) {
            return fail(FAILED, "account does not exist");
        }
        if (account.email == null || !account.email.equalsIgnoreCase(email)) {
            return fail(FAILED, "this e-mail address is not bound to the account");
        }
        sendCode(email);
        return ok("the code was sent to " + email, null);
    }

    /** verify_type "2": the code sent to the bound e-mail; "1": the code sent to the bound mobile. */
    private JsonObject resetPassword(Map<String, String> params) {
        Account account = accounts.get(param(params, "name"));
        if (account == null) {
            return fail(FAILED, "account does not exist");
        }
        String type = param(params, "verify_type");
        String address = "2".equals(type) ? account.email : "1".equals(type) ? account.mobile : null;
        if (address == null) {
            return fail(FAILED, "the account has nothing bound to verify with");
        }
        String password = param(params, "pwd_new");
        if (password.length() < 6) {
            return fail(FAILED, "the password needs at least 6 characters");
        }
        if (!password.equals(param(params, "pwd_new2"))) {
            return fail(FAILED, "the passwords do not match");
        }
        if (!useCode(address, param(params, "verify_value"))) {
            return fail(FAILED, "wrong verification code");
        }
        account.password = password;
        return ok("password reset", userInfo(logIn(account, passwordChannel(account)), 0));
    }

    private JsonObject checkToken(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        session.account.loginDays.add(LocalDate.now());
        return ok("ok", userInfo(session, 0));
    }

    /** Google / Facebook sign-in: the account of that identity, made on first sign-in (is_new 1). */
    private JsonObject thirdLogin(Map<String, String> params) {
        String channel = param(params, "channel_id");
        String identity = identity(channel, param(params, "id_token"));
        if (identity == null) {
            return fail(FAILED, "invalid sign-in token");
        }
        Account account = accountByIdentity(channel, identity);
        int isNew = 0;
        if (account == null) {
            String password = param(params, "password");
            account = newAccount(null, password.isEmpty() ? null : password, channel, param(params, "device_id"));
            if ("1".equals(channel)) {
                account.googleEmail = identity;
            } else {
                account.facebookAccount = identity;
            }
            isNew = 1;
        }
        return ok("login successful", userInfo(logIn(account, channel), isNew));
    }

    // ---------------------------------------------------------------- binding

    private JsonObject sendEmailVcode(Map<String, String> params) {
        String email = param(params, "email");
        String name = param(params, "name");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail(FAILED, "invalid e-mail address");
        }
        Account account = name.isEmpty() ? null : accounts.get(name);
        if (!name.isEmpty() && account == null) {
            return fail(FAILED, "account does not exist");
        }
        Account owner = accountByEmail(email);
        if (owner != null && owner != account) {
            return fail(FAILED, "this e-mail address is bound to another account");
        }
        sendCode(email);
        return ok("the code was sent to " + email, null);
    }

    /** The account is the token's, or the named one when a password comes with it. */
    private JsonObject bindEmail(Map<String, String> params) {
        String email = param(params, "email");
        String name = param(params, "name");
        String password = param(params, "password");
        Session session = null;
        Account account;
        if (!password.isEmpty()) {
            account = accounts.get(name);
            if (account == null) {
                return fail(FAILED, "account does not exist");
            }
            if (!password.equals(account.password)) {
                return fail(FAILED, "wrong password");
            }
        } else {
            session = session(params);
            if (session == null) {
                return badToken();
            }
            account = session.account;
            if (!name.isEmpty() && !name.equals(account.name)) {
                return fail(FAILED, "the login does not belong to " + name);
            }
        }
        Account owner = accountByEmail(email);
        if (owner != null && owner != account) {
            return fail(FAILED, "this e-mail address is bound to another account");
        }
        if (!useCode(email, param(params, "vcode"))) {
            return fail(FAILED, "wrong verification code");
        }
        account.email = email;
        if (session == null) {
            session = logIn(account, passwordChannel(account));
        }
        return ok("e-mail bound", userInfo(session, 0));
    }

    private JsonObject getBindStatus(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        Account account = session.account;
        JsonObject data = new JsonObject();
        data.addProperty("pt_bind", account.platformBound ? 1 : 0);
        data.addProperty("gg_bind", account.googleEmail != null ? 1 : 0);
        data.addProperty("fb_bind", account.facebookAccount != null ? 1 : 0);
        data.addProperty("email_bind", account.email != null ? 1 : 0);
        data.addProperty("mobile_bind", account.mobile != null ? 1 : 0);
        return ok("ok", data);
    }

    private JsonObject bindThirdUser(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        String channel = param(params, "channel_id");
        String identity = identity(channel, param(params, "id_token"));
        if (identity == null) {
            return fail(FAILED, "invalid sign-in token");
        }
        Account account = session.account;
        String network = "1".equals(channel) ? "Google" : "Facebook";
        Account owner = accountByIdentity(channel, identity);
        if (owner == account) {
            return fail(ALREADY_BOUND, "this " + network + " account is bound already");
        }
        if (owner != null) {
            return fail(ALREADY_BOUND, "this " + network + " account is bound to another account");
        }
        if (("1".equals(channel) ? account.googleEmail : account.facebookAccount) != null) {
            return fail(ALREADY_BOUND, "the account has a " + network + " account bound already");
        }
        if ("1".equals(channel)) {
            account.googleEmail = identity;
        } else {
            account.facebookAccount = identity;
        }
        return ok(network + " account bound", userInfo(session, 0));
    }

    /** Gives a Google / Facebook account a name and password of its own. */
    private JsonObject platformBind(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        Account account = session.account;
        String name = param(params, "name");
        String password = param(params, "password");
        if (account.platformBound) {
            return fail(FAILED, "the account has a name and password already");
        }
        if (name.length() < 6 || password.length() < 6) {
            return fail(FAILED, "name and password need at least 6 characters");
        }
        if (params.containsKey("affirm_psd") && !password.equals(param(params, "affirm_psd"))) {
            return fail(FAILED, "the passwords do not match");
        }
        if (accounts.containsKey(name) && accounts.get(name) != account) {
            return fail(FAILED, "the account name is taken");
        }
        accounts.remove(account.name);
        account.name = name;
        account.password = password;
        account.platformBound = true;
        accounts.put(name, account);
        JsonObject data = new JsonObject();
        data.addProperty("token", session.token);
        data.addProperty("name", account.name);
        data.addProperty("user_id", account.id);
        return ok("account bound", data);
    }

    private JsonObject sendMsg(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        String mobile = param(params, "mobile");
        if (!mobile.matches("\\+?[0-9]{6,16}")) {
            return fail(FAILED, "invalid mobile number");
        }
        Account owner = accountByMobile(mobile);
        if (owner != null && owner != session.account) {
            return fail(FAILED, "this mobile number is bound to another account");
        }
        sendCode(mobile);
        return ok("the code was sent to " + mobile, null);
    }

    private JsonObject bindMobile(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        String mobile = param(params, "mobile");
        Account owner = accountByMobile(mobile);
        if (owner != null && owner != session.account) {
            return fail(FAILED, "this mobile number is bound to another account");
        }
        if (!useCode(mobile, param(params, "vcode"))) {
            return fail(FAILED, "wrong verification code");
        }
        session.account.mobile = mobile;
        return ok("mobile bound", null);
    }

    private JsonObject getCodeNumber(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (String[] area : AREA_CODES) {
            JsonObject item = new JsonObject();
            item.addProperty("name", area[0]);
            item.addProperty("code_number", area[1]);
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok("ok", data);
    }

    /**
     * Players who paid and have no mobile bound are asked to bind one (is_show 1); state 0 counts the
     * prompts against the limit is_bindmobile, any other state prompts at every login.
     */
    private JsonObject getBindMobilePopupConf(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        Account account = session.account;
        JsonObject data = new JsonObject();
        data.addProperty("is_show", account.mobile == null && hasVerifiedOrder(account) ? 1 : 0);
        data.addProperty("state", 0);
        data.addProperty("is_bindmobile", 1);
        data.addProperty("is_force", 0);
        return ok("ok", data);
    }

    // ---------------------------------------------------------------- app and role

    private JsonObject active(Map<String, String> params) {
        String gid = param(params, "gid");
        if (!games.contains(param(params, "pid") + "/" + gid)) {
            return fail(FAILED, "unknown game");
        }
        JsonObject data = new JsonObject();
        data.addProperty("ball_switch", 1);
        data.addProperty("version_update", 0);
        data.addProperty("is_show_notice", notice.isEmpty() ? 0 : 1);
        data.addProperty("sdk_notice", notice.isEmpty() ? "" : baseUrl + "/web/notice");
        data.addProperty("service", baseUrl + "/web/service");
        data.addProperty("privacy", baseUrl + "/web/privacy");
        // user, pay and support get more parameters appended with "&"
        data.addProperty("user", baseUrl + "/web/user?gid=" + gid);
        data.addProperty("pay", baseUrl + "/web/pay?gid=" + gid);
        data.addProperty("support", baseUrl + "/web/support?gid=" + gid);
        data.addProperty("website", baseUrl + "/web/website");
        return ok("ok", data);
    }

    private JsonObject switchConfig(Map<String, String> params) {
        if (!games.contains(param(params, "pid") + "/" + param(params, "gid"))) {
            return fail(FAILED, "unknown game");
        }
        JsonObject data = new JsonObject();
        data.addProperty("ball_switch", 1);
        data.addProperty("google_pay", 1);
        data.addProperty("web_pay", 0);
        return ok("ok", data);
    }

    /** The account's gift code, shown until it is claimed. */
    private JsonObject giftInfo(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        Account account = session.account;
        JsonObject data = new JsonObject();
        data.addProperty("clear", "0");
        data.addProperty("is_show", account.giftClaimed ? "0" : "1");
        data.addProperty("pop_times", "3");
        data.addProperty("after_hide", "30");
        data.addProperty("code", account.giftCode);
        data.addProperty("bg_img", baseUrl + "/web/img/gift_bg.png");
        data.addProperty("code_img", baseUrl + "/web/img/" + account.giftCode + ".png");
        data.addProperty("tips", "Gift code " + account.giftCode + " copied");
        data.addProperty("url", baseUrl + "/web/gift");
        data.addProperty("icon", baseUrl + "/web/img/gift_icon.png");
        data.addProperty("icon_x", "0.85");
        data.addProperty("icon_y", "0.3");
        return ok("ok", data);
    }

    private JsonObject roleReport(String kind, Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        reports.add(kind + " user=" + session.account.id + " sid=" + param(params, "sid")
                + " role_id=" + param(params, "role_id") + " role_name=" + param(params, "role_name")
                + " role_level=" + param(params, "role_level"));
        return ok("ok", null);
    }

    /** The rating prompt, offered to players who paid and have not claimed their gift code. */
    private JsonObject androidComment(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        Account account = session.account;
        JsonObject data = new JsonObject();
        data.addProperty("is_show", hasVerifiedOrder(account) && !account.giftClaimed ? "1" : "0");
        data.addProperty("url", baseUrl + "/web/website");
        data.addProperty("clear", "0");
        data.addProperty("btn_hide_seconds", "3");
        data.addProperty("pop_times", "1");
        data.addProperty("after_hide", "5");
        data.addProperty("force", 0);
        data.addProperty("close_btn_width", "24");
        data.addProperty("close_btn_height", "24");
        data.addProperty("bg_img", baseUrl + "/web/img/comment_bg.png");
        data.addProperty("icon_x", "0.5");
        data.addProperty("icon_y", "0.5");
        data.addProperty("icon_size", "48");
        data.addProperty("copy_switch", 1);
        data.addProperty("star_heigh_grade_img", baseUrl + "/web/img/comment_high.png");
        data.addProperty("star_heigh_grade_code", account.giftCode);
        data.addProperty("star_low_grade_img", baseUrl + "/web/img/comment_low.png");
        data.addProperty("star_low_grade_code", account.giftCode);
        data.addProperty("tips", "Gift code " + account.giftCode + " copied");
        data.addProperty("code_img", baseUrl + "/web/img/" + account.giftCode + ".png");
        data.addProperty("is_new_user", account.loginDays.size() <= 1 ? "1" : "0");
        return ok("ok", data);
    }

    /** The refund notice, shown to users whose purchases were refunded. */
    private JsonObject refundPopup(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        Refund refund = refunds.get(session.account.id);
        boolean refunded = refund != null;
        // a delayed check (made keep_pop_se seconds after the notice was closed) uses up one more showing
        boolean keepPop = refunded && refund.keepPopNum > 0;
        if (keepPop && "1".equals(param(params, "is_delayed_check"))) {
            refund.keepPopNum--;
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_show", refunded ? 1 : 0);
        data.addProperty("type", refunded ? refund.type : 1);
        data.addProperty("title", "Refund notice");
        data.addProperty("content", refunded ? "Purchases on account " + session.account.name + " were refunded."
                : "No refunded purchases on account " + session.account.name + ".");
        data.addProperty("customer_btn_ss", 1);
        data.addProperty("customer_url", baseUrl + "/web/support?gid=" + param(params, "gid"));
        data.addProperty("force_btn_ss", 0);
        data.addProperty("close_delayed", refunded ? refund.closeDelayed : 0);
        data.addProperty("keep_pop_ss", keepPop ? 1 : 0);
        data.addProperty("keep_pop_num", refunded ? refund.keepPopNum : 0);
        data.addProperty("keep_pop_se", refunded ? refund.keepPopSeconds : 0);
        data.addProperty("lg_pop_ss", refunded ? 1 : 0);
        data.addProperty("lg_pop_num", 0);
        return ok("ok", data);
    }

    private JsonObject claimGift(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        Account account = session.account;
        if (!account.giftCode.equals(param(params, "code"))) {
            return fail(FAILED, "invalid gift code");
        }
        if (account.giftClaimed) {
            return fail(FAILED, "the gift was claimed already");
        }
        account.giftClaimed = true;
        return ok("gift claimed", null);
    }

    private JsonObject firebasePushData(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        session.account.firebaseToken = param(params, "firebase_token");
        return ok("ok", null);
    }

    // ---------------------------------------------------------------- payment

    /** The sum of price_amount in the product data of the account's verified purchases. */
    private JsonObject getMyRecharge(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        double total = 0;
        for (VerifiedOrder order : verifiedOrders) {
            if (session.account.id.equals(order.userId)) {
                try {
                    JsonObject product = JsonParser.parseString(order.productData).getAsJsonObject();
                    total += Double.parseDouble(product.get("price_amount").getAsString());
                } catch (RuntimeException e) {
                    // no price given for this product
                }
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", total);
        return ok("ok", data);
    }

    private JsonObject orderCheckPay(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        String userId = param(params, "user_id");
        if (!userId.isEmpty() && !userId.equals(session.account.id)) {
            return fail(FAILED, "the login does not belong to user " + userId);
        }
        String productId = param(params, "product_id");
        if (productId.isEmpty()) {
            return fail(FAILED, "no product");
        }
        Order order = new Order("PT" + randomHex(12), "ED" + System.currentTimeMillis() + randomDigits(4),
                session.account, productId);
        orders.put(order.payToken, order);
        JsonObject data = new JsonObject();
        data.addProperty("pay_token", order.payToken);
        data.addProperty("order_id", order.orderId);
        return ok("ok", data);
    }

    /**
     * inapp_data_signature must be base64(SHA-256(inapp_purchase_data)), which is how the billing
     * stand-in signs. A purchase is stored once; verifying it again answers success again.
     */
    private JsonObject googlePayVerify(Map<String, String> params) {
        String purchaseData = params.containsKey("inapp_purchase_data") ? params.get("inapp_purchase_data") : "";
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(purchaseData).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail(FAILED, "invalid purchase data");
        }
        String productId = purchase.has("productId") ? purchase.get("productId").getAsString() : "";
        String purchaseToken = purchase.has("purchaseToken") ? purchase.get("purchaseToken").getAsString() : "";
        if (productId.isEmpty() || purchaseToken.isEmpty()) {
            return fail(FAILED, "invalid purchase data");
        }
        if (!sha256Base64(purchaseData).equals(param(params, "inapp_data_signature"))) {
            return fail(FAILED, "invalid purchase signature");
        }
        for (VerifiedOrder verified : verifiedOrders) {
            if (verified.purchaseToken.equals(purchaseToken)) {
                return ok("purchase verified", null);
            }
        }
        String payToken = param(params, "developer_payload");
        String userId;
        if (!payToken.isEmpty()) {
            Order order = orders.get(payToken);
            if (order == null) {
                return fail(FAILED, "unknown order");
            }
            if (order.paid) {
                return fail(FAILED, "the order is paid already");
            }
            if (!order.productId.equals(productId)) {
                return fail(FAILED, "the purchase is not for the order's product");
            }
            order.paid = true;
            userId = order.account.id;
        } else {
            // a purchase resent without its order: the account id the purchase was made for
            userId = purchase.has("developerPayload") ? purchase.get("developerPayload").getAsString() : "";
        }
        String orderId = purchase.has("orderId") ? purchase.get("orderId").getAsString() : "";
        verifiedOrders.add(new VerifiedOrder(purchaseToken, orderId, productId, userId, payToken,
                param(params, "consumer_data"), param(params, "product_data")));
        return ok("purchase verified", null);
    }

    private static String sha256Base64(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Pays an order of the account's with platform coins. */
    private JsonObject coinConfirmPay(Map<String, String> params) {
        Session session = session(params);
        if (session == null) {
            return badToken();
        }
        Order order = orders.get(param(params, "order_token"));
        if (order == null || order.account != session.account) {
            return fail(FAILED, "unknown order");
        }
        if (!order.productId.equals(param(params, "product_id"))) {
            return fail(FAILED, "the order is for another product");
        }
        if (order.paid) {
            return fail(FAILED, "the order is paid already");
        }
        order.paid = true;
        return ok("paid with platform coins", null);
    }

    // ---------------------------------------------------------------- web pages

    private synchronized String page(String path, Map<String, String> params) {
        String title;
        String text;
        switch (path) {
            case "/web/service":
                title = "Terms of Service";
                text = "The terms of service of the game.";
                break;
            case "/web/privacy":
                title = "Privacy Policy";
                text = "How the game keeps and uses your data.";
                break;
            case "/web/user":
                title = "User Center";
                text = "Your account, game " + escape(param(params, "gid")) + ".";
                break;
            case "/web/pay":
                title = "Top-up";
                text = "Web top-up for game " + escape(param(params, "gid")) + ", server " + escape(param(params, "sid"))
                        + ", role " + escape(param(params, "role_name")) + ".";
                break;
            case "/web/support":
                title = "Customer Service";
                text = "Send a question to customer service about game " + escape(param(params, "gid")) + ".";
                break;
            case "/web/website":
                title = "Official Website";
                text = "News and events of the game.";
                break;
            case "/web/gift":
                title = "Gift Bag";
                text = "Collect your gift code here.";
                break;
            case "/web/notice":
                title = "Announcement";
                text = escape(notice);
                break;
            case "/wap/index":
                title = "SDK Web Entry";
                String redirect = param(params, "redirect_uri");
                // the game's data on the entry URL goes on to the page
                for (String key : new String[]{"sid", "cpsid", "role_id", "role_name"}) {
                    if (params.containsKey(key)) {
                        redirect += (redirect.contains("?") ? "&" : "?") + key + "="
                                + URLEncoder.encode(params.get(key), StandardCharsets.UTF_8);
                    }
                }
                text = "Continue to <a href=\"" + escape(redirect) + "\">" + escape(redirect) + "</a>.";
                break;
            default:
                return html("Not Found", "No page at " + escape(path) + ".");
        }
        Session session = session(params);
        if (session != null) {
            text += "</p><p>Signed in as " + escape(session.account.name) + ".";
        }
        return html(title, text);
    }

    /** A page with a heading and one or more paragraphs ("</p><p>" between them). */
    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + body + "</p></body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
