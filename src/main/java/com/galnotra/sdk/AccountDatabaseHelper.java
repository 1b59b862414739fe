/*
 * Keeps a local SQLite record of accounts that logged in on this device, in three tables:
 * account_info keyed by app_uid, third_party keyed by app_uid plus login and auth type, and
 * user_extra keyed by app_uid plus key. saveUser and savePlatformAccount stamp modify_time and can
 * trim account_info to the newest rows, then drop third_party and user_extra rows whose app_uid no
 * longer has an account. Reads return accounts newest modify_time first and rebuild each User from
 * the stored token and LoginType.parseValue of the two type columns. deleteUser removes one
 * app_uid from all three tables in a single transaction.
 */
package com.galnotra.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户帐号数据库操作类。用户帐号数据库包含了本地登录场景下记录过的帐号信息
 */
public class AccountDatabaseHelper  extends SQLiteOpenHelper {

    private static final String    LOG_TAG                     = "AccountSQLiteHelper";

    /**
     * Cap on kept accounts: trimOldRecords keeps rows with the six newest modify_time values, and
     * the list reads clamp a larger count to it, so asking for 10 users returns at most 6.
     */
    private static final int        MAX_ACCOUNT_COUNT           = 6;

    /**创建账户信息数据表sql语句格式**/
    private static final String    CREATE_ACCOUNT_TABLE_SQL    = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY,%s VARCHAR,%s VARCHAR,%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR,%s INTEGER)";
    /**查找不重复的四个列的sql语句格式**/
    private static final String    SELECT_DISTINCT_4_BY_UID_SQL   = "SELECT DISTINCT %s,%s,%s,%s FROM %s WHERE %s = ?";
    /**查找不重复的六个列的sql语句格式**/
    private static final String    SELECT_DISTINCT_6_BY_UID_SQL   = "SELECT DISTINCT %s,%s,%s,%s,%s,%s FROM %s WHERE %s = ?";
    /**查找最近登录过的帐号列表sql语句格式**/
    private static final String    SELECT_RECENT_ACCOUNTS_SQL     = "SELECT %s,%s,%s,%s,%s FROM %s ORDER BY %s DESC LIMIT %s";
    /**通过登录方式查找最近登录过的帐号列表sql语句格式**/
    private static final String    SELECT_ACCOUNTS_BY_TYPE_SQL    = "SELECT %s,%s,%s,%s,%s FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC LIMIT %s";
    /**统计表内所有记录数的sql语句格式**/
    private static final String    COUNT_ROWS_SQL              = "SELECT COUNT(*) FROM %s";
    /**创建第三方帐号信息数据表sql语句格式**/
    private static final String    CREATE_THIRD_PARTY_TABLE_SQL    = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR,%s VARCHAR,PRIMARY KEY(%s,%s,%s))";
    /**查找不重复的四个列的sql语句格式**/
    private static final String    SELECT_THIRD_PARTY_SQL    = "SELECT DISTINCT %s,%s,%s,%s FROM %s WHERE %s = ?";
    /**通过登录方式查找不重复的两个列的sql语句格式**/
    private static final String    SELECT_THIRD_PARTY_BY_TYPE_SQL  = "SELECT DISTINCT %s,%s FROM %s WHERE %s = ? AND %s = ? AND %s = ?";
    /**通用的三个列的where条件语句格式**/
    private static final String    WHERE_UID_TYPE_SQL = "%s = ? AND %s = ? AND %s = ?";
    /**删除过旧记录的sql语句格式(保留最新MAX_ACCOUNT_COUNT条)**/
    private static final String    DELETE_OLD_ACCOUNTS_SQL = "DELETE FROM %s WHERE %s NOT IN(SELECT %s FROM %s ORDER BY %s DESC LIMIT %s)";
    /**创建用户信息数据表sql语句格式**/
    private static final String    CREATE_USER_EXTRA_TABLE_SQL = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER,%s VARCHAR,%s VARCHAR,PRIMARY KEY(%s,%s))";
    /**查找用户附加信息sql语句格式**/
    private static final String    SELECT_EXTRAS_SQL = "SELECT DISTINCT %s,%s FROM %s WHERE %s = ?";

    /**where column语句格式**/
    private static final String WHERE_COLUMN_SQL = "%s = ?";

    /**
     * Used by onUpgrade and onDowngrade; IF EXISTS lets a drop run even when the table was never
     * created.
     */
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS %s";

    private static final String PLATFORM_TOKEN_COLUMN = "platform_token";
    private static final String MODIFY_TIME_COLUMN = "modify_time";
    private static final String THIRD_PARTY_TABLE = "third_party";
    /**
     * Same text as APP_UID_KEY, so both constants name one column, "app_uid", and the code uses
     * them interchangeably across all three tables.
     */
    private static final String ACCOUNT_UID_COLUMN = "app_uid";
    private static final String LOGIN_TYPE_COLUMN = "login_type";
    private static final String AUTH_TYPE_COLUMN = "auth_type";
    private static final String OPEN_ID_COLUMN = "open_id";
    private static final String ACCESS_TOKEN_COLUMN = "access_token";
    private static final String USER_EXTRA_TABLE = "user_extra";
    private static final String APP_UID_KEY = "app_uid";
    private static final String KEY_COLUMN = "key";
    private static final String VALUE_COLUMN = "value";

    /**账户信息表名**/
    private static final String ACCOUNT_TABLE = "account_info";
    /**账户表字段定义**/
    private static final String PLATFORM_ID_COLUMN        = "platform_id";
    private static final String SHOW_NAME_COLUMN        = "show_name";
    private static final String APP_TOKEN_COLUMN        = "app_token";
    /**
     * Same text as LOGIN_TYPE_COLUMN, just as AUTH_TYPE_KEY matches AUTH_TYPE_COLUMN; account_info
     * is created with the _KEY names but queried with both, which works only because the strings
     * are equal.
     */
    private static final String LOGIN_TYPE_KEY        = "login_type";
    private static final String AUTH_TYPE_KEY        = "auth_type";

    public AccountDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // account_info: app_uid is the INTEGER PRIMARY KEY, so a second insert for the same uid is
        // a conflict; platform_id is INTEGER, platform_token VARCHAR, and modify_time INTEGER
        // holds the System.currentTimeMillis value used for ordering and trimming.
        database.execSQL(String.format(CREATE_ACCOUNT_TABLE_SQL, ACCOUNT_TABLE, ACCOUNT_UID_COLUMN,SHOW_NAME_COLUMN,APP_TOKEN_COLUMN,
                LOGIN_TYPE_KEY,AUTH_TYPE_KEY,PLATFORM_ID_COLUMN,PLATFORM_TOKEN_COLUMN,MODIFY_TIME_COLUMN));
        // third_party: the composite key (app_uid, login_type, auth_type) allows one third-party
        // account per login method per user.
        database.execSQL(String.format(CREATE_THIRD_PARTY_TABLE_SQL, THIRD_PARTY_TABLE, ACCOUNT_UID_COLUMN,
                LOGIN_TYPE_COLUMN,AUTH_TYPE_COLUMN,OPEN_ID_COLUMN,ACCESS_TOKEN_COLUMN,ACCOUNT_UID_COLUMN,LOGIN_TYPE_COLUMN,AUTH_TYPE_COLUMN));
        // user_extra: the composite key (app_uid, key) allows one value per key per user.
        database.execSQL(String.format(CREATE_USER_EXTRA_TABLE_SQL, USER_EXTRA_TABLE,ACCOUNT_UID_COLUMN,KEY_COLUMN,VALUE_COLUMN,APP_UID_KEY,KEY_COLUMN));
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // 仅从版本1升级到版本2时保留账户信息表
        if (!(oldVersion == 1 && newVersion == 2)) {
            // Any other step, such as 2 to 3 or 1 to 3, drops account_info as well, so saved
            // accounts are lost.
            database.execSQL(String.format(DROP_TABLE_SQL, ACCOUNT_TABLE));
        }
        // third_party and user_extra are dropped on every upgrade, 1 to 2 included, so their rows
        // never survive a version change.
        database.execSQL(String.format(DROP_TABLE_SQL, THIRD_PARTY_TABLE));
        // onCreate then uses CREATE TABLE IF NOT EXISTS, so an account_info kept on 1 to 2 keeps
        // its existing columns and rows.
        database.execSQL(String.format(DROP_TABLE_SQL, USER_EXTRA_TABLE));
        // 创建新表结构
        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A downgrade always drops all three tables and rebuilds them empty, so no data survives a
        // move to a lower version.
        database.execSQL(String.format(DROP_TABLE_SQL, ACCOUNT_TABLE));
        database.execSQL(String.format(DROP_TABLE_SQL, THIRD_PARTY_TABLE));
        database.execSQL(String.format(DROP_TABLE_SQL, USER_EXTRA_TABLE));
        onCreate(database);
    }

    /**
     * <p>把平台帐号或本地玩家保存起来</p>
     * @param user 用户登录信息
     * @return 如果保存操作成功则返回true，否则返回false
     */
    public boolean saveUser(User user) {
        // Defaults: overwrite a conflicting row and trim old accounts after an insert.
        return saveUser(user,true,true);
    }


    /**
     * <p>把平台帐号或本地玩家保存起来</p>
     * @param user 用户登录信息
     * @param replace 数据库中是否存在相同记录时，是否用新纪录来覆盖旧记录
     * @param save 新插入记录后是否要删除过旧记录 @see #trimOldRecords
     * @return 如果保存操作成功则返回true，否则返回false
     */
    public boolean saveUser(User user, boolean replace, boolean save) {
        boolean result = false;
        // -1 is the stored login and auth type when the user carries no LoginType.
        int  loginType = -1,authType = -1;
        if(user != null){
            ContentValues values = new ContentValues();
            values.put(ACCOUNT_UID_COLUMN, user.getAppUid());
            values.put(SHOW_NAME_COLUMN, user.getName());
            values.put(APP_TOKEN_COLUMN, user.getAppToken());
            loginType = user.getLoginType() == null ? -1 : user.getLoginType().getLoginType();
            authType = user.getLoginType() == null ? -1 : user.getLoginType().getAuthType();
            values.put(LOGIN_TYPE_KEY, loginType);
            values.put(AUTH_TYPE_KEY, authType);
            // modify_time drives both the newest-first order of the reads and which rows trimming
            // removes, so every save moves this account to the front.
            values.put(MODIFY_TIME_COLUMN, System.currentTimeMillis());
            // getUser picks the path: no existing row means an insert with optional trimming, an
            // existing row means an in-place update of just these columns.
            User oldUser = getUser(user.getAppUid());
            if(oldUser == null){//表里还没有该条记录
                // With replace false, CONFLICT_ABORT makes a clash on app_uid fail instead of
                // overwriting the row.
                int conflictAlgorithm = (replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
                SQLiteDatabase database = getWritableDatabase();
                long  res = -1;
                // Insert and trim run in one transaction; it commits only if
                // setTransactionSuccessful is reached before endTransaction, otherwise both are
                // rolled back.
                database.beginTransaction();
                try{
                    res = database.insertWithOnConflict(ACCOUNT_TABLE, null, values, conflictAlgorithm);
                    if (save) {
                        trimOldRecords(database);
                    }
                    database.setTransactionSuccessful();
                }catch(Exception e){
                    LogUtils.w(LOG_TAG, "warning:",e);
                }finally{
                    database.endTransaction();
                }
                // insertWithOnConflict returns -1 on failure, and res keeps its initial -1 if the
                // call threw, so both cases give false.
                result = res != -1;
            }else{
                // The update path ignores replace and save, never trims, and leaves platform_id
                // and platform_token as they were because values has no entries for them.
                SQLiteDatabase database = getWritableDatabase();
                // update returns the number of changed rows, so 0 means no row matched the uid and
                // the result is false.
                int res = database.update(ACCOUNT_TABLE,values,String.format(WHERE_COLUMN_SQL,ACCOUNT_UID_COLUMN),new String[]{user.getAppUid() + ""});
                result = res > 0;
            }
        }
        return result;
    }

    /**
     * <p>把平台帐号或本地玩家保存起来</p>
     * @param session 用户登录信息
     * @return 如果保存操作成功则返回true，否则返回false
     */
    public boolean savePlatformAccount(UserSession session) {
        // Defaults: overwrite a conflicting row and trim old accounts after the insert.
        return savePlatformAccount(session,true , true);
    }


    /**
     * <p>把平台帐号或本地玩家保存起来</p>
     * @param session 用户登录信息及平台帐号信息
     * @param replace 数据库中是否存在相同记录时，是否用新纪录来覆盖旧记录
     * @param save 保存完后是否要删除过旧记录 @see #trimOldRecords
     * @return 如果保存操作成功则返回true，否则返回false
     */
    public boolean savePlatformAccount(UserSession session,boolean replace , boolean save){
        int  loginType = -1,authType = -1;
        boolean result = false;

        // Both the session and its user are required; otherwise nothing is written and false is
        // returned.
        if (session != null && session.getUser() != null) {
            User user = session.getUser();
            SQLiteDatabase database = null;
            // Unlike saveUser there is no lookup first: this always inserts, so with replace true
            // an existing row for the uid is replaced whole, and with replace false the insert
            // fails for an existing uid.
            int conflictAlgorithm = replace ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT;
            database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ACCOUNT_UID_COLUMN, user.getAppUid());
            values.put(SHOW_NAME_COLUMN, user.getName());
            values.put(APP_TOKEN_COLUMN, user.getAppToken());
            loginType = user.getLoginType() == null ? -1 : user.getLoginType().getLoginType();
            authType = user.getLoginType() == null ? -1 : user.getLoginType().getAuthType();
            values.put(LOGIN_TYPE_KEY, loginType);
            values.put(AUTH_TYPE_KEY, authType);
            // platform_id comes from the session id and platform_token from the session token;
            // only this method writes these two columns.
            values.put(PLATFORM_ID_COLUMN, session.getSessionId());
            values.put(PLATFORM_TOKEN_COLUMN, session.getToken());
            values.put(MODIFY_TIME_COLUMN, System.currentTimeMillis());
            long res = -1;
            // Insert and trim share one transaction, committed only when setTransactionSuccessful
            // is reached.
            database.beginTransaction();
            try {
                res = database.insertWithOnConflict(ACCOUNT_TABLE, null, values, conflictAlgorithm);
                if (save) {
                    trimOldRecords(database);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, "warning:", e);
            } finally {
                database.endTransaction();
            }
            // -1 from the insert, or the initial -1 left after an exception, gives false.
            result = res != -1;
        }
        return result;
    }



    /**
     * 执行删除过旧记录操作
     * <br />
     * <p>只保留最近修改的MAX_ACCOUNT_COUNT条帐号记录，并删除不再对应帐号的第三方帐号和附加信息</p>
     * @param database SQLiteDatabase对象，一般采用系统提供的getWritableDatabase接口取
     */
    private void trimOldRecords(SQLiteDatabase database) {
        // A null database makes this a no-op.
        if (database != null) {
            // Deletes every account whose modify_time is not among the six newest values; with
            // seven rows stamped 1 to 7 the row at 1 goes, and a row sharing its modify_time with
            // a kept value also stays.
            database.execSQL(String.format(DELETE_OLD_ACCOUNTS_SQL, ACCOUNT_TABLE,MODIFY_TIME_COLUMN,MODIFY_TIME_COLUMN,ACCOUNT_TABLE,MODIFY_TIME_COLUMN,MAX_ACCOUNT_COUNT+""));
            // Runs after the account trim so that the subquery sees the trimmed set; it removes
            // third_party rows for any uid absent from account_info, including rows saved for a
            // uid that never had an account.
            database.execSQL(String.format("DELETE FROM %s WHERE %s NOT IN(SELECT %s FROM %s)", THIRD_PARTY_TABLE, APP_UID_KEY,APP_UID_KEY,ACCOUNT_TABLE));
            // Same orphan cleanup for user_extra.
            database.execSQL(String.format("DELETE FROM %s WHERE %s NOT IN(SELECT %s FROM %s)", USER_EXTRA_TABLE, APP_UID_KEY,APP_UID_KEY,ACCOUNT_TABLE));
        }
    }

    /**
     * <p>保存一条第三方平台帐号信息</p>
     * @param appUid 要保存第三方帐号对应的appUid
     * @param loginType 登录方式
     * @param openId 要保存的第三方帐号open id
     * @param accessToken 要保存的第三方帐号access token
     * @param save 数据库中存在相同记录时，是否用新纪录来覆盖旧记录
     * @return 如果保存操作成功则返回true，否则返回false
     */
    public boolean saveThirdPartyAccount(long appUid, LoginType loginType, String openId, String accessToken, boolean save) {
        boolean result = false;
        // An empty or null openId or accessToken, or a null loginType, writes nothing and returns
        // false.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken) && loginType != null) {
            // Here save chooses between replacing an existing (app_uid, login_type, auth_type) row
            // and aborting on it.
            int conflictAlgorithm = save ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT;
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(ACCOUNT_UID_COLUMN, appUid);
            values.put(LOGIN_TYPE_COLUMN, loginType.getLoginType());
            values.put(AUTH_TYPE_COLUMN, loginType.getAuthType());
            values.put(OPEN_ID_COLUMN, openId);
            values.put(ACCESS_TOKEN_COLUMN, accessToken);
            // No transaction and no account check: the row is written even if appUid has no
            // account, and the next trim would then delete it.
            long res = database.insertWithOnConflict(THIRD_PARTY_TABLE, null, values, conflictAlgorithm);
            result = res != -1;
        }
        return result;
    }

    /**
     * <p>保存一条第三方平台帐号信息</p>
     * @param account 需要保存到数据库的第三方帐号
     * @param save 数据库中存在相同记录时，是否用新纪录来覆盖旧记录
     * @return 如果保存操作成功则返回true，否则返回false
     */
    public boolean saveThirdPartyAccount(ThirdPartyAccount account, boolean save) {
        // A null account returns false without touching the database.
        return account == null ? false : saveThirdPartyAccount(account.getAppUid(), account.getLoginType(), account.getOpenId(), account.getAccessToken(), save);
    }

    /**
     * <p>保存一组用户附加信息</p>
     * @param appUid 附加信息对应的appUid
     * @param extras 要保存的附加信息键值对
     * @param save 数据库中存在相同记录时，是否用新纪录来覆盖旧记录
     * @return 如果全部保存成功则返回true，否则返回false
     */
    public boolean saveUserExtras(long appUid, Map<String,String> extras, boolean save) {
        boolean result = false;
        // A null or empty map returns false without opening the database.
        if(extras != null && !extras.isEmpty()){
            // result starts true and is ANDed with each insert outcome, so one -1 among many makes
            // the whole call false.
            result = true;
            int conflictAlgorithm = save ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT;
            SQLiteDatabase database = getWritableDatabase();
            long res = -1;
            database.beginTransaction();
            try{
                for(String key:extras.keySet()){
                    ContentValues values = new ContentValues();
                    values.put(APP_UID_KEY, appUid);
                    values.put(KEY_COLUMN, key);
                    values.put(VALUE_COLUMN, extras.get(key));
                    // Each entry is its own row under the (app_uid, key) key; with save false an
                    // existing key aborts instead of changing its value.
                    res = database.insertWithOnConflict(USER_EXTRA_TABLE, null, values, conflictAlgorithm);
                    result = result && (res != -1);
                }
                // Commits after the loop even when some inserts returned -1, so the rows that did
                // insert are kept.
                database.setTransactionSuccessful();
            }catch(Exception e){
                // An exception rolls back every row of this call and reports false.
                result = false;
                LogUtils.w(LOG_TAG, "warning:",e);
            }finally{
                database.endTransaction();
            }
        }
        return result;
    }

    public boolean saveUserExtras(User user, Map<String,String> extras, boolean save) {
        // A null user returns false.
        return user == null ? false : saveUserExtras(user.getAppUid(), extras, save);
    }

    public boolean updateAccountStatus(long appUid,int status,boolean enabled){
        return false;
    }

    public boolean updateAccountStatus(User user,int status, boolean enabled) {
        return user == null ? false : updateAccountStatus(user.getAppUid(), status, enabled);
    }
    /**
     * 按本地玩家uuid查找玩家信息
     * @param appUid 要查找的本地玩家的uuid
     * @return 如果以uuid为appUid的玩家有过登录记录则返回玩家信息，否则返回null
     */
    public User getUser(long appUid) {
        User user = null;
        SQLiteDatabase database = getReadableDatabase();
        // Selects show_name, app_token, login_type and auth_type in that order, which fixes cursor
        // indexes 0 to 3 below.
        Cursor returnCursor = database.rawQuery(String.format(SELECT_DISTINCT_4_BY_UID_SQL,SHOW_NAME_COLUMN, APP_TOKEN_COLUMN, LOGIN_TYPE_KEY, AUTH_TYPE_KEY, ACCOUNT_TABLE,ACCOUNT_UID_COLUMN), new String[]{appUid+""});
        // Only the first row is read; app_uid is the primary key, so at most one can match.
        if(returnCursor.moveToNext()){
            // The User takes the given uid, the token and LoginType.parseValue of the stored type
            // pair; the name is set afterwards.
            user = new User(appUid,returnCursor.getString(1), LoginType.parseValue(returnCursor.getInt(2),returnCursor.getInt(3)));
            user.setName(returnCursor.getString(0));
        }
        returnCursor.close();
        return user;
    }

    /**
     * 查找列表里的玩家信息
     * @return 列表里的玩家信息
     */
    public List<User> getRecentUsers() {
        return getRecentUsers(MAX_ACCOUNT_COUNT);
    }


    /**
     * 查找列表里的玩家信息
     * @param count 最大返回多少条记录
     * @return 列表里的玩家信息
     */
    public List<User> getRecentUsers(int count) {
        List<User> list = new ArrayList<>();
        // A count of zero or less returns an empty list without querying.
        if(count > 0){
            // Larger requests are clamped to MAX_ACCOUNT_COUNT: 10 becomes 6, while 3 stays 3.
            count = count > MAX_ACCOUNT_COUNT ? MAX_ACCOUNT_COUNT : count ;
            SQLiteDatabase database = getReadableDatabase();
            // Columns arrive as app_uid, show_name, app_token, login_type, auth_type at indexes 0
            // to 4, newest modify_time first.
            Cursor returnCursor = database.rawQuery(String.format(SELECT_RECENT_ACCOUNTS_SQL,ACCOUNT_UID_COLUMN,SHOW_NAME_COLUMN,APP_TOKEN_COLUMN,LOGIN_TYPE_KEY,AUTH_TYPE_KEY,ACCOUNT_TABLE,MODIFY_TIME_COLUMN,count+""),null);
            while(returnCursor.moveToNext()){
                User user = new User(returnCursor.getLong(0),returnCursor.getString(2), LoginType.parseValue(returnCursor.getInt(3),returnCursor.getInt(4)));
                user.setName(returnCursor.getString(1));
                list.add(user);
            }
            returnCursor.close();
        }
        return list;
    }


    /**
     * 按登录方式查找最近登录过的一个帐号
     * @param type 登录类型
     * @return 对应登录方式最近登录的帐号信息
     */
    public User getLatestUser(LoginType type) {
        // Asks for one row; a null or TYPE_NONE type yields an empty list, so null is returned.
        List<User> list =  getUsersByLoginType(type, 1);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }

        return null;
    }

    /**
     * 按登录方式查找帐号列表
     * @param type 登录类型
     * @return 对应登录方式的玩家信息，按修改时间降序排列
     */
    public List<User> getUsersByLoginType(LoginType type) {
        return getUsersByLoginType(type,MAX_ACCOUNT_COUNT);
    }


    /**
     * 按登录方式查找帐号列表
     * @param type 登录类型
     * @param count 最大返回多少条记录
     * @return 对应登录方式的玩家信息，按修改时间降序排列
     */
    public List<User> getUsersByLoginType(LoginType type, int count) {
        List<User> list = new ArrayList<>();
        // A null type, LoginType.TYPE_NONE or a count of zero or less returns an empty list.
        if(type != null && type != LoginType.TYPE_NONE && count > 0){
            count = count > MAX_ACCOUNT_COUNT ? MAX_ACCOUNT_COUNT : count ;
            SQLiteDatabase database = getReadableDatabase();
            // Both stored type columns must equal the values of type; the column order and
            // newest-first ordering match getRecentUsers.
            Cursor returnCursor = database.rawQuery(String.format(SELECT_ACCOUNTS_BY_TYPE_SQL,ACCOUNT_UID_COLUMN,SHOW_NAME_COLUMN,APP_TOKEN_COLUMN,LOGIN_TYPE_KEY,AUTH_TYPE_KEY,ACCOUNT_TABLE,LOGIN_TYPE_COLUMN,AUTH_TYPE_COLUMN,MODIFY_TIME_COLUMN,count+""),new String[]{type.getLoginType() + "",type.getAuthType()+""});
            while(returnCursor.moveToNext()){
                User user = new User(returnCursor.getLong(0),returnCursor.getString(2), LoginType.parseValue(returnCursor.getInt(3),returnCursor.getInt(4)));
                user.setName(returnCursor.getString(1));
                list.add(user);
            }
            returnCursor.close();
        }
        return list;
    }


    /**
     * 按appUid和登录方式查找第三方帐号
     * @param appUid 要查找的（第三方）帐号对应的appUid
     * @param type 查找登录方式
     * @return 对应的第三方帐号信息，没有则返回null
     */
    public ThirdPartyAccount getThirdPartyAccount(long appUid, LoginType type) {
        ThirdPartyAccount thirdPartyAccount = null;
        // A null type returns null without a query.
        if (type != null) {
            SQLiteDatabase database = getReadableDatabase();
            // The composite primary key means at most one row can match, so only the first is
            // read.
            Cursor returnCursor = database.rawQuery(String.format(SELECT_THIRD_PARTY_BY_TYPE_SQL,OPEN_ID_COLUMN, ACCESS_TOKEN_COLUMN, THIRD_PARTY_TABLE,ACCOUNT_UID_COLUMN,LOGIN_TYPE_COLUMN,AUTH_TYPE_COLUMN),new String[]{appUid + "",type.getLoginType() + "",type.getAuthType()+""});
            if (returnCursor.moveToNext()) {
                // The account reuses the passed uid and type and takes open_id and access_token
                // from columns 0 and 1.
                thirdPartyAccount = new ThirdPartyAccount(appUid,type, returnCursor.getString(0), returnCursor.getString(1));
            }
            returnCursor.close();
        }
        return thirdPartyAccount;
    }

    /**
     * 按用户和登录方式查找第三方帐号
     * @param user 要查找的本地玩家对象
     * @param type 查找登录方式
     * @return 对应的第三方帐号信息，没有则返回null
     */
    public ThirdPartyAccount getThirdPartyAccount(User user, LoginType type) {
        // A null user returns null.
        return user == null ? null : getThirdPartyAccount(user.getAppUid(), type);
    }

    /**
     * 查找用户附加信息
     * @param appUid 要查找的本地玩家的uuid
     * @return 用户附加信息键值对
     */
    public Map<String,String> getUserExtras(long appUid) {
        SQLiteDatabase database = getReadableDatabase();
        Cursor returnCursor = database.rawQuery(String.format(SELECT_EXTRAS_SQL,KEY_COLUMN,VALUE_COLUMN,USER_EXTRA_TABLE,APP_UID_KEY),new String[]{appUid + ""});
        // A uid with no extras gets an empty map, never null.
        Map<String,String> map = new HashMap<>();
        while(returnCursor.moveToNext()){
            map.put(returnCursor.getString(0),returnCursor.getString(1));
        }
        returnCursor.close();
        return map;
    }

    /**
     * 查找用户附加信息
     * @param user 要查找的本地玩家对象
     * @return 用户附加信息键值对，user为null时返回null
     */
    public Map<String,String> getUserExtras(User user) {
        // Unlike the long overload, a null user returns null rather than an empty map.
        return user == null ? null : getUserExtras(user.getAppUid());
    }

    public int getAccountCount(long appUid){
        return 0;
    }

    /**
     * 删除指定用户信息及其绑定的第三方帐号数据
     * @param appUid 要删除的用户的appUid
     * @return 如果删除成功返回true，否则返回false
     */
    public boolean deleteUser(long appUid) {
        SQLiteDatabase database = getWritableDatabase();
        int  res = 0;
        // The three deletes share one transaction so an account and its third-party and extra rows
        // are removed together or not at all.
        database.beginTransaction();
        try{
            res = database.delete(ACCOUNT_TABLE,String.format(WHERE_COLUMN_SQL,ACCOUNT_UID_COLUMN),new String[]{ String.valueOf(appUid)});
            database.delete(THIRD_PARTY_TABLE,String.format(WHERE_COLUMN_SQL,APP_UID_KEY),new String[]{ String.valueOf(appUid)});
            database.delete(USER_EXTRA_TABLE,String.format(WHERE_COLUMN_SQL,APP_UID_KEY),new String[]{ String.valueOf(appUid)});
            database.setTransactionSuccessful();
        }catch(Exception e){
            LogUtils.w(LOG_TAG, "warning:",e);
        }finally{
            database.endTransaction();
        }
        // Only the account_info delete count decides the result: a uid with no account row returns
        // false even if third_party or user_extra rows were removed.
        return res != 0;
    }

    /**
     * 删除指定用户信息及其绑定的第三方帐号数据
     * @param user 要删除的用户对象
     * @return 如果删除成功返回true，否则返回false
     */
    public boolean deleteUser(User user) {
        return user == null ? false : deleteUser(user.getAppUid());
    }

    /**
     * 删除指定用户信息绑定的第三方帐号数据
     * @param appUid 第三方帐号对应的appUid
     * @param type 要删除的登录方式
     * @return 如果删除成功返回true，否则返回false
     */
    public boolean deleteThirdPartyAccount(long appUid, LoginType type) {
        int  res = 0;

        // A null type deletes nothing and returns false.
        if (type != null) {
            SQLiteDatabase database = getWritableDatabase();
            // Removes only the row for this uid with the exact login and auth pair; the account
            // row and its extras stay.
            res = database.delete(THIRD_PARTY_TABLE,String.format(WHERE_UID_TYPE_SQL,ACCOUNT_UID_COLUMN,LOGIN_TYPE_COLUMN,AUTH_TYPE_COLUMN),new String[]{ String.valueOf(appUid),String.valueOf(type.getLoginType()),String.valueOf(type.getAuthType())});
        }
        return res != 0;
    }
}
