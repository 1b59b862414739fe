package altenor.obfuscated.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import altenor.obfuscated.cache.HtmlCacheUtils;
import altenor.obfuscated.model.Article;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * the FAQ articles: imported from the FAQ manifest and its unzipped pages, listed, searched
 */
public class ArticleStore {

    private static final String[] columns = {"article_id", "title", "body"};

    private final DbHelper dbHelper;

    public ArticleStore(Context context) {
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * replaces the stored articles with those of the manifest
     * ({"articles": [{"id", "title", "file"}]}, file relative to the unzipped html dir)
     */
    public boolean saveArticles(JSONObject faqManifest) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("articles", null, null);
            JSONArray articles = faqManifest.getJSONArray("articles");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject article = articles.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("article_id", article.getString("id"));
                values.put("title", article.getString("title"));
                values.put("body", readFile(HtmlCacheUtils.getHtmlPath(article.getString("file"))));
                db.insert("articles", null, values);
            }
            db.setTransactionSuccessful();
            return true;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public Article getArticle(String id) {
        List<Article> found = query("article_id = ?", new String[]{id});
        return found.isEmpty() ? null : found.get(0);
    }

    public List<Article> listArticles() {
        return query(null, null);
    }

    public List<Article> search(String words) {
        String like = "%" + words + "%";
        return query("title LIKE ? OR body LIKE ?", new String[]{like, like});
    }

    private List<Article> query(String selection, String[] args) {
        List<Article> result = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("articles", columns, selection, args, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                result.add(new Article(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static String readFile(String path) throws IOException {
        InputStream input = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            input.close();
        }
    }
}
