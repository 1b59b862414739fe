// Stand-in for WeChat's open API server (api.weixin.qq.com), which is not part of this project. HTTPS on 127.0.0.1
// (port 8443 by default, the res setting lilith_sdk_wechat_api_port; the keystore the build made, as SdkServer).
// It answers the two calls of WeChat sign-in from each request:
//   GET /sns/oauth2/access_token?appid&secret&code&grant_type: exchanges a sign-in code (each code once) for an
//       access_token and the openid of the WeChat user of that app (one user on this machine: the openid is derived
//       from the appid); the tokens it hands out are kept for the run.
//   GET /sns/userinfo?access_token&openid: the profile of the token's user (nickname made from the openid), or
//       WeChat's errcode JSON for an unknown token (40001) or another user's openid (40003).
// Each request is printed as `wechat-api <- GET PATH?QUERY`.
package stubs.wechat;

import stubs.sdk.SdkServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;


public class WeChatApiServer implements HttpHandler {
    public static final int PORT = 8443;

    private static WeChatApiServer instance;

    private final Map<String, String> openIdByToken = new ConcurrentHashMap<>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    /** Starts the server once for this JVM on 127.0.0.1:PORT. */
    public static synchronized WeChatApiServer start() throws Exception {
        if (instance == null) {
            WeChatApiServer server = new WeChatApiServer();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(SdkServer.sslContext()));
            https.createContext("/", server);
            https.start();
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("wechat-api: listening on 127.0.0.1:" + PORT);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        System.out.println("wechat-api <- " + exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> params = SdkServer.parse(query);
        String body;
        if ("/sns/oauth2/access_token".equals(path)) {
            body = accessToken(params);
        } else if ("/sns/userinfo".equals(path)) {
            body = userInfo(params);
        } else {
            body = error(-1, "unknown path " + path);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String accessToken(Map<String, String> params) {
        String appId = params.get("appid");
        String code = params.get("code");
        if (isEmpty(appId)) {
            return error(41002, "appid missing");
        }
        if (isEmpty(code)) {
            return error(41008, "missing code");
        }
        if (!usedCodes.add(code)) {
            return error(40163, "code been used");
        }
        String openId = openIdFor(appId);
        String token = UUID.randomUUID().toString().replace("-", "");
        openIdByToken.put(token, openId);
        return "{\"access_token\":" + quote(token)
                + ",\"expires_in\":7200"
                + ",\"refresh_token\":" + quote(UUID.randomUUID().toString().replace("-", ""))
                + ",\"openid\":" + quote(openId)
                + ",\"scope\":\"snsapi_userinfo\""
                + ",\"unionid\":" + quote("u" + openId.substring(1)) + "}";
    }

    String userInfo(Map<String, String> params) {
        String openId = openIdByToken.get(String.valueOf(params.get("access_token")));
        if (openId == null) {
            return error(40001, "invalid credential, access_token is invalid or not latest");
        }
        if (!openId.equals(params.get("openid"))) {
            return error(40003, "invalid openid");
        }
        return "{\"openid\":" + quote(openId)
                + ",\"nickname\":" + quote("微信用户" + openId.substring(openId.length() - 4))
                + ",\"sex\":0,\"province\":\"\",\"city\":\"\",\"country\":\"\",\"headimgurl\":\"\",\"privilege\":[]"
                + ",\"unionid\":" + quote("u" + openId.substring(1)) + "}";
    }

    private static String openIdFor(String appId) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(("wechat-user:" + appId).getBytes(StandardCharsets.UTF_8));
            return "o" + Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":" + quote(message) + "}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }
}
