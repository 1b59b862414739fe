/*
 * Dialog base that holds its context weakly and routes the cancel, show, dismiss and key listeners
 * through wrappers, so its own handlers run before the caller's. show and dismiss act only when
 * the context is an Activity that is not finishing, and they log exceptions instead of throwing.
 * In immersive mode on API 19 and later, the window is non-focusable before showing; onShow then
 * copies the activity's system UI visibility and makes the window focusable again.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galnotra.sdk.common.util.LogUtils;

import java.lang.ref.WeakReference;

public class BaseDialog extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnKeyListener, DialogInterface.OnShowListener {
    private static final String TAG = "BaseDialog";
    protected WeakReference<Context> contextRef;
    protected boolean backCancelable = false;
    protected boolean immersive = false;

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        attachContext(context);
    }

    public BaseDialog(Context context) {
        super(context);
        attachContext(context);
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        attachContext(context);
    }

    /**
     * Installs wrappers with null listeners, so the dialog's own callbacks run even when no caller
     * listener is set. immersive is still false here from its field initialiser, so the flag only
     * takes effect when applyImmersive is called again after setImmersive(true).
     */
    public void attachContext(Context context) {
        contextRef = new WeakReference<>(context);

        setOnCancelListener(null);
        setOnShowListener(null);
        setOnKeyListener(null);
        setOnDismissListener(null);

        applyImmersive();
    }

    /**
     * Read by onCancel: when true, a cancel also sends a back press to the owning activity.
     */
    public void setBackCancelable(boolean cancelable) {
        backCancelable = cancelable;
    }

    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    /**
     * Has no effect unless immersive is true. onShow clears the flag again.
     */
    public void applyImmersive() {
        if ((immersive) && (Build.VERSION.SDK_INT >= 19)) {
            Window window = getWindow();
            if (window != null) {
                // not focusable until shown, so the system bars stay hidden
                window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Each setter wraps the caller's listener. Passing null still keeps the dialog's own callback.
     */
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(new DialogShowListenerWrapper(this, listener));
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(new DialogCancelListenerWrapper(this, listener));
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(new DialogDismissListenerWrapper(this, listener));
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        super.setOnKeyListener(new DialogKeyListenerWrapper(this, listener));
    }

    /**
     * Does nothing if the dialog is already showing, if the context is gone or is not an Activity,
     * or if that activity is finishing.
     */
    public void show() {
        if (!isShowing()) {
            Activity activity = getActivity();
            if ((activity != null) && (!activity.isFinishing())) {
                try {
                    super.show();
                } catch (Exception e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        }
    }

    /**
     * Uses the same guards as show, so a dialog whose activity is finishing or collected stays
     * undismissed.
     */
    public void dismiss() {
        if (isShowing()) {
            Activity activity = getActivity();
            if ((activity != null) && (!activity.isFinishing())) {
                try {
                    super.dismiss();
                } catch (Exception e) {
                    LogUtils.w(TAG, "warning:", e);
                }
            }
        }
    }

    /**
     * Null when the context was collected or is not an Activity, such as an application context.
     */
    public Activity getActivity()
    {
        Activity activity = null;
        if (this.contextRef == null) {
            return null;
        }
        Context context = this.contextRef.get();
        if ((context instanceof Activity)) {
            activity = (Activity)context;
        }
        return activity;
    }

    public void onShow(DialogInterface dialogInterface)
    {
        // The activity's UI visibility is copied before FLAG_NOT_FOCUSABLE is cleared, so the
        // dialog's bars match the activity's when it takes focus.
        if (this.immersive && Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            if (window != null) {
                boolean z2 = getActivity() != null;
                if (z2) {
                    try {
                        // A null window or decor view on the activity side is caught here, so the
                        // focus flag below is still cleared.
                        int i = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                        window.getDecorView().setSystemUiVisibility(i);
                    } catch (NullPointerException npe) {
                        npe.printStackTrace();
                    }
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Sends the back press only when backCancelable is set and the activity is still reachable.
     */
    public void onCancel(DialogInterface dialog) {
        Activity activity = getActivity();
        if (this.backCancelable) {
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    public void onDismiss(
            DialogInterface dialog)
    {
    }

    /**
     * Returns false, so key events are never consumed here.
     */
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
