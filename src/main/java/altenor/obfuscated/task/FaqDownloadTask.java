/*
 * Downloads the FAQ bundle named in the /api/manifests/faq response into the cache, unpacks it as
 * HTML and saves the manifest's articles. Only when all of that succeeds does it record the
 * manifest version and clear faq_need_update. It returns false if the manifest cannot be fetched,
 * if the url path has a .. segment, or if the download, unpacking or saving fails. An invalid URL
 * or a missing JSON field throws instead.
 */
package altenor.obfuscated.task;

import com.teldevo.support.Support;

import altenor.obfuscated.cache.CacheManager;
import altenor.obfuscated.cache.HtmlCacheUtils;
import altenor.obfuscated.database.ArticleStore;
import altenor.obfuscated.webapi.ApiClient;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class FaqDownloadTask extends BackgroundTask {

    public FaqDownloadTask() {
    }

    public FaqDownloadTask(TaskCallback<Boolean> callback) {
        super(callback);
    }

    @Override
    public Object compute() throws IOException, JSONException {
        return downloadFaq();
    }

    public Boolean downloadFaq() throws IOException, JSONException {
        boolean succeeded = false;
        JSONObject json = ApiClient.getInstance2().getJson("/api/manifests/faq", null);
        if (json == null) {
            return false;
        }
        CacheManager cacheManager = CacheManager.getInstance();
        URL url = new URL(json.getString("url"));
        String path = url.getPath();
        // The URL's path is used as the cache file location, so a path that steps up a directory
        // is refused before anything is written.
        if (hasParentSegment(path)) {
            return false;
        }
        OutputStream os = cacheManager.openOutputStream(path);
        // When no output stream can be opened, nothing is downloaded and false is returned.
        if (os != null) {
            try {
                if (!ApiClient.getInstance2().download(url.toString(), os))
                    return false;
                succeeded = HtmlCacheUtils.unzipHtml(path);
                if (succeeded) {
                    ArticleStore store = new ArticleStore(Support.getContext());
                    succeeded = store.saveArticles(json);
                }
            } finally {
                os.close();
            }
            // The downloaded archive is removed after unpacking, whether or not that succeeded.
            cacheManager.removeFile(path);
            if (succeeded) {
                cacheManager.putInt("stored_faq_version", json.getInt("version"));
                cacheManager.putBoolean("faq_need_update", false);
                HtmlCacheUtils.clearHtmlCache();
            }
        }
        return succeeded;
    }

    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return true;
        }
        // Splits on both forward and back slashes. For example, /faq/../x gives the segments "",
        // faq, .. and x, and is rejected; a name such as a..b is not a .. segment.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }
}
