/*
 * Prepares an Android toast from text or a custom view and shows it either centred or pinned to
 * the top. The static factories only store context, content and duration; createToast builds a new
 * Toast on each show call, using the gravity and offsets of the chosen show variant. A helper
 * holds text or a view but never both. A null context, or null content, makes show do nothing.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

/**
 * Description
 * 创建Android Toast的帮助类。
 */
public class ToastHelper {
    /** Toast显示的持续时间(短) */
    public static final int DURATION_SHORT = 0;
    /** Toast显示的持续时间(长) */
    public static final int DURATION_LONG = 1;

    private CharSequence message;
    /**
     * Passed to Toast unchanged, so DURATION_SHORT and DURATION_LONG line up with
     * Toast.LENGTH_SHORT and Toast.LENGTH_LONG.
     */
    private int duration;
    private Context context;
    private View view;

    private ToastHelper(Context context, CharSequence message, int duration) {
        this.context = context;
        this.message = message;
        this.view = null;
        this.duration = duration;
    }

    private ToastHelper(Context context, View view, int duration) {
        this.context = context;
        this.message = null;
        this.view = view;
        this.duration = duration;
    }

    public void show() {
    	// Centres the toast on screen with no offset.
    	Toast toast = createToast(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
    	if (toast != null) {
            toast.show();
        }
    }
    
    /**
     * 在顶部显示{@code Toast}
     */
    public void show(int offsetTop) {
    	// Spans the screen width at the top, moved down by offsetTop pixels; offsetTop 100 places
    	// it 100 pixels below the top edge.
    	Toast toast = createToast(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, offsetTop);
    	if (toast != null) {
            toast.show();
        }
    }

    /**
     * 创建一个{@code Toast}对象。
     *
     * @param context {@code Toast}需要的Android {@code context}
     * @param text {@code Toast}显示的本文
     * @param duration Toast显示的持续时间
     * @return
     */
    public static ToastHelper makeText(Context context, CharSequence text, int duration) {
        return new ToastHelper(context, text, duration);
    }

    /**
     * 创建一个{@code Toast}对象。
     *
     * @param context {@code Toast}需要的Android {@code context}
     * @param resId {@code Toast}显示的文字资源id
     * @param duration Toast显示的持续时间
     * @return
     */
    public static ToastHelper makeTextRes(Context context, @StringRes int resId, int duration) {
        // Needs a non-null context because its resources are read at once, whereas makeText
        // accepts null and show then does nothing.
        return makeText(context, context.getResources().getText(resId), duration);
    }

    /**
     * 创建一个额外自定义视图的Toast。
     *
     * @param context Toast需要的{@code context}
     * @param view {@code Toast}显示的视图
     * @param duration Toast显示的持续时间
     * @return
     */
    public static ToastHelper makeView(Context context, View view, int duration) {
        return new ToastHelper(context, view, duration);
    }

    /**
     * A custom view takes priority over text, and every call builds a new Toast.
     */
    private Toast createToast(int gravity, int xOffset, int yOffset) {
        Toast toast = null;
        if (context != null) {
            if (view != null) {
                toast = new Toast(context);
                toast.setView(view);
                toast.setDuration(duration);
            } else if (message != null) {
                // makeText sets the duration itself, so only the custom-view branch sets it
                // explicitly.
                toast = Toast.makeText(context, message, duration);
            }
            if (toast != null) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
        }
        return toast;
    }

}
