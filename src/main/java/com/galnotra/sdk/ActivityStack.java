package com.galnotra.sdk;

import com.galnotra.sdk.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityStack implements LifeCycle {
    private final List<WeakReference<BaseActivity>> activities = Collections.synchronizedList(new ArrayList<>());

    public synchronized void push(BaseActivity activity) {
        if (activity != null) {
            activities.add(new WeakReference(activity));
        }
    }

    public synchronized void remove(BaseActivity activity) {
        if (activity != null) {
            for (int i = 0; i < this.activities.size(); i++) {
                WeakReference<BaseActivity> localWeakReference = this.activities.get(i);
                if (localWeakReference != null && localWeakReference.get() == activity) {
                    this.activities.remove(i);
                    i--;
                }
            }
        }
    }

    public void finishAllExceptRoot() {
        List<BaseActivity> localList = new ArrayList<>();
        collectActivities(localList);
        for (BaseActivity localBaseActivity : localList) {
            if (localBaseActivity == null) {
                continue;
            }
            // flag 1 keeps the activity open, flag 2 stops finishing further activities
            int i = localBaseActivity.getExtraFlags();
            if (((i & 0x1) != 1) && (!localBaseActivity.isFinishing())) localBaseActivity.finish();
            if ((i & 0x2) == 2) {
                break;
            }
        }
    }

    public BaseActivity peek() {
        List<BaseActivity> localArrayList = new ArrayList<>();
        collectActivities(localArrayList);
        if (localArrayList.isEmpty()) {
            return null;
        }
        return localArrayList.get(-1 + localArrayList.size());
    }

    private void collectActivities(List<BaseActivity> paramList) {
        if (paramList != null) {
            synchronized (this) {
                for (WeakReference<BaseActivity> localWeakReference : this.activities) {
                    if (localWeakReference != null) {
                        BaseActivity localBaseActivity = localWeakReference.get();
                        if (localBaseActivity != null)
                            paramList.add(localBaseActivity);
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
