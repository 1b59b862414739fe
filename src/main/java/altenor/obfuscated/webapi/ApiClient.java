/*
 * Sends authenticated HTTP requests to a JSON web API and returns parsed JSON bodies, through a
 * process-wide instance that init creates and getInstance2 returns. Each API call resolves its
 * path against a base URL and opens a connection through createConnection, which adds signing and
 * identity headers. It then writes a body and hands the connection to readResponse, which parses
 * JSON, copies error status and body into an optional ApiError, and yields null on failure. A
 * response header can store a base URL override in a static field and the cache; init restores it,
 * and failures in the JSON paths clear it.
 */
package altenor.obfuscated.webapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import com.teldevo.support.R;
import com.teldevo.support.Support;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.util.DeviceUtils;
import altenor.obfuscated.util.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances exist only through init, and the public request methods are instance methods, so
 * callers reach them through getInstance2.
 */
public class ApiClient {

    /**
     * Set by the first init call and never reset; getInstance2 throws while it is still null.
     */
    private static ApiClient instance;

    /**
     * Static so that init can load it from the cache before the instance exists; when non-null it
     * replaces defaultBaseUrl in resolveUrl, and the cache key local_webapi_base is kept in step
     * with it.
     */
    private static String baseUrlOverride;
    private final Context context;
    private final String token;
    private final String signKey;
    /**
     * Read once per instance and sent on every API connection as the device identifier header.
     */
    private final String deviceUuid = DeviceUtils.getDeviceUuid();
    private final String userAgent;
    private final String appId;
    private final String defaultBaseUrl;

    private ApiClient(Context context, String token, String signKey, String appId) {
        this.context = context;
        this.signKey = signKey;
        this.token = token;
        this.appId = appId;
        // base url: the altenor.webapi.base system property, else the dk__webapi_base resource
        this.defaultBaseUrl = System.getProperty("altenor.webapi.base", context.getString(R.string.dk__webapi_base));

        // The package version only feeds the User-Agent; if the lookup fails, info stays null and
        // the version segment becomes unknown.
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Builds a User-Agent of the form kit/supportVersion (brand model; android/release)
        // package/versionName, computed once and reused for every connection.
        StringBuilder userAgent = new StringBuilder("AltenorKit/")
                .append(Support.getVersion()).append(" (")
                .append(Build.BRAND + " " + Build.MODEL)
                .append("; android/").append(Build.VERSION.RELEASE)
                .append(") ").append(context.getPackageName()).append("/");
        if (info == null) {
            userAgent.append("unknown");
        } else {
            userAgent.append(info.versionName);
        }
        this.userAgent = userAgent.toString();
    }

    /**
     * Fails fast with IllegalStateException until init has run; it never creates the instance
     * itself.
     */
    public static ApiClient getInstance2() {
        if (instance == null) {
            throw new IllegalStateException("getInstance() called before request initialized");
        }
        return instance;
    }

    /**
     * Synchronized so it reads the static override under the same lock as the setter and clearer.
     * Base and path are joined as they are, so for base B and path /items the result is B +
     * "/items".
     */
    private synchronized String resolveUrl(String path) {
        return (baseUrlOverride == null ? defaultBaseUrl : baseUrlOverride) + path;
    }

