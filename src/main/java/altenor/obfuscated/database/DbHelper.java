package altenor.obfuscated.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * the support library's database: chat events and FAQ articles
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "__dk_support.db";
    private static final int DB_VERSION = 1;

    private static DbHelper instance;

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ticket_id TEXT, "
                + "type TEXT, "
                + "timestamp TEXT, "
                + "json TEXT, "
                + "status INTEGER, "
                + "local_image_data BLOB)");
        db.execSQL("CREATE TABLE articles ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "article_id TEXT UNIQUE, "
                + "title TEXT, "
                + "body TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS events");
        db.execSQL("DROP TABLE IF EXISTS articles");
        onCreate(db);
    }
}
