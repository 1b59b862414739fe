/*
 * Tracks BaseActivity instances in push order through weak references, so the list does not keep
 * an activity alive. Readers first copy the still-reachable activities under the object lock, then
 * work on that copy outside the lock. onDestroy empties the list, and onCreate does nothing.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityStack implements LifeCycle {
    /**
     * Entries whose activity was collected are skipped by readers, but only onDestroy removes
     * them.
     */
    private final List<WeakReference<BaseActivity>> activities = Collections.synchronizedList(new ArrayList<>());

    public synchronized void push(BaseActivity activity) {
        if (activity != null) {
            // Duplicates are allowed, so pushing the same activity twice adds two entries.
            activities.add(new WeakReference(activity));
        }
    }

    public synchronized void remove(BaseActivity activity) {
        if (activity != null) {
            // The loop steps i back after each removal, so the element that shifts into slot i is
            // still checked and every entry for the activity is removed.
            for (int i = 0; i < this.activities.size(); i++) {
                WeakReference<BaseActivity> ref = this.activities.get(i);
                if (ref != null && ref.get() == activity) {
                    this.activities.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * Works oldest first on a snapshot. Flag values: 0 finishes and continues, 1 keeps it and
     * continues, 2 finishes it and stops, 3 keeps it and stops.
     */
    public void finishAllExceptRoot() {
        List<BaseActivity> snapshot = new ArrayList<>();
        collectActivities(snapshot);
        for (BaseActivity activity : snapshot) {
            if (activity == null) {
                continue;
            }
            // flag 1 keeps the activity open, flag 2 stops finishing further activities
            int i = activity.getExtraFlags();
            if (((i & 0x1) != 1) && (!activity.isFinishing())) activity.finish();
            if ((i & 0x2) == 2) {
                break;
            }
        }
    }

    /**
     * Returns the most recently pushed activity that is still reachable, or null when none is.
     */
    public BaseActivity peek() {
        List<BaseActivity> snapshot = new ArrayList<>();
        collectActivities(snapshot);
        if (snapshot.isEmpty()) {
            return null;
        }
        return snapshot.get(-1 + snapshot.size());
    }

    /**
     * Copies reachable activities in push order. A null out list is ignored.
     */
    private void collectActivities(List<BaseActivity> out) {
        if (out != null) {
            synchronized (this) {
                for (WeakReference<BaseActivity> ref : this.activities) {
                    if (ref != null) {
                        BaseActivity activity = ref.get();
                        if (activity != null)
                            out.add(activity);
                    }
                }
            }
        }
    }

    public void onCreate() {
    }

    public void onDestroy() {
        synchronized (this) {
            this.activities.clear();
            return;
        }
    }
}
