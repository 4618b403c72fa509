// Stand-in for the Velvonex SDK's server: the host behind com.velvonex.sdk.http.VelvonexHttpHelper's base URL
// (https://sdk-api.example/v1/, set with the system property velvonex.base_url) that the SDK's Retrofit
// RequestApi talks to. It can't be reached from here, so this plain HTTP server on a loopback port answers the
// same paths under /v1/. Requests are POSTs whose JSON body is an http.Model; the server checks its "sign"
// (utils/UrlParamsUtil.getSign with the PAY_SIGN key of assets/velvonex_core_config.json) and its game id.
// "token" is a signed form post; android/* are plain JSON. Every answer is JSON {"ret": "1" | "0", "msg",
// "content"}. Accounts, sessions, verification codes, orders, customer-service messages and reports live in
// memory, and every answer is worked out from the request and that state. It also takes the files the
// customer-service screen uploads (PUT /v1/files/...) and serves them, the gift pictures and the web pay page.
// Verification codes it "sends" are printed on standard output as "[velvonex server] code for X: 123456" and
// kept for lastCode. A test can take a path down (setDown): it is then answered with HTTP 503, as in an outage.
package standin.velvonex;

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
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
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
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class VelvonexServer {

    /** The Model parts UrlParamsUtil.getSign signs, in its order. */
    private static final String[] SIGNED_PARTS = {
            "analysis_data", "channel_platform", "channel_product", "clicks", "custom", "device", "extend",
            "facebook", "feedback", "game", "game_product", "message", "order", "other", "payments_channel",
            "role", "time", "user", "verify"
    };
    private static final String[] PERSONAL_ITEMS = {
            "editPassword", "bindEmail", "accountChange", "rechargeCenter", "useProtocol", "accountCancellation"
    };
    private static final String GIFT_PICTURE = "gift/bind_email.png";
    /** The user centre's tabs (suspendTab/obtain/), in order, each with its title; the SDK leaves out "customer". */
    private static final String[][] USER_CENTER_TABS = {
            {"customer", "Customer service"}, {"personal", "Account"}, {"faq", "FAQ"}
    };

    /** A player's account. Read-only outside the server. */
    public static class Account {
        final String userId;
        /** How it was made: 0 e-mail, 1 guest, 2 Facebook, 3 Google. */
        final int userType;
        String userName;
        String nickName;
        /** The e-mail address it logs in with or has bound; null when none. */
        String email;
        /** The password as the SDK sends it (StringUtil.generatePassword); null until one is set. */
        String password;
        String googleId;
        /** The account typed into the Facebook login stand-in, read from the token. */
        String facebookAccount;
        String facebookUserId;

        Account(String userId, int userType) {
            this.userId = userId;
            this.userType = userType;
        }

        public String getUserId() {
            return userId;
        }

        public int getUserType() {
            return userType;
        }

        public String getUserName() {
            return userName;
        }

        public String getEmail() {
            return email;
        }

        public boolean hasPassword() {
            return password != null;
        }

        public String getGoogleId() {
            return googleId;
        }

        public String getFacebookAccount() {
            return facebookAccount;
        }
    }

    /** An order made by order/create/, paid by a verified Google Play purchase or by Midas. */
    public static class Order {
        final String orderSn;
        final Account account;
        final String productId;
        final String channelProductId;
        final String productName;
        /** In cents, as the SDK sends it. */
        final String amount;
        final String currencyCode;
        final String realCurrencyCode;
        final String outTradeNo;
        final String notifyUrl;
        final String payType;
        final String roleId;
        final String roleName;
        final String serverId;
        boolean paid;
        String purchaseToken;
        String paidWith;

        Order(String orderSn, Account account, String productId, String channelProductId, JsonObject gameProduct,
              JsonObject role, String realCurrencyCode, String payType) {
            this.orderSn = orderSn;
            this.account = account;
            this.productId = productId;
            this.channelProductId = channelProductId;
            this.productName = text(gameProduct, "product_name");
            this.amount = text(gameProduct, "currency_amount");
            this.currencyCode = text(gameProduct, "currency_code");
            this.realCurrencyCode = realCurrencyCode;
            this.outTradeNo = text(gameProduct, "out_trade_no");
            this.notifyUrl = text(gameProduct, "request_url");
            this.payType = payType;
            this.roleId = text(role, "role_id");
            this.roleName = text(role, "role_name");
            this.serverId = text(role, "role_server_id");
        }

        public String getOrderSn() {
            return orderSn;
        }

        public String getUserId() {
            return account.userId;
        }

        public String getChannelProductId() {
            return channelProductId;
        }

        /** The currency Google Play charges in (extend.real_currency_code), "" when not given. */
        public String getRealCurrencyCode() {
            return realCurrencyCode;
        }

        /** The game's own order id. */
        public String getOutTradeNo() {
            return outTradeNo;
        }

        public boolean isPaid() {
            return paid;
        }

        /** "google" or "midas_coin" / "midas_goods"; null while unpaid. */
        public String getPaidWith() {
            return paidWith;
        }
    }

    private static class Message {
        /** 1 from the player, 2 from customer service. */
        final int fromType;
        final String text;
        final long createTime;
        final JsonArray attachments;

        Message(int fromType, String text, long createTime, JsonArray attachments) {
            this.fromType = fromType;
            this.text = text;
            this.createTime = createTime;
            this.attachments = attachments;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("from_type", fromType);
            json.addProperty("text", text);
            json.addProperty("create_time", String.valueOf(createTime));
            json.add("attachments", attachments.deepCopy());
            return json;
        }
    }

    private static class UploadedFile {
        final String contentType;
        final byte[] bytes;

        UploadedFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private interface Route {
        JsonObject answer(JsonObject request);
    }

    private final String appId;
    private final String signKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, String> productMapping = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> faqs = new ArrayList<>();
    private final Map<String, String> deviceAccounts = new HashMap<>();
    private final Map<String, List<Message>> messages = new HashMap<>();
    private final Map<String, Boolean> unreadReplies = new HashMap<>();
    private final Map<String, UploadedFile> files = new HashMap<>();
    private final List<String> statistics = new ArrayList<>();
    private final List<String> firebaseReports = new ArrayList<>();
    private final List<String> feedback = new ArrayList<>();
    private final List<String> replenishments = new ArrayList<>();
    private final Set<String> downPaths = new HashSet<>();
    private final List<String> maliciousRefunders = new ArrayList<>();
    private boolean webPay;
    private int nextId = 200001;
    private HttpServer server;
    private String baseUrl;

    /**
     * appId is the game's JH_APPID, signKey its PAY_SIGN (both in assets/velvonex_core_config.json); signKey
     * is also the jh_sign of the "token" check.
     */
    public VelvonexServer(String appId, String signKey) {
        this.appId = appId;
        this.signKey = signKey;
        routes.put("authorize/", this::login);
        routes.put("register", this::register);
        routes.put("randomUser", this::guestUser);
        routes.put("oauth/japan/randomUser", this::guestLogin);
        routes.put("bindAccount", this::bindAccount);
        routes.put("emailOperate", this::bindEmail);
        routes.put("verify", this::verify);
        routes.put("forgetPassword", this::forgetPassword);
        routes.put("changePassword", this::changePassword);
        routes.put("changePasswordV2", this::changePassword);
        routes.put("user/setPassword", this::setPassword);
        routes.put("user/isMaliciousRefunds/", this::isMaliciousRefunds);
        routes.put("gift/getGiftInfo/", this::giftInfo);
        routes.put("suspendTab/obtain/", this::userCenterItems);
        routes.put("suspendTab/faq", this::faq);
        routes.put("suspendTab/getServiceEmail", this::serviceEmail);
        routes.put("suspendTab/obtainIDetails/", this::userCenterDetails);
        routes.put("sendGameFeedback", this::gameFeedback);
        routes.put("log", this::log);
        routes.put("firebase_log", this::firebaseLog);
        routes.put("share/getShareContent", this::shareContent);
        routes.put("order/fetchAllPayments/", this::fetchAllPayments);
        routes.put("order/productIdMapping/", this::productIdMapping);
        routes.put("order/create/", this::createOrder);
        routes.put("order/getRepairOrderInfo", this::repairOrderInfo);
        routes.put("order/sdkNotify/", this::sdkNotify);
        routes.put("midas/saveOrderStatus", this::midasOrderStatus);
        routes.put("midas/additionalOrder", this::midasAdditionalOrder);
        routes.put("ticket/message/attachment/signatures", this::attachmentSignatures);
        routes.put("ticket/message/create", this::createMessage);
        routes.put("ticket/message/list", this::listMessages);
        routes.put("ticket/message/stats", this::messageStats);
        routes.put("ticket/message/stats/reset", this::resetMessageStats);
    }

    /** A game product and the Google Play product (sku) it is sold as. */
    public synchronized void addProduct(String productId, String channelProductId) {
        productMapping.put(productId, channelProductId);
    }

    /** A question of the user centre FAQ; type 1 login, 2 game, 3 recharge, 4 other. */
    public synchronized void addFaq(int type, String title, String content) {
        JsonObject faq = new JsonObject();
        faq.addProperty("faq_title", title);
        faq.addProperty("faq_content", content);
        faq.addProperty("type", type);
        faqs.add(faq);
    }

    /** Whether order/fetchAllPayments/ sends players to the web pay page instead of Google Play (off by default). */
    public synchronized void setWebPay(boolean webPay) {
        this.webPay = webPay;
    }

    /** Whether a path (e.g. "order/sdkNotify/") is down: answered with HTTP 503 until it is up again. */
    public synchronized void setDown(String path, boolean down) {
        if (down) {
            downPaths.add(path);
        } else {
            downPaths.remove(path);
        }
    }

    private synchronized boolean isDown(String path) {
        return downPaths.contains(path);
    }

    /** Starts on a free loopback port; returns the base URL for velvonex.base_url, e.g. "http://127.0.0.1:41234/v1/". */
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
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/";
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // ---------------------------------------------------------------- state for tests

    public synchronized Account accountByEmail(String email) {
        return findByEmail(email);
    }

    public synchronized Account accountByName(String userName) {
        return findByName(userName);
    }

    public synchronized List<Account> accounts() {
        return Collections.unmodifiableList(new ArrayList<>(accounts.values()));
    }

    /** The accounts each device backed up (the SDK's Base64 text), by android_id. */
    public synchronized Map<String, String> deviceBackups() {
        return new HashMap<>(deviceAccounts);
    }

    public synchronized List<Order> orders() {
        return Collections.unmodifiableList(new ArrayList<>(orders.values()));
    }

    /** The last code sent to this e-mail address, null when none was. */
    public synchronized String lastCode(String email) {
        return lastCodes.get(codeKey(email));
    }

    /** Statistics reports (log), e.g. "login user=200001" or "clicks user=200001 tags=[a, b]". */
    public synchronized List<String> statistics() {
        return Collections.unmodifiableList(new ArrayList<>(statistics));
    }

    /** Push token reports (firebase_log), e.g. "login_after user=200001 instance=... token=...". */
    public synchronized List<String> firebaseReports() {
        return Collections.unmodifiableList(new ArrayList<>(firebaseReports));
    }

    /** Game feedback, "user_id: text" (the text decoded from Base64). */
    public synchronized List<String> feedback() {
        return Collections.unmodifiableList(new ArrayList<>(feedback));
    }

    /** Orders the SDK asked to replenish (midas/additionalOrder), by order_sn. */
    public synchronized List<String> replenishments() {
        return Collections.unmodifiableList(new ArrayList<>(replenishments));
    }

    /** The user's customer-service messages, oldest first, as "player: text" / "support: text". */
    public synchronized List<String> messages(String userId) {
        List<String> lines = new ArrayList<>();
        for (Message message : messagesOf(userId)) {
            lines.add((message.fromType == 1 ? "player: " : "support: ") + message.text);
        }
        return lines;
    }

    /** Customer service answers the user: a message from support, unread until ticket/message/stats/reset. */
    public synchronized void replyAsSupport(String userId, String text) {
        messagesOf(userId).add(new Message(2, text, System.currentTimeMillis() / 1000, new JsonArray()));
        unreadReplies.put(userId, true);
    }

    /** An e-mail account made elsewhere (another device or the web site), with its password. */
    public synchronized Account addEmailAccount(String email, String password) {
        Account account = newAccount(0);
        account.userName = email;
        account.nickName = email;
        account.email = email;
        account.password = sentPassword(password);
        return account;
    }

    /** The player changes the password of an e-mail account elsewhere. */
    public synchronized void changePassword(String email, String password) {
        findByEmail(email).password = sentPassword(password);
    }

    /** The store reports the user as one who refunds purchases after using them (user/isMaliciousRefunds/). */
    public synchronized void flagMaliciousRefunds(String userId) {
        maliciousRefunders.add(userId);
    }

    /** Whether support replied since the user last had the messages reset to read (ticket/message/stats/reset). */
    public synchronized boolean hasUnreadReplies(String userId) {
        return unreadReplies.getOrDefault(userId, false);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.startsWith("/v1/") ? path.substring(4) : path.replaceFirst("^/+", "");
            String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] body = readBody(exchange.getRequestBody());
            if (path.startsWith("files/")) {
                serveFile(exchange, method, path, body);
            } else if (path.equals(GIFT_PICTURE)) {
                send(exchange, 200, "image/png", solidPng(0xF0, 0xB0, 0x40));
            } else if (path.equals("pay/web")) {
                send(exchange, 200, "text/html; charset=utf-8", webPayPage(exchange.getRequestURI().getRawQuery())
                        .getBytes(StandardCharsets.UTF_8));
            } else if (isDown(path)) {
                sendJson(exchange, 503, fail("service unavailable"));
            } else if (!"POST".equals(method)) {
                sendJson(exchange, 405, fail("only POST is answered here"));
            } else {
                JsonObject answer = dispatch(path, new String(body, StandardCharsets.UTF_8));
                sendJson(exchange, answer == null ? 404 : 200, answer == null ? fail("unknown path " + path) : answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(exchange, 500, fail("server error: " + e));
        }
    }

    private synchronized JsonObject dispatch(String path, String body) {
        if (path.equals("token")) {
            return token(decodeForm(body));
        }
        if (path.equals("android/setTokenByAndroid") || path.equals("android/getTokenByAndroid")) {
            JsonObject request;
            try {
                request = JsonParser.parseString(body).getAsJsonObject();
            } catch (RuntimeException e) {
                return fail("the body is not a JSON object");
            }
            return path.endsWith("setTokenByAndroid") ? setTokenByAndroid(request) : getTokenByAndroid(request);
        }
        Route route = routes.get(path);
        if (route == null) {
            return null;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("the body is not a JSON object");
        }
        if (!sign(body).equals(text(request, "sign"))) {
            return fail("sign error");
        }
        if (!appId.equals(text(part(request, "game"), "game_id"))) {
            return fail("unknown game");
        }
        return route.answer(request);
    }

    /** What UrlParamsUtil.getSign makes of the body: MD5 of "part=<its JSON>&..." and the key. */
    private String sign(String body) {
        Map<String, String> raw = rawMembers(body);
        StringBuilder text = new StringBuilder();
        for (String name : SIGNED_PARTS) {
            String value = raw.get(name);
            if (value == null || value.equals("null")) {
                continue;
            }
            if (name.equals("clicks")) {
                // The SDK signs new org.json.JSONArray(clicks): Android's JSONArray wraps beans it does not
                // know as null, so every click reads "null" there.
                int count = JsonParser.parseString(value).getAsJsonArray().size();
                value = "[" + String.join(",", Collections.nCopies(count, "null")) + "]";
            }
            text.append('&').append(name).append('=').append(value);
        }
        text.append('&').append(signKey);
        return md5(text.substring(1));
    }

    /** The text of each member's value of the top-level JSON object, as it stands in the body. */
    private static Map<String, String> rawMembers(String json) {
        Map<String, String> members = new HashMap<>();
        int[] at = {skipSpace(json, 0)};
        if (at[0] >= json.length() || json.charAt(at[0]) != '{') {
            return members;
        }
        at[0]++;
        while (true) {
            at[0] = skipSpace(json, at[0]);
            if (at[0] >= json.length() || json.charAt(at[0]) == '}') {
                return members;
            }
            int keyStart = at[0];
            skipValue(json, at);
            String key = JsonParser.parseString(json.substring(keyStart, at[0])).getAsString();
            at[0] = skipSpace(json, at[0]) + 1;
            at[0] = skipSpace(json, at[0]);
            int valueStart = at[0];
            skipValue(json, at);
            members.put(key, json.substring(valueStart, at[0]));
            at[0] = skipSpace(json, at[0]);
            if (at[0] < json.length() && json.charAt(at[0]) == ',') {
                at[0]++;
            }
        }
    }

    private static int skipSpace(String json, int at) {
        while (at < json.length() && Character.isWhitespace(json.charAt(at))) {
            at++;
        }
        return at;
    }

    /** Moves at[0] past one JSON value (string, object, array or literal). */
    private static void skipValue(String json, int[] at) {
        int depth = 0;
        boolean inString = false;
        while (at[0] < json.length()) {
            char c = json.charAt(at[0]);
            if (inString) {
                if (c == '\\') {
                    at[0]++;
                } else if (c == '"') {
                    inString = false;
                    if (depth == 0) {
                        at[0]++;
                        return;
                    }
                }
            } else if (c == '"') {
                inString = true;
            } else if (c == '{' || c == '[') {
                depth++;
            } else if (c == '}' || c == ']') {
                if (depth == 0) {
                    return;
                }
                depth--;
                if (depth == 0) {
                    at[0]++;
                    return;
                }
            } else if (depth == 0 && (c == ',' || c == ':' || Character.isWhitespace(c))) {
                return;
            }
            at[0]++;
        }
    }

    private void serveFile(HttpExchange exchange, String method, String path, byte[] body) throws IOException {
        String key = path.substring("files/".length());
        if ("PUT".equals(method)) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            synchronized (this) {
                files.put(key, new UploadedFile(type == null ? "application/octet-stream" : type, body));
            }
            send(exchange, 200, "text/plain; charset=utf-8", new byte[0]);
            return;
        }
        UploadedFile file;
        synchronized (this) {
            file = files.get(key);
        }
        if (file == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("no file " + key).getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, file.contentType, file.bytes);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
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

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(String msg, JsonElement content) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", "1");
        answer.addProperty("msg", msg);
        if (content != null) {
            answer.add("content", content);
        }
        return answer;
    }

    private static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", "0");
        answer.addProperty("msg", msg);
        return answer;
    }

    private static JsonObject notLoggedIn() {
        return fail("not logged in, please log in again");
    }

    /** A part of the request (user, verify, ...); an empty object when it is absent. */
    private static JsonObject part(JsonObject request, String name) {
        JsonElement element = request.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /** A trimmed text member, "" when it is absent or null. */
    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString().trim();
    }

    private static int number(JsonObject object, String name, int fallback) {
        try {
            return Integer.parseInt(text(object, name));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the SDK's StringUtil.generatePassword makes of a password before sending it. */
    private static String sentPassword(String password) {
        int run = 0;
        for (char c : password.toCharArray()) {
            run = Character.digit(c, 16) >= 0 ? run + 1 : 0;
            if (run >= 32) {
                return password;
            }
        }
        return md5(password + md5(password));
    }

    private static boolean passwordMatches(Account account, String sent) {
        return account.password != null && !sent.isEmpty() && account.password.equals(sentPassword(sent));
    }

    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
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

    private String randomLetters(int count) {
        String letters = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
        StringBuilder text = new StringBuilder();
        while (text.length() < count) {
            text.append(letters.charAt(random.nextInt(letters.length())));
        }
        return text.toString();
    }

    private static String codeKey(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private void sendCode(String email) {
        String code = randomDigits(6);
        pendingCodes.put(codeKey(email), code);
        lastCodes.put(codeKey(email), code);
        System.out.println("[velvonex server] code for " + email + ": " + code);
    }

    /** Whether code is the one sent to this address; a matching code is used up. */
    private boolean useCode(String email, String code) {
        String sent = pendingCodes.get(codeKey(email));
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        pendingCodes.remove(codeKey(email));
        return true;
    }

    private Account newAccount(int userType) {
        Account account = new Account(String.valueOf(nextId++), userType);
        accounts.put(account.userId, account);
        return account;
    }

    private String logIn(Account account) {
        String sessionId = randomHex(16);
        sessions.put(sessionId, account);
        return sessionId;
    }

    /** The logged-in account of user.access_token, which must be user.user_id's when that is given. */
    private Account session(JsonObject request) {
        JsonObject user = part(request, "user");
        Account account = sessions.get(text(user, "access_token"));
        String userId = text(user, "user_id");
        if (account == null || (!userId.isEmpty() && !userId.equals(account.userId))) {
            return null;
        }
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

    private Account findByEmail(String email) {
        return find(account -> account.email != null && account.email.equalsIgnoreCase(email));
    }

    private Account findByName(String userName) {
        return find(account -> userName.equals(account.userName));
    }

    private Account findByGoogleId(String googleId) {
        return find(account -> googleId.equals(account.googleId));
    }

    private Account findByFacebook(String facebookAccount) {
        return find(account -> facebookAccount.equals(account.facebookAccount));
    }

    private Account findByFacebookUserId(String userId) {
        return find(account -> userId.equals(account.facebookUserId));
    }

    /**
     * The account a request's user part names without a session: its user_id, else by user_from / user_type
     * the e-mail address, the open id (Google id or Facebook user id) or the user name.
     */
    private Account namedAccount(JsonObject user) {
        String userId = text(user, "user_id");
        if (!userId.isEmpty()) {
            return accounts.get(userId);
        }
        String from = text(user, "user_from");
        int type = number(user, "user_type", -1);
        if ("google".equals(from) || type == 3) {
            return findByGoogleId(text(user, "openid"));
        }
        if ("facebook".equals(from) || type == 2) {
            return findByFacebookUserId(text(user, "openid"));
        }
        // user_type is always sent (0 when the caller leaves it unset), so a user_from names the account first.
        if ("email".equals(from) || (type == 0 && from.isEmpty())) {
            String email = text(user, "email");
            return findByEmail(email.isEmpty() ? text(user, "user_name") : email);
        }
        return findByName(text(user, "user_name"));
    }

    /**
     * The account inside a Facebook login stand-in token, "fb." + base64url(account); null when the token
     * is not one.
     */
    private static String facebookIdentity(String accessToken) {
        // A Facebook access token from the real Facebook SDK is an opaque string that does not
        // start with "fb.", so it gives null here and its login or bind is refused.
        if (!accessToken.startsWith("fb.")) {
            return null;
        }
        try {
            String identity = new String(Base64.getUrlDecoder().decode(accessToken.substring(3)),
                    StandardCharsets.UTF_8).trim();
            return identity.isEmpty() ? null : identity;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The user part of a login answer. */
    private static JsonObject userInfo(Account account, String sessionId) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.userId);
        user.addProperty("user_name", account.userName);
        user.addProperty("nick_name", account.nickName == null ? account.userName : account.nickName);
        user.addProperty("session_id", sessionId);
        user.addProperty("email", account.email == null ? "" : account.email);
        user.addProperty("set_password", account.password == null ? 0 : 1);
        return user;
    }

    private static JsonObject userContent(JsonObject user) {
        JsonObject content = new JsonObject();
        content.add("user", user);
        return content;
    }

    // ---------------------------------------------------------------- account

    /** user_type 0 e-mail and 1 guest log in with the password; 2 Facebook and 3 Google are made on first login. */
    private JsonObject login(JsonObject request) {
        JsonObject user = part(request, "user");
        int type = number(user, "user_type", -1);
        Account account;
        if (type == 0 || type == 1) {
            String name = type == 0 && !text(user, "email").isEmpty() ? text(user, "email") : text(user, "user_name");
            account = type == 0 ? findByEmail(name) : findByName(name);
            if (account == null) {
                return fail("account does not exist");
            }
            if (!passwordMatches(account, text(user, "password"))) {
                return fail("wrong password");
            }
        } else if (type == 2) {
            String identity = facebookIdentity(text(part(request, "facebook"), "access_token"));
            if (identity == null) {
                return fail("invalid Facebook access token");
            }
            account = findByFacebook(identity);
            if (account == null) {
                account = newAccount(2);
                account.facebookAccount = identity;
                account.facebookUserId = text(user, "openid");
                account.userName = text(user, "user_name").isEmpty() ? identity : text(user, "user_name");
                account.nickName = text(user, "nick_name");
            }
        } else if (type == 3) {
            String googleId = text(user, "openid");
            if (googleId.isEmpty()) {
                return fail("no Google account id");
            }
            account = findByGoogleId(googleId);
            if (account == null) {
                account = newAccount(3);
                account.googleId = googleId;
                account.userName = text(user, "user_name").isEmpty() ? googleId : text(user, "user_name");
                account.nickName = text(user, "nick_name");
            }
        } else {
            return fail("unsupported user_type " + text(user, "user_type"));
        }
        return ok("login successful", userContent(userInfo(account, logIn(account))));
    }

    private JsonObject register(JsonObject request) {
        JsonObject user = part(request, "user");
        String email = text(user, "email");
        String password = text(user, "password");
        if (!isEmail(email)) {
            return fail("invalid e-mail address");
        }
        if (password.isEmpty()) {
            return fail("no password");
        }
        if (findByEmail(email) != null) {
            return fail("this e-mail address is registered already");
        }
        if (!useCode(email, text(part(request, "verify"), "code"))) {
            return fail("wrong verification code");
        }
        Account account = newAccount(0);
        account.userName = email;
        account.nickName = email;
        account.email = email;
        account.password = sentPassword(password);
        return ok("registration successful", null);
    }

    /** A new guest account (not logged in) with a generated name and password, the password in plain text. */
    private JsonObject guestUser(JsonObject request) {
        String password = randomLetters(10);
        Account account = newGuest(password);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.userId);
        user.addProperty("user_name", account.userName);
        user.addProperty("password", password);
        return ok("guest account made", userContent(user));
    }

    /** A new guest account, logged in; its plain-text password comes back as "password". */
    private JsonObject guestLogin(JsonObject request) {
        String password = randomLetters(10);
        Account account = newGuest(password);
        JsonObject user = userInfo(account, logIn(account));
        user.addProperty("password", password);
        return ok("login successful", userContent(user));
    }

    private Account newGuest(String password) {
        String name;
        do {
            name = "vx" + randomDigits(8);
        } while (findByName(name) != null);
        Account account = newAccount(1);
        account.userName = name;
        account.nickName = name;
        account.password = sentPassword(password);
        return account;
    }

    /** Binds the identity in the request (by user_type: 0 e-mail and password, 2 Facebook, 3 Google) to the logged-in account. */
    private JsonObject bindAccount(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        JsonObject user = part(request, "user");
        int type = number(user, "user_type", -1);
        if (type == 0) {
            String email = text(user, "email");
            if (!isEmail(email) || text(user, "password").isEmpty()) {
                return fail("an e-mail address and a password are needed");
            }
            Account owner = findByEmail(email);
            if (owner != null && owner != account) {
                return fail("this e-mail address is bound to another account");
            }
            account.email = email;
            account.password = sentPassword(text(user, "password"));
        } else if (type == 2) {
            String identity = facebookIdentity(text(part(request, "facebook"), "access_token"));
            if (identity == null) {
                return fail("invalid Facebook access token");
            }
            Account owner = findByFacebook(identity);
            if (owner != null && owner != account) {
                return fail("this Facebook account is bound to another account");
            }
            account.facebookAccount = identity;
            account.facebookUserId = text(user, "openid");
        } else if (type == 3) {
            String googleId = text(user, "openid");
            Account owner = googleId.isEmpty() ? null : findByGoogleId(googleId);
            if (googleId.isEmpty() || (owner != null && owner != account)) {
                return fail(googleId.isEmpty() ? "no Google account id" : "this Google account is bound to another account");
            }
            account.googleId = googleId;
        } else {
            return fail("unsupported user_type " + text(user, "user_type"));
        }
        return ok("account bound", null);
    }

    /** Sends a code to user.email for verify.api_action register, forgetPassword, giftEmail or bind. */
    private JsonObject verify(JsonObject request) {
        JsonObject user = part(request, "user");
        String email = text(user, "email");
        String action = text(part(request, "verify"), "api_action");
        if (!isEmail(email)) {
            return fail("invalid e-mail address");
        }
        Account owner = findByEmail(email);
        switch (action) {
            case "register":
                if (owner != null) {
                    return fail("this e-mail address is registered already");
                }
                break;
            case "forgetPassword":
                if (owner == null) {
                    return fail("no account has this e-mail address");
                }
                break;
            case "giftEmail":
            case "bind":
                if (owner != null && owner != namedAccount(user)) {
                    return fail("this e-mail address is bound to another account");
                }
                break;
            default:
                return fail("unknown api_action " + action);
        }
        sendCode(email);
        return ok("the code was sent to " + email, null);
    }

    private JsonObject bindEmail(JsonObject request) {
        JsonObject user = part(request, "user");
        Account account = namedAccount(user);
        String email = text(user, "email");
        if (account == null) {
            return fail("account does not exist");
        }
        if (!isEmail(email)) {
            return fail("invalid e-mail address");
        }
        Account owner = findByEmail(email);
        if (owner != null && owner != account) {
            return fail("this e-mail address is bound to another account");
        }
        if (!useCode(email, text(part(request, "verify"), "code"))) {
            return fail("wrong verification code");
        }
        account.email = email;
        return ok("e-mail bound", null);
    }

    private JsonObject forgetPassword(JsonObject request) {
        JsonObject user = part(request, "user");
        String email = text(user, "email");
        String password = text(user, "new_password");
        Account account = findByEmail(email);
        if (account == null) {
            return fail("no account has this e-mail address");
        }
        if (password.isEmpty()) {
            return fail("no new password");
        }
        if (!useCode(email, text(part(request, "verify"), "code"))) {
            return fail("wrong verification code");
        }
        account.password = sentPassword(password);
        return ok("password reset", null);
    }

    /** The account named by the user part (see namedAccount), its password checked, gets new_password. */
    private JsonObject changePassword(JsonObject request) {
        JsonObject user = part(request, "user");
        Account account = namedAccount(user);
        String password = text(user, "new_password");
        if (account == null) {
            return fail("account does not exist");
        }
        if (account.password == null) {
            return fail("the account has no password yet");
        }
        if (!passwordMatches(account, text(user, "password"))) {
            return fail("wrong password");
        }
        if (password.isEmpty()) {
            return fail("no new password");
        }
        account.password = sentPassword(password);
        return ok("password changed", null);
    }

    /** verify.api_action "create": the logged-in account, which has no password yet, gets new_password. */
    private JsonObject setPassword(JsonObject request) {
        Account account = session(request);
        String password = text(part(request, "user"), "new_password");
        if (account == null) {
            return notLoggedIn();
        }
        if (!"create".equals(text(part(request, "verify"), "api_action"))) {
            return fail("unknown api_action");
        }
        if (account.password != null) {
            return fail("the account has a password already");
        }
        if (password.isEmpty()) {
            return fail("no new password");
        }
        account.password = sentPassword(password);
        return ok("password set", null);
    }

    /** Whether the logged-in user was flagged with flagMaliciousRefunds. */
    private JsonObject isMaliciousRefunds(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        JsonObject content = new JsonObject();
        content.addProperty("is_malicious_refunds_user", maliciousRefunders.contains(account.userId));
        return ok("ok", content);
    }

    /** The device's saved accounts (Base64 text the SDK made), per android_id and game. */
    private JsonObject setTokenByAndroid(JsonObject request) {
        String androidId = text(request, "android_id");
        if (androidId.isEmpty() || !appId.equals(text(request, "game_id"))) {
            return fail(androidId.isEmpty() ? "no android_id" : "unknown game");
        }
        deviceAccounts.put(androidId, text(request, "data"));
        return ok("saved", null);
    }

    private JsonObject getTokenByAndroid(JsonObject request) {
        String androidId = text(request, "android_id");
        if (!appId.equals(text(request, "game_id"))) {
            return fail("unknown game");
        }
        String data = deviceAccounts.get(androidId);
        if (data == null) {
            return fail("nothing saved for this device");
        }
        JsonObject content = new JsonObject();
        content.addProperty("data", data);
        return ok("ok", content);
    }

    /**
     * The game server's check of a login: authorize_code is the session id, sign is
     * md5("authorize_code=..&jh_app_id=..&jh_sign=<key>&time=..").
     */
    private JsonObject token(Map<String, String> form) {
        String code = form.getOrDefault("authorize_code", "");
        String gameId = form.getOrDefault("jh_app_id", "");
        String time = form.getOrDefault("time", "");
        if (!appId.equals(gameId)) {
            return fail("unknown game");
        }
        String expected = md5("authorize_code=" + code + "&jh_app_id=" + gameId + "&jh_sign=" + signKey + "&time=" + time);
        if (!expected.equals(form.get("sign"))) {
            return fail("sign error");
        }
        Account account = sessions.get(code);
        if (account == null) {
            return fail("invalid authorize_code");
        }
        JsonObject content = new JsonObject();
        content.addProperty("user_id", account.userId);
        content.addProperty("user_name", account.userName);
        content.addProperty("session_id", code);
        return ok("ok", content);
    }

    // ---------------------------------------------------------------- user centre and statistics

    /** Gift pictures for binding an e-mail address, while the account has none bound. */
    private JsonObject giftInfo(JsonObject request) {
        Account account = namedAccount(part(request, "user"));
        if (account == null) {
            return fail("account does not exist");
        }
        JsonArray pictures = new JsonArray();
        if (account.email == null) {
            pictures.add(baseUrl + GIFT_PICTURE);
        }
        JsonObject content = new JsonObject();
        content.add("content", pictures);
        return ok("ok", content);
    }

    private JsonObject userCenterItems(JsonObject request) {
        JsonArray items = new JsonArray();
        for (String[] tab : USER_CENTER_TABS) {
            JsonObject item = new JsonObject();
            item.addProperty("item_identifier", tab[0]);
            item.addProperty("item", tab[1]);
            items.add(item);
        }
        return ok("ok", items);
    }

    private JsonObject faq(JsonObject request) {
        JsonArray content = new JsonArray();
        for (JsonObject faq : faqs) {
            content.add(faq.deepCopy());
        }
        return ok("ok", content);
    }

    private JsonObject serviceEmail(JsonObject request) {
        JsonObject content = new JsonObject();
        content.addProperty("email", "support@sdk-api.example");
        return ok("ok", content);
    }

    /** The "personal" page's items; e-mail accounts have their address already, so no bindEmail. */
    private JsonObject userCenterDetails(JsonObject request) {
        String identifier = text(part(request, "other"), "item_identifier");
        if (!identifier.equals("personal")) {
            return fail("unknown item_identifier " + identifier);
        }
        int type = number(part(request, "user"), "user_type", -1);
        JsonArray content = new JsonArray();
        for (String mark : PERSONAL_ITEMS) {
            if (type == 0 && mark.equals("bindEmail")) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("item_mark", mark);
            content.add(item);
        }
        return ok("ok", content);
    }

    private JsonObject gameFeedback(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        String description = text(part(request, "feedback"), "description");
        String decoded;
        try {
            decoded = new String(Base64.getMimeDecoder().decode(description), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return fail("the feedback is not Base64 text");
        }
        if (decoded.trim().isEmpty()) {
            return fail("empty feedback");
        }
        feedback.add(account.userId + ": " + decoded);
        return ok("thank you for your feedback", null);
    }

    private JsonObject log(JsonObject request) {
        JsonObject analysis = part(request, "analysis_data");
        String event = text(analysis, "event");
        if (event.isEmpty()) {
            return fail("no event");
        }
        StringBuilder report = new StringBuilder(event).append(" user=").append(text(part(request, "user"), "user_id"));
        String role = text(part(request, "role"), "role_id");
        if (!role.isEmpty()) {
            report.append(" role=").append(role);
        }
        if (!text(analysis, "af_id").isEmpty()) {
            report.append(" af_id=").append(text(analysis, "af_id"));
        }
        if (event.equals("clicks")) {
            List<String> tags = new ArrayList<>();
            JsonElement clicks = request.get("clicks");
            if (clicks != null && clicks.isJsonArray()) {
                for (JsonElement click : clicks.getAsJsonArray()) {
                    tags.add(text(click.getAsJsonObject(), "event_tag"));
                }
            }
            report.append(" tags=").append(tags);
        }
        statistics.add(report.toString());
        return ok("ok", null);
    }

    private JsonObject firebaseLog(JsonObject request) {
        JsonObject firebase = part(request, "firebase");
        String token = text(firebase, "push_token");
        if (token.isEmpty()) {
            return fail("no push token");
        }
        firebaseReports.add(text(firebase, "action") + " user=" + text(part(request, "user"), "user_id")
                + " instance=" + text(firebase, "instance_id") + " token=" + token);
        return ok("ok", null);
    }

    private JsonObject shareContent(JsonObject request) {
        JsonObject content = new JsonObject();
        content.addProperty("link", baseUrl + "share?game_id=" + appId);
        return ok("ok", content);
    }

    // ---------------------------------------------------------------- payment

    private JsonObject fetchAllPayments(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        JsonObject content = new JsonObject();
        content.addProperty("web_pay_status", webPay ? "1" : "0");
        content.addProperty("web_pay_url", baseUrl + "pay/web?user_id=" + account.userId);
        return ok("ok", content);
    }

    private JsonObject productIdMapping(JsonObject request) {
        if (session(request) == null) {
            return notLoggedIn();
        }
        String productId = text(part(request, "game_product"), "product_id");
        String channelProductId = productMapping.get(productId);
        if (channelProductId == null) {
            return fail("unknown product " + productId);
        }
        JsonObject content = new JsonObject();
        content.addProperty("channel_product_id", channelProductId);
        return ok("ok", content);
    }

    private JsonObject createOrder(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        JsonObject gameProduct = part(request, "game_product");
        String productId = text(gameProduct, "product_id");
        String channelProductId = productMapping.get(productId);
        if (channelProductId == null) {
            return fail("unknown product " + productId);
        }
        if (text(gameProduct, "currency_amount").isEmpty()) {
            return fail("no amount");
        }
        Order order = new Order("VX" + System.currentTimeMillis() + randomDigits(4), account, productId,
                channelProductId, gameProduct, part(request, "role"), text(part(request, "extend"), "real_currency_code"),
                text(part(request, "payments_channel"), "payments_channel_id"));
        orders.put(order.orderSn, order);
        JsonObject orderJson = new JsonObject();
        orderJson.addProperty("order_sn", order.orderSn);
        JsonObject content = new JsonObject();
        content.add("order", orderJson);
        return ok("order created", content);
    }

    /** The order of the logged-in account named by order.order_sn; null when there is none. */
    private Order ownOrder(JsonObject request, Account account) {
        Order order = orders.get(text(part(request, "order"), "order_sn"));
        return order != null && order.account == account ? order : null;
    }

    private JsonObject repairOrderInfo(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        Order order = ownOrder(request, account);
        if (order == null) {
            return fail("unknown order");
        }
        JsonObject content = new JsonObject();
        try {
            content.addProperty("money", new BigDecimal(order.amount).movePointLeft(2).toPlainString());
        } catch (NumberFormatException e) {
            content.addProperty("money", order.amount);
        }
        content.addProperty("pay_type", order.payType);
        content.addProperty("goods_id", order.productId);
        content.addProperty("goods_name", order.productName);
        content.addProperty("cp_trade_sn", order.outTradeNo);
        content.addProperty("game_url", order.notifyUrl);
        content.addProperty("money_type", order.currencyCode);
        content.addProperty("game_role_id", order.roleId);
        content.addProperty("game_role_name", order.roleName);
        content.addProperty("role_server_id", order.serverId);
        return ok("ok", content);
    }

    /**
     * Settles an order with a Google Play purchase: channel_product.channel_data is Base64 (URL safe) of
     * {originalJson, signature}. The signature must be base64(SHA-256(originalJson)), which is how the billing
     * stand-in signs; the purchase must be of the order's Google product and not settle another order.
     * Settling the same order with the same purchase again answers success again.
     */
    private JsonObject sdkNotify(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        Order order = ownOrder(request, account);
        if (order == null) {
            return fail("unknown order");
        }
        JsonObject receipt;
        JsonObject purchase;
        try {
            String channelData = text(part(request, "channel_product"), "channel_data");
            receipt = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(channelData),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            purchase = JsonParser.parseString(text(receipt, "originalJson")).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("invalid purchase data");
        }
        // This differs from Google Play, which signs originalJson with RSA under the app's own
        // key, so the check is made with the app's public key. Here only a SHA-256 digest is
        // compared, which any client that hashes the JSON can produce, and a real Play signature
        // never matches it.
        if (!sha256Base64(text(receipt, "originalJson")).equals(text(receipt, "signature"))) {
            return fail("invalid purchase signature");
        }
        String token = text(purchase, "purchaseToken");
        if (token.isEmpty() || !order.channelProductId.equals(text(purchase, "productId"))) {
            return fail("the purchase is not for the order's product");
        }
        String profileId = text(purchase, "obfuscatedProfileId");
        if (!profileId.isEmpty() && !profileId.equals(order.orderSn)) {
            return fail("the purchase was made for order " + profileId);
        }
        for (Order other : orders.values()) {
            if (other != order && token.equals(other.purchaseToken)) {
                return fail("the purchase settled order " + other.orderSn + " already");
            }
        }
        if (order.paid && !token.equals(order.purchaseToken)) {
            return fail("the order is paid already");
        }
        order.paid = true;
        order.purchaseToken = token;
        order.paidWith = "google";
        return ok("order paid", null);
    }

    private static String sha256Base64(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject midasOrderStatus(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        Order order = ownOrder(request, account);
        String midas = text(part(request, "extend"), "midas");
        if (order == null) {
            return fail("unknown order");
        }
        if (!midas.equals("midas_coin") && !midas.equals("midas_goods")) {
            return fail("not a Midas order");
        }
        if (order.paid && !midas.equals(order.paidWith)) {
            return fail("the order is paid already");
        }
        order.paid = true;
        order.paidWith = midas;
        return ok("order paid", null);
    }

    private JsonObject midasAdditionalOrder(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        Order order = ownOrder(request, account);
        if (order == null) {
            return fail("unknown order");
        }
        replenishments.add(order.orderSn);
        return ok("replenishment saved", null);
    }

    private String webPayPage(String query) {
        Map<String, String> params = decodeForm(query);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Top-up</title></head><body><h1>Top-up</h1>"
                + "<p>Web top-up for player " + params.getOrDefault("user_id", "").replaceAll("[^0-9]", "")
                + ".</p></body></html>";
    }

    // ---------------------------------------------------------------- customer service

    private List<Message> messagesOf(String userId) {
        List<Message> list = messages.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(userId, list);
        }
        return list;
    }

    /** Where each attachment can be uploaded (PUT) and read back, under files/<user>/<random>/<name>. */
    private JsonObject attachmentSignatures(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        JsonElement attachments = part(request, "message").get("attachments");
        if (attachments == null || !attachments.isJsonArray() || attachments.getAsJsonArray().size() == 0) {
            return fail("no attachments");
        }
        JsonArray signed = new JsonArray();
        for (JsonElement element : attachments.getAsJsonArray()) {
            JsonObject attachment = element.getAsJsonObject();
            String name = text(attachment, "filename").replaceAll("[^A-Za-z0-9._-]", "_");
            String path = account.userId + "/" + randomHex(8) + "/" + (name.isEmpty() ? "file" : name);
            JsonObject file = new JsonObject();
            file.addProperty("filename", text(attachment, "filename"));
            file.addProperty("content_type", text(attachment, "content_type"));
            file.addProperty("path", path);
            file.addProperty("upload_url", baseUrl + "files/" + path);
            file.addProperty("download_url", baseUrl + "files/" + path);
            file.addProperty("url", baseUrl + "files/" + path);
            signed.add(file);
        }
        JsonObject content = new JsonObject();
        content.add("attachments", signed);
        return ok("ok", content);
    }

    private JsonObject createMessage(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        JsonObject message = part(request, "message");
        JsonElement attachments = message.get("attachments");
        JsonArray files = attachments != null && attachments.isJsonArray() ? attachments.getAsJsonArray() : new JsonArray();
        String text = text(message, "text");
        if (text.isEmpty() && files.size() == 0) {
            return fail("empty message");
        }
        Message created = new Message(1, text, System.currentTimeMillis() / 1000, files);
        messagesOf(account.userId).add(created);
        return ok("message sent", created.toJson());
    }

    /** A page of the user's messages, newest first (the SDK turns each page round). */
    private JsonObject listMessages(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        JsonObject message = part(request, "message");
        int page = Math.max(1, number(message, "page", 1));
        int perPage = Math.max(1, number(message, "per_page", 10));
        List<Message> list = messagesOf(account.userId);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) {
            items.add(list.get(list.size() - 1 - i).toJson());
        }
        JsonObject content = new JsonObject();
        content.addProperty("total_page", Math.max(1, (list.size() + perPage - 1) / perPage));
        content.add("items", items);
        return ok("ok", content);
    }

    private JsonObject messageStats(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        JsonObject content = new JsonObject();
        content.addProperty("new_message", unreadReplies.getOrDefault(account.userId, false));
        return ok("ok", content);
    }

    private JsonObject resetMessageStats(JsonObject request) {
        Account account = session(request);
        if (account == null) {
            return notLoggedIn();
        }
        unreadReplies.put(account.userId, false);
        return ok("ok", null);
    }

    // ---------------------------------------------------------------- pictures

    /** A 96x96 PNG of one colour. Written by hand (zlib from java.util.zip), so nothing from java.awt is needed. */
    private static byte[] solidPng(int red, int green, int blue) {
        int size = 96;
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    deflater.write(0);
                    for (int x = 0; x < size; x++) {
                        deflater.write(red);
                        deflater.write(green);
                        deflater.write(blue);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            writeInt(header, size);
            writeInt(header, size);
            header.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }
}
