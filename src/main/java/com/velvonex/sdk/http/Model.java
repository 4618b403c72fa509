/*
 * Callers build a Model with the context constructor, fill the parts they need through the getters
 * or set the optional ones, store the signature with setSign, then send toString() as the body.
 * Each nested part extends Part, so each part and the whole model go through the one shared Gson.
 * Device is not filled field by field: DeviceInfo's JSON is parsed into it, so only keys matching
 * its field names are kept. Most part fields have setters but no getters, because they exist only
 * to be written into the request.
 */
package com.velvonex.sdk.http;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.velvonex.sdk.bean.upFileBean;
import com.velvonex.sdk.common.DeviceInfo;
import com.velvonex.sdk.common.SdkInfo;
import com.velvonex.sdk.configuration.CoreConfig;
import com.velvonex.sdk.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Request envelope of the Velvonex server: one JSON object whose keys are the parts below (snake
 * case, as the server names them) plus "sign". toString() is the request body; each part's
 * toString() is that part's JSON, the text UrlParamsUtil.getSign signs. Both use the same Gson, so
 * a part reads the same in the body and in the sign. Parts left null are left out of both.
 */
public class Model {

    /**
     * No HTML escaping, so text such as "=" in Base64 data stays as it is in the body and the sign.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private AnalysisData analysis_data;
    private ChannelPlatform channel_platform;
    private ChannelProduct channel_product;
    /**
     * Written as a JSON array of {click_time, event_tag} objects. The constructor starts it empty,
     * so it is sent as [] rather than being left out.
     */
    private List<Click> clicks;
    /**
     * Free-form part; only a page's own request (getSign of the web pay screens) carries it.
     */
    private JsonObject custom;
    private Device device;
    private Extend extend;
    private Facebook facebook;
    private feedback feedback;
    private Firebase firebase;
    private Game game;
    private GameProduct game_product;
    private message message;
    private Order order;
    private Other other;
    private PaymentsChannel payments_channel;
    private Role role;
    private Time time;
    private User user;
    private Verify verify;
    /**
     * Null until setSign is called, so a body built before that has no sign key.
     */
    private String sign;

    /**
     * Empty model, for Gson.
     */
    public Model() {

    }

    /**
     * A request with the common parts filled in: the device, the game and channel from the config
     * asset and the manifest, and the time of the request. The parts callers fill are created empty;
     * extend, feedback, firebase, message and custom stay null until set.
     */
    public Model(Context context) {
        // Each part created here is non-null, so callers can chain getX().setY() without checks. A
        // part whose fields are all null is written as {}, but User is written as {"user_type":0},
        // because its int field has no null.
        user = new User();
        role = new Role();
        order = new Order();
        game_product = new GameProduct();
        payments_channel = new PaymentsChannel();
        channel_product = new ChannelProduct();
        analysis_data = new AnalysisData();
        clicks = new ArrayList<>();
        facebook = new Facebook();
        other = new Other();
        verify = new Verify();
        time = new Time();
        // Stamped once when the Model is built, so a Model built long before it is sent still
        // carries the earlier time.
        time.timestamp = TimeUtil.unixTimeString();

        // Round-trips through text: DeviceInfo's JSON is parsed into Device by field name. Keys
        // with no matching field are dropped, missing strings stay null and a missing net_type
        // becomes 0.
        device = GSON.fromJson(DeviceInfo.getInstance(context.getApplicationContext())
                .getDeviceInfoV2(context).toString(), Device.class);

        SdkInfo sdkInfo = SdkInfo.newInstance();
        game = new Game();
        // Set regardless of the config asset, unlike the ids filled in below.
        game.sdk_version = sdkInfo.getSdkVersion();
        channel_platform = new ChannelPlatform();
        // Taken from SdkInfo, so it is present even when CoreConfig is null.
        channel_platform.af_channel = sdkInfo.getAFChannel(context);
        // CoreConfig is null when the config asset cannot be read; the game and channel ids then
        // stay out of the request.
        CoreConfig coreConfig = CoreConfig.getInstance(context);
        if (coreConfig != null) {
            game.game_id = coreConfig.getAppId();
            game.analysis_id = coreConfig.getAnalysisId();
            channel_platform.channel = coreConfig.getVelvonexChannel();
            channel_platform.store_name = coreConfig.getVelvonexStoreName();
        }
    }