    /**
     * Returns null when DeviceUtils reports the device offline, or when the URL is malformed, the
     * connection cannot be opened or MD5 is unavailable. A malformed URL also drops the override,
     * since resolveUrl would otherwise prefix the same bad base to every later call.
     */
    private HttpURLConnection createConnection(String url, String contentType) {
        if (!DeviceUtils.isOnline(context)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            // openConnection does not contact the server yet, so request headers can still be
            // added here.
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A fresh random seed per connection makes the signature header differ on each
            // request, even with the same sign key.
            UUID seed = UUID.randomUUID();
            conn.addRequestProperty("Content-Type", contentType);
            conn.addRequestProperty("Accept", "application/json");
            conn.addRequestProperty("User-Agent", userAgent);
            conn.addRequestProperty("X-Altenor-Request-Seed", seed.toString());
            // Signature is the MD5 of the seed followed by the sign key
            conn.addRequestProperty("X-Altenor-Request-Signature", Md5Util.md5(seed.toString() + signKey));
            conn.addRequestProperty("X-Altenor-App-Id", appId);
            conn.addRequestProperty("X-Altenor-UUID", deviceUuid);
            // The token is sent with the Token prefix on every API connection; download does not
            // go through this method and sends none of these headers.
            conn.addRequestProperty("Authorization", "Token " + token);
            return conn;
        } catch (MalformedURLException e) {
            clearBaseUrlOverride();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shorthand for callers that do not need status details on failure.
     */
    private JSONObject sendRequest(
        String method,
        String path,
        Map<String, String> query,
        JSONObject payload)
    {
        return sendRequest(method, path, query, payload, null);
    }

    /**
     * Returns the parsed JSON body, or null when offline, on a protocol or I/O error, on an HTTP
     * status of 400 or more, or when the body is not a JSON object. Once created, the connection
     * is disconnected in finally.
     */
    private JSONObject sendRequest(
        String method,
        String path,
        Map<String, String> query,
        JSONObject payload,
        ApiError error)
    {
        String url = resolveUrl(path);
        // A Uri.Builder holding only query parameters renders as ?key=value&... with each part
        // encoded, so its string is appended directly to the URL.
        if (query != null) {
            Uri.Builder builder = new Uri.Builder();
            for (String key : query.keySet()) {
                builder.appendQueryParameter(key, query.get(key));
            }
            url += builder.build().toString();
        }
        HttpURLConnection conn = createJsonConnection(url);
        if (conn == null) {
            return null;
        }
        JSONObject json = null;
        try {
            conn.setRequestMethod(method);
            // Logged before the body is written, so the request shows up in the log even if the
            // write fails.
            logRequest(conn, payload == null ? null : payload.toString());
            if (payload != null) {
                // Output is enabled only when there is a payload, so a GET without one sends no
                // body; the payload bytes use the platform default charset.
                conn.setDoOutput(true);
                conn.getOutputStream().write(payload.toString().getBytes());
            }
            json = readResponse(conn, error);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An I/O failure while sending drops the base URL override, so the next request falls
            // back to the default base.
            clearBaseUrlOverride();
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return json;
    }

    /**
     * Reads the override header first, which forces the request to complete, then uses the error
     * stream for status 400 or above and the normal stream otherwise.
     */
    private JSONObject readResponse(HttpURLConnection conn, ApiError error) {
        JSONObject json = null;
        try {
            // The server may point the client to a different API base URL
            String baseUrlOverride = conn.getHeaderField("X-Altenor-Geo-Webapi-Base");
            // Writes only a changed value, so the cache is not rewritten on every response;
            // this.baseUrlOverride is the static field, since the local of the same name shadows
            // the plain name.
            if (baseUrlOverride != null && !baseUrlOverride.equals(this.baseUrlOverride)) {
                setBaseUrlOverride(baseUrlOverride);
            }
            InputStream inputStream;
            if (conn.getResponseCode() >= 400) {
                inputStream = conn.getErrorStream();
                // getErrorStream can return null when the server sent no body; an empty stream
                // keeps the read loop uniform and yields an empty error body.
                if (inputStream == null) {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                }
            } else {
                inputStream = conn.getInputStream();
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine drops line terminators, so a multi-line body is joined without newlines;
            // parsing is unaffected as long as the breaks fall between JSON tokens.
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            logResponse(conn, body.toString());
            if (conn.getResponseCode() >= 400) {
                DebugLog.logError(conn.getRequestMethod() + " " + conn.getURL().toString() + " (" + conn.getResponseCode() + "): " + body.toString());
                // ApiError is filled only for error statuses; on success or on an exception the
                // caller's object is left untouched.
                if (error != null) {
                    error.statusCode = conn.getResponseCode();
                    error.body = body.toString();
                }
            } else {
                // A 2xx body that is empty or not a JSON object throws JSONException, which is
                // caught below and leaves json null.
                json = new JSONObject(body.toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Only the first call has any effect, and later calls with other credentials are ignored. The
     * cached override is loaded before construction, so the first request already uses it.
     */
    public static synchronized void init(Context context, String token, String signKey, String appId) {
        if (instance == null) {
            baseUrlOverride = CacheManager.getInstance().getString("local_webapi_base");
            instance = new ApiClient(context, token, signKey, appId);
        }
    }

    private void logRequest(HttpURLConnection conn, String body) {
        DebugLog.logDebug("REQ " + conn.hashCode() + ": " + conn.getRequestMethod() + " " + conn.getURL().toString() + ": " + body);
    }

    /**
     * Clears both the in-memory and the cached override, so a later init does not restore it
     * either.
     */
    private synchronized void clearBaseUrlOverride() {
        baseUrlOverride = null;
        CacheManager.getInstance().remove("local_webapi_base");
    }

    private synchronized void setBaseUrlOverride(String baseUrlOverride) {
        this.baseUrlOverride = baseUrlOverride;
        CacheManager.getInstance().putString("local_webapi_base", baseUrlOverride);
    }

    /**
     * Declared to throw because getResponseCode can throw; readResponse calls it after the body
     * has been read.
     */
    private void logResponse(HttpURLConnection conn, String body) throws IOException {
        DebugLog.logDebug("RES " + conn.hashCode() + ": " + conn.getRequestMethod() + " " + conn.getURL().toString() + " (" + conn.getResponseCode() + "): " + body);
    }

    private HttpURLConnection createJsonConnection(String url) {
        return createConnection(url, "application/json");
    }

    public JSONObject getJson(String path, Map<String, String> query) {
        return sendRequest("GET", path, query, null);
    }

    public JSONObject getJson(String path, Map<String, String> query, ApiError error) {
        return sendRequest("GET", path, query, null, error);
    }

    /**
     * Posts each non-null bitmap as a JPEG part under fieldName, named after its map key plus
     * .jpg, and returns the parsed response or null; it fills no ApiError.
     */
    public JSONObject uploadBitmaps(String path, Map<String, Bitmap> bitmaps, String fieldName) {
        HttpURLConnection conn = createConnection(resolveUrl(path), "multipart/form-data; boundary=--f96e23f256669a584453");
        if (conn == null) {
            return null;
        }
        JSONObject json = null;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            if (bitmaps != null && !bitmaps.isEmpty()) {
                Bitmap.CompressFormat type = Bitmap.CompressFormat.JPEG;
                for (Map.Entry<String, Bitmap> pair : bitmaps.entrySet()) {
                    Bitmap bitmap = pair.getValue();
                    if (bitmap == null) {
                        continue;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    String mimeType = options.outMimeType;
                    int scale = Math.max(options.outWidth / 1024, options.outHeight / 1024);
                    options = new BitmapFactory.Options();
                    options.inSampleSize = scale;

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Downscales so the longer side becomes 1024 while keeping the aspect ratio:
                    // 2048x1536 gives scaleW = min(0.5, 0.667) = 0.5, so 1024x768. The compound
                    // multiply truncates the float result to int, and the caller's bitmap is
                    // recycled, so it must not be used afterward.
                    if (width > 1024 || height > 1024) {
                        float scaleW = Math.min(1024 / (float) width, 1024 / (float) height);
                        width *= scaleW;
                        height *= scaleW;
                        Bitmap nBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        bitmap.recycle();
                        bitmap = nBitmap;
                    }

                    // Each part delimiter is two hyphens followed by the boundary declared in the
                    // Content-Type header, as multipart requires.
                    String boundary = "----f96e23f256669a584453";
                    String filename = pair.getKey() + ".jpg";
                    os.write((boundary + "\r\n" +
                            "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + filename + "\"\r\n" +
                            "Content-Type: " + mimeType + "\r\n\r\n").getBytes());
                    // The JPEG at quality 80 is written straight into the connection stream,
                    // followed by the CRLF that ends the part.
                    bitmap.compress(type, 80, os);
                    os.write("\r\n".getBytes());
                }
            }
            String boundary = "----f96e23f256669a584453";
            // The closing delimiter adds two trailing hyphens after the boundary.
            os.write(("\r\n" + boundary + "--\r\n\r\n").getBytes());
            json = readResponse(conn, null);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject uploadFiles(String path, Map<String, Object> fields, Map<String, Uri> files) {
        // Defaults the file field name to attachments[].
        return uploadFiles(path, fields, files, "attachments[]");
    }

    public JSONObject uploadFiles(String path, Map<String, Object> fields, Map<String, Uri> files, String fieldName) {
        return uploadFiles(path, fields, files, fieldName, null);
    }

    /**
     * Same multipart layout as uploadBitmaps, but text fields are written first and images are
     * read from content URIs; ApiError is filled on error statuses.
     */
    public JSONObject uploadFiles(String path, Map<String, Object> fields, Map<String, Uri> files, String fieldName, ApiError error) {
        HttpURLConnection conn = createConnection(resolveUrl(path), "multipart/form-data; boundary=--f96e23f256669a584453");
        if (conn == null) {
            return null;
        }
        JSONObject json = null;
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);

            OutputStream os = conn.getOutputStream();

            String boundary = "----f96e23f256669a584453";
            // A String value becomes one part; a String[] value becomes one part per non-null
            // element, named key[]; values of any other type are skipped.
            if (fields != null && fields.size() > 0) {
                for (String key : fields.keySet()) {
                    Object val = fields.get(key);
                    if (val instanceof String) {
                        os.write((boundary + "\r\n" +
                                "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + (String) val + "\r\n").getBytes());
                    } else if (val instanceof String[]) {
                        String[] values = (String[]) val;
                        if (values.length > 0) {
                            for (String value : values) {
                                if (value == null) {
                                    continue;
                                }
                                os.write((boundary + "\r\n" +
                                        "Content-Disposition: form-data; name=\"" + key + "[]\"\r\n\r\n" + value + "\r\n").getBytes());
                            }
                        }
                    }
                }
            }

            if (files != null && !files.isEmpty()) {
                Bitmap.CompressFormat type = Bitmap.CompressFormat.JPEG;
                for (Map.Entry<String, Uri> pair : files.entrySet()) {
                    Uri uri = pair.getValue();
                    // A URI that cannot be opened throws FileNotFoundException, an IOException,
                    // which ends the whole upload with null instead of skipping that file.
                    InputStream inputStream = context.getContentResolver().openInputStream(uri);
                    if (inputStream == null) {
                        continue;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass decodes only the bounds and MIME type; it consumes the
                    // stream, so the URI is opened again for the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();

                    String mimeType = options.outMimeType;
                    // The sample size comes from integer division: 3000x2000 gives max(2, 1) = 2
                    // and decodes at 1500x1000, while images under 2048 on both sides give 0 or 1
                    // and decode at full size.
                    int scale = Math.max(options.outWidth / 1024, options.outHeight / 1024);
                    options = new BitmapFactory.Options();
                    options.inSampleSize = scale;
                    inputStream = context.getContentResolver().openInputStream(uri);
                    if (inputStream == null) {
                        continue;
                    }
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    inputStream.close();
                    // A stream that cannot be decoded as an image yields null, and that file is
                    // skipped.
                    if (bitmap == null) {
                        continue;
                    }

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Subsampling alone need not reach 1024, as 1500x1000 from the example above
                    // shows, so the same fit-to-1024 scaling runs again.
                    if (width > 1024 || height > 1024) {
                        float scaleW = Math.min(1024 / (float) width, 1024 / (float) height);
                        width *= scaleW;
                        height *= scaleW;
                        Bitmap nBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        bitmap.recycle();
                        bitmap = nBitmap;
                    }
                    String filename = pair.getKey() + ".jpg";
                    os.write((boundary + "\r\n" +
                            "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + filename + "\"\r\n" +
                            "Content-Type: " + mimeType + "\r\n\r\n").getBytes());
                    bitmap.compress(type, 80, os);
                    os.write("\r\n".getBytes());
                }
            }
            os.write(("\r\n" + boundary + "--\r\n\r\n").getBytes());
            json = readResponse(conn, error);
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject postJson(String path, JSONObject payload) {
        return sendRequest("POST", path, null, payload);
    }

    public JSONObject postJson(String path, JSONObject payload, ApiError error) {
        return sendRequest("POST", path, null, payload, error);
    }

    /**
     * Fetches an absolute URL without the API headers or base URL and copies the body into os; it
     * returns true only for status 200 with the whole body copied, and it leaves os open.
     */
    public boolean download(String url, OutputStream os) {
        HttpURLConnection conn = null;
        try {
            // The round trip through URI and toASCIIString percent-encodes non-ASCII characters; a
            // URL that URI rejects, such as one with a space, throws URISyntaxException and the
            // method returns false.
            conn = (HttpURLConnection) new URL(new URL(url).toURI().toASCIIString()).openConnection();
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
        if (conn == null) {
            return false;
        }
        boolean success = false;
        try {
            // Any status other than 200 counts as failure, including other 2xx codes.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.logError("download " + new URL(url).toString() + ": " + conn.getResponseCode() + ": " + conn.getResponseMessage());
                return false;
            }

            // Copies in 4096-byte chunks until read returns -1 at end of stream.
            byte[] data = new byte[4096];
            InputStream is = conn.getInputStream();
            int size;
            while ((size = is.read(data)) != -1) {
                os.write(data, 0, size);
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            conn.disconnect();
        }
        return success;
    }

    /**
     * Holder owned by the caller and passed into a request; after a null result, a nonzero
     * statusCode means the server answered with 400 or more, while 0 means another failure such as
     * being offline or an unparsable body.
     */
    public static class ApiError {
        public int statusCode;
        public String body;
    }

    private static class Md5Util {

        /**
         * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
         * characters.
         */
        public static String md5(String string) throws NoSuchAlgorithmException {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(string.getBytes());
            return toHex(md5.digest());
        }

        private static String toHex(byte[] hash) {
            char[] hex = "0123456789abcdef".toCharArray();
            char[] hexChars = new char[hash.length * 2];
            int v;
            int i = 0;
            // v keeps the byte's sign, but the masks keep only its low eight bits: byte 0xA3 (-93)
            // gives indices 10 and 3, written as a3.
            for (byte aHash : hash) {
                v = aHash;
                hexChars[i++] = hex[(v & 0xf0) >>> 4];
                hexChars[i++] = hex[v & 0x0f];
            }
            return new String(hexChars);
        }

    }

}
