/*
 * Shows a welcome dialog for the current session user, then broadcasts a login result and closes.
 * onCreate reads the user from the session manager. With no user it broadcasts a failed result at
 * once; otherwise it builds and shows WelcomeDialog. sendLoginResult is the common exit: it
 * broadcasts an intent whose action comes from SdkConstants.EventKeys.getSdkPackageName and then
 * calls finish. That finish is handed to DelayedFinishTask while the welcome dialog is still
 * showing. The public static methods let other classes holding an instance reach its private user,
 * dialog, lock and finish paths.
 */
package com.galnotra.sdk.domestic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Surface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.galnotra.sdk.BaseDialog;
import com.galnotra.sdk.CommonDialog;
import com.galnotra.sdk.DelayedFinishTask;
import com.galnotra.sdk.DismissDelayRunnable;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.ShowDelayRunnable;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.WelcomeShowListener;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

/**
 * 渠道登录成功后显示欢迎信息的手机端页面
 */
public class TypeLoginSuccessActivity extends BaseActivity implements DialogInterface.OnCancelListener, CommonDialog.OnButtonClickListener {

    private static final String TAG = "TypeLoginSuccessActivity";

    /**
     * Created in onCreate only when a user exists and null otherwise, which is why finish and
     * onDestroy check it.
     */
    private WelcomeDialog welcomeDialog;
    private User user;

    /**
     * Inside this class it is assigned only through setDialog; onDestroy dismisses it if it is
     * showing.
     */
    private CommonDialog dialog;
    /**
     * Handed out only by getLock; this class never synchronizes on it itself.
     */
    private final Object lock = new Object();

    /**
     * These static accessors take the activity as a parameter, so classes outside it that are
     * given an instance can read or change its private state.
     */
    public static User getUser(TypeLoginSuccessActivity activity) {
        return activity.user;
    }

    public static CommonDialog getDialog(TypeLoginSuccessActivity activity) {
        return activity.dialog;
    }

    public static void setDialog(TypeLoginSuccessActivity activity, CommonDialog dialog) {
        activity.dialog = dialog;
    }

    public static Object getLock(TypeLoginSuccessActivity activity) {
        return activity.lock;
    }

    public static WelcomeDialog getWelcomeDialog(TypeLoginSuccessActivity activity) {
        return activity.welcomeDialog;
    }

    /**
     * Goes straight to Activity.finish, skipping the override below that can defer finishing while
     * the welcome dialog is visible.
     */
    public static void finishFromWelcome(TypeLoginSuccessActivity activity) {
        activity.finishDirectly();
    }

    public static void sendLoginResult(TypeLoginSuccessActivity activity, User user) {
        activity.sendLoginResult(user);
    }

    private void finishDirectly() {
        super.finish();
    }

