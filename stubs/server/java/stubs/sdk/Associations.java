// Part of the stand-in for the SDK's own server (see SdkServer): the phones and e-mails bound to the accounts, the
// codes it "sends" to them (printed as `server: code 123456 for 13800000000`, as the person would read them off the
// phone), password resets and the real-name check. State lives in memory for the run.
package stubs.sdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Associations {
    static final int ERR_NOT_FOUND = 101;
    static final int ERR_TOKEN = 107;
    static final int ERR_CODE = 113;
    static final int ERR_BOUND = 114;
    static final int ERR_LOGIN_CODE = 116;
    static final int ERR_ASSOCIATED = 118;
    static final int ERR_NO_ASSOCIATED_ID = 122;
    static final int ERR_IDENTITY = 127;
    static final int ERR_IDENTITY_BOUND = 158;
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    private final Accounts accounts;
    private final Random random = new Random();
    /** phone or e-mail -> the account it belongs to (bound for login, or associated) */
    private final Map<String, Long> owners = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    /** id number -> the account it was checked for */
    private final Map<String, Long> identities = new HashMap<>();

    Associations(Accounts accounts) {
        this.accounts = accounts;
    }

    /** The code last sent to ID and not used yet (what the person reads off the phone), or null. */
    public synchronized String codeFor(String id) {
        return codes.get(id);
    }

    String answer(String path, Map<String, String> params) throws JSONException {
        String id = params.get("id");
        switch (path) {
            case "/api/sdk/code/request":
                return send(id);
            case "/api/sdk/code/associate":
                return sendToAccount(params.get("player_id"), !"1".equals(params.get("assoc_type")));
            case "/api/sdk/code/query":
                return sendToAccount(params.get("player_id"), false);
            case "/api/sdk/account/reset_pass":
                return resetPass(params, !"1".equals(params.get("assoc_type")));
            case "/api/sdk/account/verify_code":
                return resetPass(params, false);
            case "/api/sdk/account/associate_player":
                Accounts.Account player = find(params.get("player_id"));
                return player == null ? Accounts.error(ERR_NOT_FOUND, "no such player")
                        : new JSONObject().put("phone", idOf(player, true)).put("email", idOf(player, false)).toString();
            default:
                break;
        }
        Accounts.Account account = accounts.signedIn(params.get("app_uid"), params.get("app_token"));
        if (account == null) {
            return Accounts.error(ERR_TOKEN, "invalid token");
        }
        Long owner = owners.get(id);
        switch (path) {
            case "/api/sdk/code/link":
            case "/api/sdk/send_code/associate":
                return owner != null && owner != account.uid ? Accounts.error(ERR_ASSOCIATED, "already associated") : send(id);
            case "/api/sdk/code/unlink":
                return send(id);
            case "/api/sdk/account/associate":
                String refused = take(account, id, params.get("code"), ERR_ASSOCIATED);
                return refused != null ? refused : new JSONObject().put("id", id).toString();
            case "/api/sdk/account/dissociate":
                if (owner == null || owner != account.uid) {
                    return Accounts.error(ERR_NO_ASSOCIATED_ID, "not associated with this account");
                }
                owners.remove(id);
                return new JSONObject().toString();
            case "/api/sdk/account/bind":
                return bind(account, params);
            case "/api/sdk/account/unbind":
                if ("1".equals(params.get("type")) && "1".equals(params.get("auth_type"))) {
                    owners.remove(idOf(account, true));
                }
                return new JSONObject().put("app_uid", account.uid).put("app_token", account.token).toString();
            case "/api/sdk/account/identify":
                return identify(account, params.get("name"), params.get("identity_code"));
            default:
                return null;
        }
    }

    /** Binds a phone for login (type 1, auth 1) to the signed-in account, its code checked before its owner. */
    private String bind(Accounts.Account account, Map<String, String> params) throws JSONException {
        if (!"1".equals(params.get("type")) || !"1".equals(params.get("auth_type"))) {
            return null;
        }
        String phone = params.get("player_id");
        String refused = take(account, phone, params.get("pass"), ERR_BOUND);
        return refused != null ? refused : new JSONObject().put("app_uid", account.uid).put("app_token", account.token)
                .put("player_id", phone).toString();
    }

    /** Gives ID to ACCOUNT when CODE is the one sent to it; the code stays usable when ID is another's (TAKEN). */
    private String take(Accounts.Account account, String id, String code, int taken) {
        Long owner = owners.get(id);
        boolean free = owner == null || owner == account.uid;
        if (!useCode(id, code, free)) {
            return Accounts.error(ERR_CODE, "wrong code");
        }
        if (!free) {
            return Accounts.error(taken, id + " belongs to another account");
        }
        owners.put(id, account.uid);
        return null;
    }

    /** Login with a phone and its code: the phone's account, or a new one the phone is bound to; null: wrong code. */
    Accounts.Account phoneLogin(String phone, String code) {
        if (!useCode(phone, code, true)) {
            return null;
        }
        Accounts.Account account = find(phone);
        if (account == null) {
            account = accounts.newAccount();
            owners.put(phone, account.uid);
        }
        return account;
    }

    /** Adds what the server knows of ACCOUNT to a login answer: its phone, e-mail, bindings and identity. */
    void describe(Accounts.Account account, JSONObject answer) throws JSONException {
        String phone = idOf(account, true);
        if (phone != null) {
            answer.put("phone", phone).put("bindings", new JSONArray().put(1))
                    .put("lilith_bindings", new JSONArray().put(new JSONObject().put("type", 1).put("id", phone)));
        }
        answer.putOpt("email", idOf(account, false));
        for (Map.Entry<String, Long> identity : identities.entrySet()) {
            if (identity.getValue() == account.uid) {
                answer.put("identity", identityOf(identity.getKey()));
            }
        }
    }

    private String send(String id) {
        if (id == null || id.isEmpty()) {
            return Accounts.error(ERR_NOT_FOUND, "no id");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(id, code);
        System.out.println("server: code " + code + " for " + id);
        return "{}";
    }

    private String sendToAccount(String playerId, boolean phone) {
        Accounts.Account account = find(playerId);
        if (account == null) {
            return Accounts.error(ERR_NOT_FOUND, "no such player");
        }
        String id = idOf(account, phone);
        return id == null ? Accounts.error(ERR_NO_ASSOCIATED_ID, "nothing associated") : send(id);
    }

    private String resetPass(Map<String, String> params, boolean phone) {
        Accounts.Account account = find(params.get("player_id"));
        if (account == null) {
            return Accounts.error(ERR_NOT_FOUND, "no such player");
        }
        if (!useCode(idOf(account, phone), params.get("code"), true)) {
            return Accounts.error(ERR_CODE, "wrong code");
        }
        passwords.put(account.uid, params.get("pass"));
        return "{}";
    }

    /** True when CODE is the one sent to ID; it is used up only when CONSUME is also true. */
    private boolean useCode(String id, String code, boolean consume) {
        if (id == null || code == null || !code.equals(codes.get(id))) {
            return false;
        }
        if (consume) {
            codes.remove(id);
        }
        return true;
    }

    /** An account by a phone or e-mail it owns, or by its uid. */
    private Accounts.Account find(String playerId) {
        Long uid = owners.get(playerId);
        if (uid == null && playerId != null && playerId.matches("\\d{1,18}")) {
            uid = Long.parseLong(playerId);
        }
        return uid == null ? null : accounts.byUid(uid);
    }

    private String idOf(Accounts.Account account, boolean phone) {
        for (Map.Entry<String, Long> entry : owners.entrySet()) {
            if (entry.getValue() == account.uid && entry.getKey().contains("@") != phone) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The real-name check: a Chinese name and an 18-digit id number with a past birth date and its check digit. */
    private String identify(Accounts.Account account, String name, String number) throws JSONException {
        if (name == null || !name.matches("[\\u4e00-\\u9fa5\\u00b7]{2,}") || number == null
                || !number.matches("\\d{17}[\\dXx]") || birthDate(number) == null) {
            return Accounts.error(ERR_IDENTITY, "name and id number don't match");
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += ID_WEIGHTS[i] * (number.charAt(i) - '0');
        }
        if (Character.toUpperCase(number.charAt(17)) != ID_CHECKS.charAt(sum % 11)) {
            return Accounts.error(ERR_IDENTITY, "name and id number don't match");
        }
        String key = number.toUpperCase();
        Long owner = identities.get(key);
        if (owner != null && owner != account.uid) {
            return Accounts.error(ERR_IDENTITY_BOUND, "id number used by another account");
        }
        identities.values().remove(account.uid);
        identities.put(key, account.uid);
        return new JSONObject().put("identity", identityOf(key)).toString();
    }

    private static JSONObject identityOf(String number) throws JSONException {
        Calendar adult = birthDate(number);
        adult.add(Calendar.YEAR, 18);
        return new JSONObject().put("is_rn", true).put("is_adult", !adult.after(Calendar.getInstance()));
    }

    /** The birth date in an id number, or null when it is not a past day. */
    private static Calendar birthDate(String number) {
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        try {
            birth.set(Integer.parseInt(number.substring(6, 10)), Integer.parseInt(number.substring(10, 12)) - 1,
                    Integer.parseInt(number.substring(12, 14)), 0, 0, 0);
            return birth.after(Calendar.getInstance()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
