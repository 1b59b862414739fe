/*
 * Creates SQLiteOpenHelper objects by database id through the ObjectCache create hook, using the
 * name and version registered in the static maps. Only DEFAULT_DATABASE_ID is registered, mapped
 * to an AccountDatabaseHelper at version 2, the version whose upgrade from 1 keeps saved accounts.
 * onDestroy closes the cached helpers and empties the cache.
 */
package com.galnotra.sdk;

import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 管理SDK对应的数据库，包括：数据库版本和数据库名称。<br/>
 * @see #DEFAULT_DATABASE_ID
 * @see AccountDatabaseHelper
 * @see #DB_VERSIONS
 * @see #DB_NAMES
 */
public class DatabaseManager  extends ObjectCache {
    public static final int     DEFAULT_DATABASE_ID   = 0;
    private static final Map<Integer,Integer> DB_VERSIONS = new HashMap<>();
    private static final Map<Integer,String> DB_NAMES = new HashMap<>();

    static{
        //添加帐号信息数据库信息
        DB_VERSIONS.put(DEFAULT_DATABASE_ID, 2);
        DB_NAMES.put(DEFAULT_DATABASE_ID, "lilith_sdk_db");
    }

    @Override
    protected Object create(int objectId) {
        return createHelper(objectId);
    }

    protected SQLiteOpenHelper createHelper(int objectId) {
        // An id missing from DB_VERSIONS makes get return null, and unboxing that to int throws
        // NullPointerException; a registered id without a switch case would return null.
        int dbVersion =  DB_VERSIONS.get(objectId);
        String dbName = DB_NAMES.get(objectId);
        SQLiteOpenHelper helper = null;
        switch (objectId) {
            case DEFAULT_DATABASE_ID:
                helper = new AccountDatabaseHelper(SdkCore.getInstance().getContext(), dbName, null, dbVersion);
                break;
        }
        return helper;
    }

    @Override
    public void onDestroy() {
        Set<Integer> keys = createdCache.keySet();
        if(keys != null ){
            SQLiteOpenHelper helper;
            for (int key : keys) {
                // The cast holds because create only produces SQLiteOpenHelper objects.
                helper = (SQLiteOpenHelper) createdCache.get(key);
                if(helper != null){
                    helper.close();
                }
            }
        }
        createdCache.clear();
    }
}
