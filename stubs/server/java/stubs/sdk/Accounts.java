// Part of the stand-in for the SDK's own server (see SdkServer): the answers, built from each request.
package stubs.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Accounts {
    private static final int ERR_TOKEN = 101;
    private static final int ERR_LOGIN_TYPE = 102;
    private static final int ERR_PASSWORD = 102;
    private static final int ERR_REGISTERED = 103;
    private static final int ERR_ACTIVATION = 150;
    private static final int ERR_THIRD_PARTY_TAKEN = 103;
    // the game's WeChat app (res lilith_sdk_wechat_app_id) as registered with WeChat, and WeChat's API (the stand-in)
    private static final String WECHAT_APP_ID = "wx0000000000000000";
    private static final String WECHAT_APP_SECRET = "0123456789abcdef0123456789abcdef";
    private static final String WECHAT_API = "https://127.0.0.1:" + stubs.wechat.WeChatApiServer.PORT;

    /** An account the server made during the run. */
    public static final class Account {
        public final long uid;
        public final String token;
        /** The login types (5 WeChat, 6 QQ) of the third-party users bound to it. */
        public final List<Integer> bindings = new ArrayList<>();

        Account(long uid, String token) {
            this.uid = uid;
            this.token = token;
        }
    }

    private final Map<Long, Account> byUid = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
    private final PayOrders payOrders = new PayOrders();
    private final Associations associations = new Associations(this);
    private final Map<String, Account> byThirdParty = new HashMap<>();
    private final Map<String, String> weChatTokens = new HashMap<>();
    /** Lilith accounts: name -> account, and each one's password as the SDK sends it (MD5) */
    private final Map<String, Account> byName = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private long nextUid = 100001;
    private int refusal;
    private String activationCode;

    /** Only a test's own call sets this: every login is then refused with CODE (0 lets them through again). */
    public synchronized void refuseLogins(int code) {
        refusal = code;
    }

    /** The JSON answer for PATH, or null for a path the server doesn't know. */
    public synchronized String answer(String path, Map<String, String> params) {
        try {
            switch (path) {
                case "/api/sdk/version":
                    return new JSONObject().put("upgrade", false).put("notify", false).toString();
                case "/api/sdk/account/systime":
                    return new JSONObject().put("ts", System.currentTimeMillis() / 1000).toString();
                case "/api/sdk/account/login":
                    return login(params);
                case "/api/sdk/pay/order":
                    return payOrders.order(signedIn(params.get("app_uid"), params.get("app_token")), params);
                case "/api/sdk/account/bind":
                    if ("5".equals(params.get("type")) || "6".equals(params.get("type"))) {
                        return bind(params);
                    }
                    return associations.answer(path, params);
                case "/api/sdk/account/register":
                    return register(params);
                default:
                    return associations.answer(path, params);
            }
        } catch (JSONException | IOException e) {
            return error(500, e.toString());
        }
    }

    /** Only a test's own call sets this: a login then needs activation_code CODE, else error 150 (null: none needed). */
    public synchronized void requireActivation(String code) {
        activationCode = code;
    }

    /**
     * Quick (guest) login: one account a device; a stored account logs in again with its token. WeChat / QQ login: the
     * account the third-party user is bound to, or a new one.
     */
    private String login(Map<String, String> params) throws JSONException, IOException {
        if (refusal != 0) {
            return error(refusal, "login refused");
        }
        if (activationCode != null && !activationCode.equals(params.get("activation_code"))) {
            return error(ERR_ACTIVATION, "activation code required");
        }
        Account account;
        boolean registered = false;
        JSONObject reply = new JSONObject();
        if (params.containsKey("app_uid") && params.containsKey("app_token")) {
            account = byUid.get(Long.parseLong(params.get("app_uid")));
            if (account == null || !account.token.equals(params.get("app_token"))) {
                return error(ERR_TOKEN, "invalid token");
            }
        } else if ("7".equals(params.get("type"))) {
            account = byUid.get(Long.parseLong(params.get("player_id")));
            if (account == null || !account.token.equals(params.get("pass"))) {
                return error(ERR_TOKEN, "invalid token");
            }
        } else if ("0".equals(params.get("type"))) {
            String device = params.containsKey("android_id") ? params.get("android_id") : params.get("google_aid");
            account = byDevice.get(String.valueOf(device));
            if (account == null) {
                account = newAccount();
                byDevice.put(String.valueOf(device), account);
                registered = true;
            }
        } else if ("5".equals(params.get("type")) || "6".equals(params.get("type"))) {
            String[] user = thirdPartyUser(params, reply);
            if (user == null) {
                return error(ERR_TOKEN, "invalid third-party credentials");
            }
            account = byThirdParty.get(params.get("type") + ":" + user[0]);
            if (account == null) {
                account = newAccount();
                bindTo(account, params.get("type"), user[0]);
                registered = true;
            }
        } else if ("1".equals(params.get("type")) && "1".equals(params.get("auth_type"))) {
            long known = nextUid;
            account = associations.phoneLogin(params.get("player_id"), params.get("pass"));
            if (account == null) {
                return error(Associations.ERR_LOGIN_CODE, "wrong code");
            }
            registered = account.uid >= known;
        } else if ("1".equals(params.get("type")) && "0".equals(params.get("auth_type"))) {
            account = byName.get(params.get("player_id"));
            if (account == null || !passwords.get(account.uid).equals(params.get("pass"))) {
                return error(ERR_PASSWORD, "wrong name or password");
            }
        } else {
            return error(ERR_LOGIN_TYPE, "unsupported login type " + params.get("type"));
        }
        reply.put("app_uid", account.uid).put("app_token", account.token).put("is_reg", registered);
        reply.put("ip", params.get("remote_addr")); // the address the request came from, as the server sees it
        associations.describe(account, reply);
        JSONArray bindings = reply.has("bindings") ? reply.getJSONArray("bindings") : new JSONArray();
        for (Integer type : account.bindings) {
            bindings.put(type);
        }
        return reply.put("bindings", bindings).toString();
    }

    /** Binds the WeChat or QQ user of the request to the account of app_uid/app_token, unless another account has it. */
    private String bind(Map<String, String> params) throws JSONException, IOException {
        Account account = byUid.get(Long.parseLong(String.valueOf(params.get("app_uid"))));
        if (account == null || !account.token.equals(params.get("app_token"))) {
            return error(ERR_TOKEN, "invalid token");
        }
        JSONObject reply = new JSONObject();
        String[] user = thirdPartyUser(params, reply);
        if (user == null) {
            return error(ERR_TOKEN, "invalid third-party credentials");
        }
        Account owner = byThirdParty.get(params.get("type") + ":" + user[0]);
        if (owner != null && owner != account) {
            return reply.put("error", new JSONObject().put("code", ERR_THIRD_PARTY_TAKEN)
                    .put("message", "bound to another account")).toString();
        }
        bindTo(account, params.get("type"), user[0]);
        return reply.put("app_uid", account.uid).put("app_token", account.token).put("player_id", user[0]).toString();
    }

    /**
     * The open id and token of the third-party user a request signs in with, or null if they don't check out. WeChat
     * (type 5): player_id "wechat" with a sign-in code, which WeChat's server exchanges for the user's openid and an
     * access token, or an openid with the access token the server got for it; the reply gets wx_id / wx_token. QQ
     * (type 6): the openid and access token QQ handed the app.
     */
    private String[] thirdPartyUser(Map<String, String> params, JSONObject reply) throws JSONException, IOException {
        String id = params.get("player_id");
        String pass = params.get("pass");
        if (id == null || pass == null || id.isEmpty() || pass.isEmpty()) {
            return null;
        }
        if (!"5".equals(params.get("type"))) {
            return new String[]{id, pass};
        }
        if ("wechat".equals(id)) {
            JSONObject token = new JSONObject(new String(SdkServer.readAll(new URL(WECHAT_API
                    + "/sns/oauth2/access_token?appid=" + WECHAT_APP_ID + "&secret=" + WECHAT_APP_SECRET + "&code="
                    + URLEncoder.encode(pass, "UTF-8") + "&grant_type=authorization_code").openStream()),
                    StandardCharsets.UTF_8));
            if (!token.has("openid")) {
                return null;
            }
            id = token.getString("openid");
            weChatTokens.put(id, token.getString("access_token"));
        } else if (!pass.equals(weChatTokens.get(id))) {
            return null;
        }
        reply.put("wx_id", id).put("wx_token", weChatTokens.get(id));
        return new String[]{id, weChatTokens.get(id)};
    }

    private void bindTo(Account account, String type, String openId) {
        byThirdParty.put(type + ":" + openId, account);
        if (!account.bindings.contains(Integer.valueOf(type))) {
            account.bindings.add(Integer.valueOf(type));
        }
    }

    public PayOrders payOrders() {
        return payOrders;
    }

    public Associations associations() {
        return associations;
    }

    Account byUid(long uid) {
        return byUid.get(uid);
    }

    /** The account UID and TOKEN sign in as, or null. */
    Account signedIn(String uid, String token) {
        Account account = uid == null || !uid.matches("\\d+") ? null : byUid.get(Long.parseLong(uid));
        return account != null && account.token.equals(token) ? account : null;
    }

    /** A Lilith account: a free name (player_id) and its password (pass). */
    private String register(Map<String, String> params) throws JSONException {
        String name = params.get("player_id");
        if (name == null || params.get("pass") == null) {
            return error(ERR_PASSWORD, "name and password needed");
        }
        if (byName.containsKey(name)) {
            return error(ERR_REGISTERED, name + " is taken");
        }
        Account account = newAccount();
        byName.put(name, account);
        passwords.put(account.uid, params.get("pass"));
        return new JSONObject().put("app_uid", account.uid).put("app_token", account.token).toString();
    }

    Account newAccount() {
        Account account = new Account(nextUid++, UUID.randomUUID().toString().replace("-", ""));
        byUid.put(account.uid, account);
        return account;
    }

    static String error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