    public AnalysisData getAnalysis_data() {
        return analysis_data;
    }

    public ChannelPlatform getChannel_platform() {
        return channel_platform;
    }

    public ChannelProduct getChannel_product() {
        return channel_product;
    }

    /**
     * Returns the list itself, so PayEventObserver adds its clicks straight into what gets
     * serialized.
     */
    public List<Click> getClicks() {
        return clicks;
    }

    /**
     * No setter exists and neither constructor assigns it, so it is null on a Model built with new
     * Model(context).
     */
    public JsonObject getCustom() {
        return custom;
    }

    public Device getDevice() {
        return device;
    }

    public Extend getExtend() {
        return extend;
    }

    /**
     * extend starts as null, so its key is absent from the body and the parts until this is
     * called.
     */
    public void setExtend(Extend extend) {
        this.extend = extend;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public feedback getFeedback() {
        return feedback;
    }

    public void setFeedback(feedback feedback) {
        this.feedback = feedback;
    }

    /**
     * Write-only here: no getter returns the part, so it must be fully filled before it is passed
     * in.
     */
    public void setFirebase(Firebase firebase) {
        this.firebase = firebase;
    }

    public Game getGame() {
        return game;
    }

    public GameProduct getGame_product() {
        return game_product;
    }

    public message getMessage() {
        return message;
    }

    /**
     * message starts as null, so a request without messages carries no message key.
     */
    public void setMessage(message message) {
        this.message = message;
    }

    public Order getOrder() {
        return order;
    }

    public Other getOther() {
        return other;
    }

    public PaymentsChannel getPayments_channel() {
        return payments_channel;
    }

    public Role getRole() {
        return role;
    }

    public Time getTime() {
        return time;
    }

    public User getUser() {
        return user;
    }

    public Verify getVerify() {
        return verify;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String toString() {
        // Serializes the whole envelope, including sign once it is set. Nested parts are written
        // by Gson directly, not through their toString(), but the same Gson gives the same text.
        return GSON.toJson(this);
    }

    /**
     * A part of the request; its toString() is its JSON.
     */
    public abstract static class Part {
        /**
         * Inherited by every part, so a part's text is the plain JSON of its non-null fields. For
         * example, an Order with order_sn "A1" gives {"order_sn":"A1"}.
         */
        @Override
        public String toString() {
            return GSON.toJson(this);
        }
    }

    public static class User extends Part {
        private String user_id;
        private String access_token;
        private String user_name;
        private String nick_name;
        private String email;
        private String openid;
        private String password;
        private String new_password;
        /**
         * 0 email, 1 tourist, 2 facebook, 3 google, 4 naver, 5 twitter, 6 huawei, 7 kakao.
         */
        private int user_type;
        private String user_from;

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }

        public String getUser_name() {
            return user_name;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getOpenid() {
            return openid;
        }

        public void setOpenid(String openid) {
            this.openid = openid;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getNew_password() {
            return new_password;
        }

        public void setNew_password(String new_password) {
            this.new_password = new_password;
        }

        public int getUser_type() {
            return user_type;
        }

        public void setUser_type(int user_type) {
            this.user_type = user_type;
        }

        public void setUser_from(String user_from) {
            this.user_from = user_from;
        }
    }

    public static class Role extends Part {
        private String role_id;
        private String role_name;
        private String role_level;
        private String role_server_id;
        private String role_server_name;
        private String role_account_id;

        public void setRole_id(String role_id) {
            this.role_id = role_id;
        }

        public void setRole_name(String role_name) {
            this.role_name = role_name;
        }

        public void setRole_level(String role_level) {
            this.role_level = role_level;
        }

        public void setRole_server_id(String role_server_id) {
            this.role_server_id = role_server_id;
        }

        public void setRole_server_name(String role_server_name) {
            this.role_server_name = role_server_name;
        }

        public void setRole_account_id(String role_account_id) {
            this.role_account_id = role_account_id;
        }
    }

    public static class Order extends Part {
        private String order_sn;

        public String getOrder_sn() {
            return order_sn;
        }

        public void setOrder_sn(String order_sn) {
            this.order_sn = order_sn;
        }
    }

    /**
     * Every value is a string, so amounts go out as text: 1.99 in the main unit becomes "199".
     */
    public static class GameProduct extends Part {
        /**
         * The game's own order id.
         */
        private String out_trade_no;
        /**
         * Amount in cents.
         */
        private String currency_amount;
        private String currency_code;
        private String product_id;
        private String product_name;
        private String product_count;
        private String cash_back;
        /**
         * Game server address told of the payment.
         */
        private String request_url;

        public String getOut_trade_no() {
            return out_trade_no;
        }

        public void setOut_trade_no(String out_trade_no) {
            this.out_trade_no = out_trade_no;
        }

        public String getCurrency_amount() {
            return currency_amount;
        }

        public void setCurrency_amount(String currency_amount) {
            this.currency_amount = currency_amount;
        }

        public void setCurrency_code(String currency_code) {
            this.currency_code = currency_code;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getProduct_name() {
            return product_name;
        }

        public void setProduct_name(String product_name) {
            this.product_name = product_name;
        }

        public String getProduct_count() {
            return product_count;
        }

        public void setProduct_count(String product_count) {
            this.product_count = product_count;
        }

        public void setCash_back(String cash_back) {
            this.cash_back = cash_back;
        }

        public void setRequest_url(String request_url) {
            this.request_url = request_url;
        }
    }

    public static class PaymentsChannel extends Part {
        /**
         * The only field of this part; until it is set the part is written as {}.
         */
        private String payments_channel_id;

        public void setPayments_channel_id(String payments_channel_id) {
            this.payments_channel_id = payments_channel_id;
        }
    }

    public static class ChannelProduct extends Part {
        /**
         * Base64 (URL safe, no wrap) of the store purchase {originalJson, signature}.
         */
        private String channel_data;

        public String getChannel_data() {
            return channel_data;
        }

        public void setChannel_data(String channel_data) {
            this.channel_data = channel_data;
        }
    }

    /**
     * Only exists in a request once setExtend is called, since the constructor leaves extend null.
     */
    public static class Extend extends Part {
        private String real_currency_code;
        /**
         * "midas_coin" or "midas_goods".
         */
        private String midas;

        public void setReal_currency_code(String real_currency_code) {
            this.real_currency_code = real_currency_code;
        }

        public void setMidas(String midas) {
            this.midas = midas;
        }
    }

    public static class Firebase extends Part {
        /**
         * "login_before" or "login_after".
         */
        private String action;
        private String instance_id;
        private String push_token;

        public void setAction(String action) {
            this.action = action;
        }

        public void setInstance_id(String instance_id) {
            this.instance_id = instance_id;
        }

        public void setPush_token(String push_token) {
            this.push_token = push_token;
        }
    }

    public static class feedback extends Part {
        private String description;

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Its Integer fields stay null, and so are left out, until the int setters box a value. This
     * differs from User.user_type, which is always written.
     */
    public static class message extends Part {
        private String text;
        /**
         * 1 sent by the player, 2 by customer service.
         */
        private Integer from_type;
        private Integer page;
        private Integer per_page;
        /**
         * Each upFileBean is written under its own field names, with null fields dropped. A list
         * left unset gives no attachments key.
         */
        private List<upFileBean> attachments;

        public void setText(String text) {
            this.text = text;
        }

        public void setFrom_type(int from_type) {
            this.from_type = from_type;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setPer_page(int per_page) {
            this.per_page = per_page;
        }

        public void setAttachments(List<upFileBean> attachments) {
            this.attachments = attachments;
        }
    }

    public static class AnalysisData extends Part {
        private String event;
        private String date_ver;
        /**
         * AppsFlyer uid, sent with the first "active" event.
         */
        private String af_id;

        public void setEvent(String event) {
            this.event = event;
        }

        public void setDate_ver(String date_ver) {
            this.date_ver = date_ver;
        }

        public void setAf_id(String af_id) {
            this.af_id = af_id;
        }
    }

    /**
     * One entry of clicks. Both values are text, so times and tags go out exactly as the caller
     * formats them.
     */
    public static class Click extends Part {
        private String click_time;
        private String event_tag;

        public void setClick_time(String click_time) {
            this.click_time = click_time;
        }

        public void setEvent_tag(String event_tag) {
            this.event_tag = event_tag;
        }
    }

    public static class Facebook extends Part {
        /**
         * Separate from User.access_token, so the two tokens do not overwrite each other in the
         * body.
         */
        private String access_token;

        public void setAccess_token(String access_token) {
            this.access_token = access_token;
        }
    }

    public static class Other extends Part {
        /**
         * "1" zh-cn, "2" zh-tw/hk/mo, "3" other, "4" ko-kr, "5" ja-jp.
         */
        private String language;
        /**
         * Unlike Verify's api_action, this one carries no fixed list of values in the code.
         */
        private String api_action;
        private String item_identifier;

        public void setLanguage(String language) {
            this.language = language;
        }

        public void setApi_action(String api_action) {
            this.api_action = api_action;
        }

        public void setItem_identifier(String item_identifier) {
            this.item_identifier = item_identifier;
        }
    }

    public static class Verify extends Part {
        /**
         * "register", "forgetPassword", "bind", "create", "giftEmail".
         */
        private String api_action;
        private String code;
        /**
         * "email".
         */
        private String way;

        public void setApi_action(String api_action) {
            this.api_action = api_action;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setWay(String way) {
            this.way = way;
        }
    }

    /**
     * The device, as DeviceInfo.getDeviceInfoV2 reports it.
     */
    public static class Device extends Part {
        private String device_id;
        private String screen_height;
        private String screen_width;
        private String ios_idfa;
        private String android_imei;
        private String android_adv_id;
        private String android_id;
        private String device_name;
        private String os_ver;
        private String sdk_ver;
        private String package_name;
        private String os_type;
        /**
         * A primitive int: a missing key leaves 0, and a numeric string is converted by Gson. A
         * non-numeric value makes the parse, and so the Model constructor, throw.
         */
        private int net_type;
        private String user_agent;
        private String language;
        private String lang;
        private String country;
    }

    public static class Time extends Part {
        /**
         * Unix time of the request in seconds.
         */
        private String timestamp;
    }

    /**
     * game_id and analysis_id stay null, and are left out, when the config asset cannot be read.
     * sdk_version is set by the context constructor either way.
     */
    public static class Game extends Part {
        /**
         * JH_APPID of the config asset.
         */
        private String game_id;
        /**
         * JH_ANALYSIS_ID of the config asset.
         */
        private String analysis_id;
        private String sdk_version;
    }

    /**
     * channel and store_name depend on CoreConfig, while af_channel is filled from SdkInfo even
     * without it.
     */
    public static class ChannelPlatform extends Part {
        /**
         * "VELVONEX Channel" of the config asset.
         */
        private String channel;
        /**
         * JH_STORE_NAME of the config asset.
         */
        private String store_name;
        /**
         * CHANNEL meta-data of the manifest.
         */
        private String af_channel;
    }
}
