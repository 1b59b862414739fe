/*
 * A smaller ObjectCache of modules that holds only the Google Games login module at index 0; it is
 * created by reflection and initialised through initAll. attachActivity calls the inherited
 * onCreate before storing the activity.
 */
package com.galnotra.sdk;

import android.app.Activity;

public class ManagerGroup extends ObjectCache {
    public static final int GOOGLE_GAMES_LOGIN = 0;
    
    // 这里用来标记最小索引下标。
    private static final int UNUSED_INDEX_A = 0;
    
    // 这里用来标记最大索引下标。
    private static final int UNUSED_INDEX_B = 0;
    
    private Activity activity;
    
    public void attachActivity(Activity activity) {
        super.onCreate();
        this.activity = activity;
    }

    @Override
    protected Object create(int key) {
        return createManager(key);
    }
    
    public void initAll() {
        // Both bounds are 0, so the loop visits only index 0; a new type needs UNUSED_INDEX_B
        // raised before initAll reaches it.
        for (int i = UNUSED_INDEX_A; i <= UNUSED_INDEX_B; i++) {
            BaseManager manager = (BaseManager) get(i);
            if (manager != null) {
                manager.onCreate();
            }
        }
    }

    /**
     * @brief 工厂方法。创建模块。
     * @param type
     *            模块对应的类型。
     */
    protected BaseManager createManager(int type) {
        switch (type) {
            case GOOGLE_GAMES_LOGIN: {
                // Each listed reflection failure is printed and falls through to return null. A
                // ClassCastException from the cast is not among the caught types and propagates to
                // the caller.
                try {
                    return (BaseManager) Class
                            .forName(
                                    "com.galnotra.sdk.base.strategy.login.google_games.GoogleGamesLoginManager")
                            .newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } break;
            // Any type other than GOOGLE_GAMES_LOGIN returns null.
            default: {
            } break;
        }
        return null;
    }
}
