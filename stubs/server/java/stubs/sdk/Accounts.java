// Part of the stand-in for the SDK's own server (see SdkServer): the answers, built from each request.
package stubs.sdk;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Accounts {
    private static final int ERR_TOKEN = 101;
    private static final int ERR_LOGIN_TYPE = 102;
    private static final int ERR_PASSWORD = 102;
    private static final int ERR_REGISTERED = 103;
    private static final int ERR_ACTIVATION = 150;

    /** An account the server made during the run. */
    public static final class Account {
        public final long uid;
        public final String token;

        Account(long uid, String token) {
            this.uid = uid;
            this.token = token;
        }
    }

    private final Map<Long, Account> byUid = new HashMap<>();
    private final Map<String, Account> byDevice = new HashMap<>();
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
                case "/api/sdk/account/register":
                    return register(params);
                default:
                    return null;
            }
        } catch (JSONException e) {
            return error(500, e.toString());
        }
    }

    /** Only a test's own call sets this: a login then needs activation_code CODE, else error 150 (null: none needed). */
    public synchronized void requireActivation(String code) {
        activationCode = code;
    }

    /** Quick (guest) login: one account a device; a stored account logs in again with its token. */
    private String login(Map<String, String> params) throws JSONException {
        if (refusal != 0) {
            return error(refusal, "login refused");
        }
        if (activationCode != null && !activationCode.equals(params.get("activation_code"))) {
            return error(ERR_ACTIVATION, "activation code required");
        }
        Account account;
        boolean registered = false;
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
        } else if ("1".equals(params.get("type")) && "0".equals(params.get("auth_type"))) {
            account = byName.get(params.get("player_id"));
            if (account == null || !passwords.get(account.uid).equals(params.get("pass"))) {
                return error(ERR_PASSWORD, "wrong name or password");
            }
        } else {
            return error(ERR_LOGIN_TYPE, "unsupported login type " + params.get("type"));
        }
        return new JSONObject().put("app_uid", account.uid).put("app_token", account.token)
                .put("is_reg", registered).toString();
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

    private Account newAccount() {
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
