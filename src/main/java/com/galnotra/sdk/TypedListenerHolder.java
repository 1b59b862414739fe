/*
 * Base holder that pairs a listener and an enum type with an activity held through a
 * WeakReference, so the holder does not keep the activity alive. getActivity returns null once the
 * activity has been collected, and callers must check for that.
 */
package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class TypedListenerHolder<T, S extends Enum> {
    public T listener;
    public S type;

    private WeakReference<Activity> activityRef;

    public TypedListenerHolder(Activity activity, S type, T listener) {
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        this.type = type;
    }

    public Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void setListener(T listener) {
        this.listener = listener;
    }

    public S getType() {
        return type;
    }
}
