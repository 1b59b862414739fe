package altenor.obfuscated.session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * tells its listeners when the app comes to the foreground (its first activity starts)
 * and goes to the background (its last started activity stops)
 */
public class ForegroundTracker implements Application.ActivityLifecycleCallbacks {

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    private static ForegroundTracker instance;
    private static Application trackedApplication;

    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities = 0;

    public static synchronized void init(Application application) {
        if (instance == null || trackedApplication != application) {
            instance = new ForegroundTracker();
            trackedApplication = application;
            application.registerActivityLifecycleCallbacks(instance);
        }
    }

    public static ForegroundTracker peekInstance() {
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (startedActivities == 1) {
            for (ForegroundListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
            if (startedActivities == 0) {
                for (ForegroundListener listener : listeners) {
                    listener.onBackground();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