    /**
     * A null caller does nothing; otherwise the page is started from the caller and
     * resetActivityStack is called afterwards.
     */
    public final static void start(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, TypeLoginSuccessActivity.class);
            activity.startActivity(intent);
            resetActivityStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentContent(true);
        super.onCreate(savedInstanceState);
        // The session manager is fetched from SdkCore by the TYPE_CORE key and cast, and the user
        // it holds decides which path onCreate takes.
        UserSessionManager sessionManager = (UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE);
        user = sessionManager.getUser();
        // With no logged-in user, the failure result is broadcast and the page finishes without
        // building the welcome dialog, so welcomeDialog stays null.
        if (user == null) {
            sendLoginResult(user);
            return;
        }
        welcomeDialog = new WelcomeDialog(this);
        // Dialog keeps one show listener, so this replaces the one WelcomeDialog's constructor set
        // on itself; WelcomeDialog.onShow runs only if WelcomeShowListener forwards to it.
        welcomeDialog.setOnShowListener(new WelcomeShowListener(this));
        welcomeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed so neither stays attached to the window of an activity that
        // is going away.
        if (welcomeDialog != null && welcomeDialog.isShowing()) {
            welcomeDialog.dismiss();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The activity window is zero height at the top and is marked not touch-modal and not
     * focusable. Touches outside it therefore go to the window behind, and it never takes key
     * focus, while only the dialog is visible.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            window.setGravity(Gravity.TOP);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Every broadcast carries type 3. A null user sends success=false with LoginType.TYPE_NONE.
     * Otherwise it sends the user's app uid, token and login type, and setPackage limits delivery
     * to this app's package.
     */
    private void sendLoginResult(User user) {
        if (user == null) {
            Intent data = new Intent(SdkConstants.EventKeys.getSdkPackageName(TypeLoginSuccessActivity.this));
            data.putExtra("type", 3);
            data.putExtra("success", false);
            data.putExtra("login_type", LoginType.TYPE_NONE);
            data.putExtra("", -1);
            sendBroadcast(data);
        } else {
            Intent data = new Intent(SdkConstants.EventKeys.getSdkPackageName(TypeLoginSuccessActivity.this));
            data.putExtra("type", 3);
            data.putExtra("uid", user.getAppUid());
            data.putExtra("token", user.getAppToken());
            data.putExtra("login_type", user.getLoginType());
            data.setPackage(getPackageName());
            sendBroadcast(data);
        }
        // This goes through the finish override, so it is deferred while the welcome dialog is
        // still on screen.
        finish();
    }

    /**
     * While the welcome dialog is showing, finishing is handed to DelayedFinishTask instead of
     * happening now; otherwise the activity finishes immediately.
     */
    @Override
    public void finish() {
        if (welcomeDialog != null && welcomeDialog.isShowing()) {
            new DelayedFinishTask(this).start();
        } else {
            super.finish();
        }
    }

    /**
     * The empty body means the back key neither closes the page nor skips the result broadcast.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Title-right and left dismiss the sender and report the current user. Right opens
     * MobileLoginActivity in TYPE_REBIND mode, tagged as coming from this page, and also reports
     * the user. A null sender or any other code does nothing.
     */
    @Override
    public void onButtonClick(CommonDialog sender, int which) {
        if (sender != null) {
            switch (which) {
                case CommonDialog.CLICK_TITLE_RIGHT:
                case CommonDialog.CLICK_LEFT:
                    if (sender != null) {
                        sender.dismiss();
                    }
                    sendLoginResult(user);
                    break;
                case CommonDialog.CLICK_RIGHT:
                    Intent intent = new Intent(TypeLoginSuccessActivity.this, MobileLoginActivity.class);
                    intent.putExtra("activity_type", MobileLoginActivity.TYPE_REBIND);
                    intent.putExtra("from", "TypeLoginSuccessActivity");
                    startActivity(intent);
                    // The result is broadcast only after the rebind screen has been launched.
                    sendLoginResult(user);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Cancelling any dialog that uses this listener dismisses it and reports the stored user, and
     * reporting the user also finishes the page.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        sendLoginResult(user);
    }

    /**
     * Because this is an inner class, its constructor can read the activity's user field directly.
     */
    public class WelcomeDialog extends BaseDialog {
        /**
         * Gives objects that are handed only the dialog, such as the runnables posted in onShow
         * and onDismiss, a reference to the enclosing activity.
         */
        public final TypeLoginSuccessActivity activity = TypeLoginSuccessActivity.this;

        WelcomeDialog(Context context) {
            super(context, R.style.Lilith_SDK_Domestic_Welcome_Toast);
            // Neither the back key nor an outside touch can cancel it, so it leaves only through
            // dismiss.
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setOnShowListener(this);
            setOnDismissListener(this);
            setContentView(R.layout.lilith_sdk_domestic_welcome_toast);

            Window window = getWindow();
            if (window != null) {
                // Rotations 0 and 180 use the full width. Rotations 90 and 270 use the fixed
                // landscape width from the dimension resource.
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                int width;
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                    width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    width = getResources().getDimensionPixelSize(R.dimen.lilith_sdk_domestic_welcome_toast_width_landscape);
                }
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }

            // The name view keeps the layout's default text when the user is null or has an empty
            // name.
            TextView playerName = (TextView) findViewById(R.id.player_name);
            if (user != null && !TextUtils.isEmpty(user.getName())) {
                playerName.setText(user.getName());
            }
        }

        @Override
        public void attachContext(Context context) {
            setImmersive(true);
            super.attachContext(context);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            super.onShow(dialog);
            // Posting to the main looper runs ShowDelayRunnable on the UI thread 3000 ms after
            // showing, whatever thread called onShow.
            new Handler(Looper.getMainLooper()).postDelayed(new ShowDelayRunnable(this), 3000L);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // This also fires when onDestroy dismisses a showing welcome dialog, so the runnable
            // can run 200 ms after the activity is destroyed.
            new Handler(Looper.getMainLooper()).postDelayed(new DismissDelayRunnable(this), 200L);
        }
    }
}
