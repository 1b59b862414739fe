/*
 * Runs as a transparent activity after login and reads the current user from UserSessionManager.
 * With no user it starts LoadingActivity; otherwise it broadcasts the uid, token and login type in
 * an intent limited to the host package. In both cases it then finishes. If the user's only bound
 * login type is quick login, a welcome dialog is shown first. The dialog schedules
 * DialogDismissRunnable 3000 ms after showing and LoginSuccessInitRunnable 200 ms after dismissal.
 * While the dialog is showing, finish() hands off to LoginSuccessWaitThread instead of closing. A
 * confirm dialog stored through setConfirmDialog sends its button taps to onButtonClick, which
 * either continues or opens a bind screen chosen by the dialog's tag.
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
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnotra.sdk.BaseDialog;
import com.galnotra.sdk.CommonDialog;
import com.galnotra.sdk.DialogDismissRunnable;
import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.LoginSuccessInitRunnable;
import com.galnotra.sdk.LoginSuccessShowListener;
import com.galnotra.sdk.LoginSuccessWaitThread;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.Map;
import java.util.Set;

/**
 * 登录成功后的界面
 * 
 */
public class LoginSuccessActivity extends BaseActivity implements DialogInterface.OnCancelListener,
    com.galnotra.sdk.CommonDialog.OnButtonClickListener {

    private static final String LOG_TAG = "LoginSuccessActivity";

    //行为：注册
    private static final int ACTION_REGISTER = 0x01;
    //行为：手机登录
    private static final int ACTION_MOBILE_LOGIN = 0x02;

    private User user;

    private WelcomeToastDialog welcomeDialog;
    private CommonDialog confirmDialog;
    /**
     * Within this class the lock object is used only through getLock.
     */
    private final Object lock = new Object();

    /**
     * A null activity does nothing. Otherwise this screen is started and
     * BaseActivity.resetActivityStack is then called.
     */
    public static final void start2(Activity atv) {
        if(null != atv) {
            Intent intent = new Intent(atv, LoginSuccessActivity.class);
            atv.startActivity(intent);
            com.galnotra.sdk.base.BaseActivity.resetActivityStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTransparentContent(true); //透明
        super.onCreate(savedInstanceState);
        user = ((UserSessionManager) SdkCore.getInstance().getManager(ManagerCenter.TYPE_CORE))
            .getUser();
        if (user == null) {
            proceed(null);
        } else {
            Set<LoginType> keys = user.userInfo.getBoundLoginTypes();
            Map<LoginType, Map<String, String>> loginInfo = user.userInfo.getBoundInfoMap();
            // Bound types {QUICK} with quick-login info in the map show the welcome dialog. Bound
            // types {QUICK, MOBILE} have two keys, so the activity proceeds straight away.
            if (keys.size() == 1 && loginInfo.containsKey(LoginType.TYPE_QUICK_LOGIN)) {
                welcomeDialog = new WelcomeToastDialog(this);
                welcomeDialog.setOnShowListener(new LoginSuccessShowListener(this));
                welcomeDialog.show();
            } else {
                proceed(user);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed here so their windows do not outlive the activity.
        if (welcomeDialog != null && welcomeDialog.isShowing()) {
            welcomeDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Both branches end in finish(), which the override defers while the welcome dialog is
     * showing.
     */
    private void proceed(User user) {
        if (user == null) {
            // 登录信息为空，回到loading界面
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
        } else {
            // 广播已经登录的信息
            Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 3);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);
        }
        finish();
    }

	//欢迎框显示时用等待线程，作finish的替代品
    @Override
    public void finish() {
        if (welcomeDialog != null && welcomeDialog.isShowing()) {
			new LoginSuccessWaitThread(this).start();
        } else {
			super.finish();
        }
    }
    @Override
    public void onBackPressed() {
        // 不允许后退
    }

    @Override
    public void onButtonClick(com.galnotra.sdk.CommonDialog dialog, int which) {
        // A null dialog is ignored before any button is handled.
        if (dialog == null) {
            return;
        }
        switch (which) {
            // The title-right and left buttons both dismiss the dialog and continue with the
            // current user, as onCancel does.
            case CommonDialog.CLICK_TITLE_RIGHT:
            case CommonDialog.CLICK_LEFT:
                if (dialog != null) {
                    dialog.dismiss();
                }
                proceed(user);
                break;
            case CommonDialog.CLICK_RIGHT:
                // Opens the bind form of RegisterActivity or MobileLoginActivity with from set to
                // LOG_TAG. Any other tag does nothing, and this activity is not finished here.
                switch (dialog.getTag()) {
                    case ACTION_REGISTER:
                        Intent intent = new Intent(this, RegisterActivity.class);
                        intent.putExtra("activity_type", RegisterActivity.TYPE_BIND);
                        intent.putExtra("from", LOG_TAG);
                        startActivity(intent);
                        break;
                    case ACTION_MOBILE_LOGIN:
                        intent = new Intent(this, MobileLoginActivity.class);
                        intent.putExtra("activity_type", MobileLoginActivity.TYPE_BIND);
                        intent.putExtra("from", LOG_TAG);
                        startActivity(intent);
                        break;
                }
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        proceed(user);
    }

    /**
     * A welcome dialog that cannot be cancelled and is pinned to the top centre. It is full width
     * in portrait and uses a fixed dimension in landscape. It shows the player name when one
     * exists, and the logo follows the same SdkCore flags as the other screens.
     */
    public class WelcomeToastDialog extends BaseDialog {
        /**
         * Public so that code holding only the dialog can reach the outer activity.
         */
        public final LoginSuccessActivity activity = LoginSuccessActivity.this;

        WelcomeToastDialog(Context context) {
            super(context, R.style.Lilith_SDK_Domestic_Welcome_Toast);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            setContentView(R.layout.lilith_sdk_domestic_welcome_toast);
            Window w = getWindow();
            if (w != null) {
                Display display = LoginSuccessActivity.this.getWindowManager().getDefaultDisplay();
                int rotation = display.getRotation();
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                // ROTATION_90 or ROTATION_270 selects the landscape width resource. ROTATION_0 or
                // ROTATION_180 keeps MATCH_PARENT.
                if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_180) {
                    // 横屏的情况下用比较小的宽度
                    width = LoginSuccessActivity.this.getResources().getDimensionPixelSize(
                        R.dimen.lilith_sdk_domestic_welcome_toast_width_landscape);
                }
                w.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                w.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            }
            TextView playerNameTv = (TextView) findViewById(R.id.player_name);
            // The name is set only when the user and the name are both present. Otherwise the
            // layout's default text stays.
            if (LoginSuccessActivity.getUser(LoginSuccessActivity.this) != null
                    && !TextUtils.isEmpty(LoginSuccessActivity.getUser(LoginSuccessActivity.this).getName())) {
                playerNameTv.setText(LoginSuccessActivity.getUser(LoginSuccessActivity.this).getName());
            }
            ImageView logoView = (ImageView) findViewById(R.id.common_logo);
            if (!SdkCore.getInstance().isShowLilith()) {
                logoView.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }

            if(!SdkCore.getInstance().isShowLogo() && logoView != null){
                logoView.setVisibility(View.GONE);
            }
        }



        @Override
        public void attachContext(Context context) {
            // Immersive mode is set before the base class attaches the context.
            setImmersive(true);
            super.attachContext(context);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            super.onShow(dialog);
            // Schedules DialogDismissRunnable on the main thread 3000 ms after the dialog appears.
            new Handler(Looper.getMainLooper()).postDelayed(new DialogDismissRunnable(this), 3000);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Schedules LoginSuccessInitRunnable on the main thread 200 ms after the dialog is
            // dismissed.
            new Handler(Looper.getMainLooper()).postDelayed(new LoginSuccessInitRunnable(this), 200);
        }
    }


	
	/**
	 * Static accessors that let code holding only the activity reach its private fields and
	 * methods.
	 */
	public static com.galnotra.sdk.CommonDialog getConfirmDialog(LoginSuccessActivity activity) {
		return activity.confirmDialog;
	}

	public static com.galnotra.sdk.CommonDialog setConfirmDialog(LoginSuccessActivity activity,com.galnotra.sdk.CommonDialog dialog) {
		activity.confirmDialog = dialog;
		return dialog;
	}

	/**
	 * Runs the same proceed path as the dialog buttons, with a user supplied by the caller.
	 */
	public static void handleUser(LoginSuccessActivity activity,User user) {
		activity.proceed(user);
	}

	public static Object getLock(LoginSuccessActivity activity) {
		return activity.lock;
	}

	public static WelcomeToastDialog getWelcomeDialog(LoginSuccessActivity activity) {
		return activity.welcomeDialog;
	}

	public static void finishFromInner(LoginSuccessActivity activity) {
		activity.superFinish();
	}

	/**
	 * Calls the base finish directly. Calling the overridden finish instead would start another
	 * wait thread while the welcome dialog is still showing.
	 */
	private void superFinish() {
		super.finish();
	}

	public static User getUser(LoginSuccessActivity activity) {
		return activity.user;
	}
}
