/*
 * Shows a centered, content-sized screen where a player enters an id and password, then registers,
 * binds, or logs in, depending on the type in the launching intent. onCreate reads the intent
 * extras, wires the inputs, and fills the id field from locally stored accounts of the password
 * login type; captureScale keeps that field and its icons in step with the list. onResume and
 * onPause add and remove the callbacks that match the type. The drop-down popup and its adapter
 * read the same accounts list as the activity. The static accessors let outside callback classes
 * read and change the activity's private state.
 */
package com.galnotra.sdk.domestic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galnotra.sdk.R;
import com.galnotra.sdk.AccountDatabaseHelper;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.LoadingDialog;
import com.galnotra.sdk.PasswordTextWatcher;
import com.galnotra.sdk.PlayerIdTextWatcher;
import com.galnotra.sdk.PlayerLoginHandler;
import com.galnotra.sdk.RegisterUserItemClickListener;
import com.galnotra.sdk.RegisterAccountClickListener;
import com.galnotra.sdk.RegisterBindCallback;
import com.galnotra.sdk.RegisterCallback;
import com.galnotra.sdk.RegisterLoginCallback;
import com.galnotra.sdk.RegisterModel;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.TextDrawable;
import com.galnotra.sdk.ToastHelper;
import com.galnotra.sdk.base.activity.CommonTitleActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Button clicks reach onClick only through the ClickThrottle built around this activity. The
 * activity also serves as the login-strategy listener for the main button and as the
 * drawable-click listener for both inputs.
 */
public class RegisterActivity extends CommonTitleActivity implements View.OnClickListener, BaseLoginStrategy.LoginListener, DrawableEditText.DrawableClickListener {
    public static final int TYPE_REGISTER = 1;
    public static final int TYPE_BIND = 2;
    public static final String EXTRA_ACTIVITY_TYPE = "activity_type";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_ACCOUNT_NAME = "account_name";
    private static final String TAG = "RegisterActivity";
    public final static String LOGIN_SUCCESS_TAG = "LoginSuccessActivity";
    /**
     * Any type other than TYPE_REGISTER or TYPE_BIND matches no case in onResume, onPause or
     * onClick, so no callbacks are added and both buttons stop after validation without sending
     * anything.
     */
    private int activityType = TYPE_REGISTER;
    private String fromSource;
    private DrawableEditText playerIdInput;
    private DrawableEditText passwordInput;
    private ProtocolWidget protocolWidget;
    private Button registerButton;
    private Button mainButton;
    private ImageView showPasswordButton;
    private ImageView logoView;
    /**
     * This is the account whose name captureScale writes into the id field. It is reset to the
     * first stored account whenever it is null or no longer in accounts.
     */
    private User selectedUser;
    /**
     * Created on the first tap of the id field's right drawable and reused on every later tap.
     */
    private AccountPopupWindow popupWindow = null;
    /**
     * Loaded once in onCreate; setAccounts can replace it from outside. captureScale,
     * onDrawableClick, onDismiss and the adapter call methods on it without a null check, so it
     * must be non-null once onCreate has set it.
     */
    private List<User> accounts;
    private LoadingDialog loadingDialog;
    private BaseLoginStrategy loginStrategy;
    /**
     * The callbacks are final fields so the exact instances added in onResume are the ones removed
     * in onPause; a fresh instance in onPause would leave the original registered.
     */
    private final ClickThrottle clickListener = new ClickThrottle(this);
    private final RegisterLoginCallback loginStatusCallback = new RegisterLoginCallback(this, this);
    private final RegisterCallback loginResultCallback = new RegisterCallback(this, this);
    private final RegisterBindCallback bindCallback = new RegisterBindCallback(this);

    /**
     * These static accessors take the activity as an argument and read or write its live fields,
     * giving helper classes reach into private state.
     */
    public static LoadingDialog getLoadingDialog(RegisterActivity activity) {
        return activity.loadingDialog;
    }

    public static String getFromSource(RegisterActivity activity) {
        return activity.fromSource;
    }

    public static List<User> getAccounts(RegisterActivity activity) {
        return activity.accounts;
    }

    public static void setAccounts(RegisterActivity activity, List<User> accounts) {
        activity.accounts = accounts;
    }

    public static AccountPopupWindow getPopupWindow(RegisterActivity activity) {
        return activity.popupWindow;
    }

    public static void setSelectedUser(RegisterActivity activity, User user) {
        activity.selectedUser = user;
    }

    /**
     * Lets outside code rerun captureScale after changing accounts or selectedUser through the
     * setters above.
     */
    public static void invokeUpdateAccountView(RegisterActivity activity) {
        activity.captureScale();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the config switch is false the activity finishes straight away, so none of the view
        // fields are assigned and no listeners are wired.
        if (!SdkCore.getInstance().getReadableConfig().getBoolean("lilith_sdk_switcher_login_lilith", false)) {
            finish();
        } else {
            // getStringExtra yields null when the extra is absent; LOGIN_SUCCESS_TAG.equals(null)
            // is then false, so the main button stays visible.
            Intent intentArgs = getIntent();
            if (intentArgs != null) {
                fromSource = intentArgs.getStringExtra(EXTRA_FROM);
                activityType = intentArgs.getIntExtra(EXTRA_ACTIVITY_TYPE, TYPE_REGISTER);
            }

            setContentView(R.layout.lilith_sdk_domestic_activity_register);
            playerIdInput = (DrawableEditText) findViewById(R.id.player_id);
            passwordInput = (DrawableEditText) findViewById(R.id.pass_word);
            protocolWidget = (ProtocolWidget) findViewById(R.id.widget_protocol);
            registerButton = (Button) findViewById(R.id.btn_register);
            showPasswordButton = (ImageView) findViewById(R.id.btn_show_password);
            logoView = (ImageView) findViewById(R.id.common_logo);
            mainButton = (Button) findViewById(R.id.btn_main);

            // The logo checks test logoView for null, but protocolWidget, mainButton,
            // registerButton and showPasswordButton are used below with no such check. If both
            // logo checks apply, the swapped image is set and then hidden.
            if (!SdkCore.getInstance().isShowLilith() && logoView != null) {
                logoView.setImageResource(R.drawable.lilith_sdk_domestic_banana_logo_title);
            }

            if (!SdkCore.getInstance().isShowLogo() && logoView != null) {
                logoView.setVisibility(View.INVISIBLE);
            }

            // INVISIBLE keeps the widget's space. The onClick validation treats a widget that is
            // not visible as already accepted.
            if (!SdkCore.getInstance().isShowProtocol()) {
                protocolWidget.setVisibility(View.INVISIBLE);
            }

            if (LOGIN_SUCCESS_TAG.equals(fromSource)) {
                mainButton.setVisibility(View.GONE);
            }

            if (activityType == TYPE_BIND) {
                registerButton.setText(R.string.lilith_sdk_domestic_register_btn_bind);
            }

            Window window = getWindow();
            if (window != null) {
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }

            // This is the pull-down arrow; captureScale removes it again when the stored list is
            // empty.
            InputValidator.setRightDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_pull_down);
            // Accounts come from the db helper at index 0, filtered to the password login type.
            accounts = ((AccountDatabaseHelper) SdkCore.getInstance().getDbHelper(0)).getUsersByLoginType(LoginType.TYPE_LILITH_LOGIN);
            // captureScale runs before the text watcher is added, so pre-filling the id field does
            // not trigger PlayerIdTextWatcher.
            captureScale();
            playerIdInput.addTextChangedListener(new PlayerIdTextWatcher(this));
            // The password starts masked, which matches the dim icon state the show-password
            // toggle expects from its instanceof check.
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
            passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
            // The password field's right drawable is drawn text rather than an icon; taps on it
            // are handled in onDrawableClick, which shows the forget-password notice.
            InputValidator.setRightDrawable(passwordInput, new TextDrawable(getString(R.string.lilith_sdk_domestic_register_forget_passwd), getResources().getDimensionPixelSize(R.dimen.lilith_sdk_domestic_font_input), getResources().getColor(R.color.lilith_sdk_font_content_blue)));
            registerButton.setOnClickListener(clickListener);
            mainButton.setOnClickListener(clickListener);
            showPasswordButton.setOnClickListener(clickListener);

            // direction 2: the right-hand drawable
            playerIdInput.setDirectionEnable(DrawableEditText.DRAWABLE_RIGHT);
            // Both inputs send right-drawable taps to onDrawableClick, which tells them apart by
            // the view argument.
            playerIdInput.setDrawableClickListener(this);
            passwordInput.setDirectionEnable(DrawableEditText.DRAWABLE_RIGHT);
            passwordInput.setDrawableClickListener(this);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Register mode listens for both the result and the login status; bind mode listens only
        // for the bind result. Each case is paired with the matching case in onPause.
        switch (activityType) {
            case TYPE_REGISTER:
                registerListenerForCode(loginResultCallback, 0);
                registerListenerForCode(loginStatusCallback, 0);
                break;
            case TYPE_BIND:
                registerListenerForCode(bindCallback, 0);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        switch (activityType) {
            case TYPE_REGISTER:
                unregisterListener(loginResultCallback);
                unregisterListener(loginStatusCallback);
                break;
            case TYPE_BIND:
                unregisterListener(bindCallback);
                break;
        }
    }

    @Override
    protected void handleBackPressed() {
        // In bind mode, unless opened from the login-success screen, a broadcast is sent with the
        // SDK package name as action, type 4 and success false. In every mode the superclass
        // handler then runs.
        switch (activityType) {
            case TYPE_BIND:
                if (!LOGIN_SUCCESS_TAG.equals(fromSource)) {
                    Intent intent = new Intent(SdkConstants.EventKeys.getSdkPackageName(this));
                    intent.putExtra("type", 4);
                    intent.putExtra("success", false);
                    sendBroadcast(intent);
                }
                break;
        }
        super.handleBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Checks run as id, then password, then protocol, and the || chain stops at the first
        // failure. When the protocol widget is not visible, true is passed, so that check cannot
        // block.
        if (v == registerButton) {
            final String accountName = playerIdInput.getText().toString();
            final String password = passwordInput.getText().toString();
            if (!InputValidator.validatePlayerId(this, accountName) || !InputValidator.validatePassword(this, password)
                    || !InputValidator.validateProtocol(this, protocolWidget.getVisibility() == View.VISIBLE ? protocolWidget.getChecked() : true)) {
                return;
            }

            switch (activityType) {
                case TYPE_REGISTER:
                    // Any dialog still showing is dismissed before a new one is created, so a
                    // repeated tap never leaves an earlier dialog on screen with nothing
                    // referencing it.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new LoadingDialog(this).setMessageResId(R.string.lilith_sdk_domestic_loading);
                    loadingDialog.show();
                    ((RegisterModel) SdkCore.getInstance().getHandler(1)).register(accountName, password, LoginType.TYPE_LILITH_LOGIN);
                    break;
                case TYPE_BIND:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    loadingDialog = new LoadingDialog(this).setMessageResId(R.string.lilith_sdk_domestic_loading);
                    loadingDialog.show();
                    ((PlayerLoginHandler) SdkCore.getInstance().getHandler(2)).loginWithPassword(accountName, password, null);
                    break;
            }


        } else if (v == mainButton) {
            final String accountName = playerIdInput.getText().toString();
            final String password = passwordInput.getText().toString();
            if (!InputValidator.validatePlayerId(this, accountName) || !InputValidator.validatePassword(this, password)
                    || !InputValidator.validateProtocol(this, protocolWidget.getVisibility() == View.VISIBLE ? protocolWidget.getChecked() : true)) {
                return;
            }
            Map<String, String> loginInfo = new HashMap<>();
            loginInfo.put("player_id", accountName);
            loginInfo.put("pass", password);
            // A new strategy is created on each tap and kept in loginStrategy. Passing this routes
            // onPreLoginFailure back here. If the registry returns null, nothing is shown or
            // started.
            loginStrategy = StrategyRegistry.createLoginStrategy(this, LoginType.TYPE_LILITH_LOGIN, this);
            if (loginStrategy != null) {
                switch (activityType) {
                    case TYPE_REGISTER:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new LoadingDialog(this).setMessageResId(R.string.lilith_sdk_domestic_loading);
                        loadingDialog.show();
                        loginStrategy.setLoginInfo(loginInfo).startLogin();
                        break;
                    case TYPE_BIND:
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        loadingDialog = new LoadingDialog(this).setMessageResId(R.string.lilith_sdk_domestic_loading);
                        loadingDialog.show();
                        loginStrategy.setLoginInfo(loginInfo).startBind();
                        break;
                }
            }
        } else if (v == showPasswordButton) {
            // The toggle does nothing on an empty password. The selection is saved before swapping
            // the transformation and restored after, so the cursor stays where it was.
            Editable password = passwordInput.getText();
            if (password != null) {
                int length = password.length();
                if (length > 0) {
                    int startPosition = passwordInput.getSelectionStart();
                    int endPosition = passwordInput.getSelectionEnd();
                    // Example: while masked, the instanceof check is true, so masking is removed
                    // and the show icon appears; the next tap restores masking and the dim icon.
                    if (passwordInput.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        passwordInput.setTransformationMethod(null);
                        Drawable d = getResources().getDrawable(R.drawable.lilith_sdk_domestic_show_password);
                        showPasswordButton.setImageDrawable(d);
                    } else {
                        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                        Drawable d = getResources().getDrawable(R.drawable.lilith_sdk_domestic_show_password_dim);
                        showPasswordButton.setImageDrawable(d);
                    }
                    passwordInput.setSelection(startPosition, endPosition);
                }
            }
        }
    }

    @Override
    public boolean onDrawableClick(View view, int direction, Drawable clickedDrawable) {
        // First tap: the popup is created and, if accounts is non-empty, shown, and true is
        // returned. A tap while it is showing dismisses it and returns false. With an empty list
        // nothing is shown and false is returned.
        if (view == playerIdInput) {
            if (direction == DrawableEditText.DRAWABLE_RIGHT) {
                if (popupWindow == null) {
                    popupWindow = new AccountPopupWindow(this);
                }
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else if (!accounts.isEmpty()) {
                    popupWindow.showAsDropDown(playerIdInput);
                    return true;
                }
            }
        } else if (view == passwordInput) {
            if (direction == DrawableEditText.DRAWABLE_RIGHT) {
                // This always consumes the tap, showing the forget-password notice with one of two
                // email strings chosen by isShowLilith.
                if (SdkCore.getInstance().isShowLilith()) {
                    ToastHelper.makeText(this, getString(R.string.lilith_sdk_domestic_forget_pass_notice, getString(R.string.lilith_sdk_domestic_customer_email)), Toast.LENGTH_SHORT).show();
                } else {
                    ToastHelper.makeText(this, getString(R.string.lilith_sdk_domestic_forget_pass_notice, getString(R.string.lilith_sdk_domestic_customer_email_banana)), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Nothing is done on pre-login success, so the loading dialog shown by the main button stays
     * up.
     */
    @Override
    public void onPreLoginSuccess(int code, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
    }

    /**
     * Closes the dialog shown by the main button, since the login did not proceed.
     */
    @Override
    public void onPreLoginFailure(int code, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Example: with accounts [A, B] and selectedUser null, A is chosen and its name fills the
     * field. If B was selected and then removed from the list, A is chosen again. With an empty
     * list the field is cleared and the arrow removed.
     */
    private void captureScale() {
        if (!accounts.isEmpty()) {
            if (selectedUser == null || !accounts.contains(selectedUser)) {
                selectedUser = accounts.get(0);
            }
            // After the reset above, selectedUser can still be null only when the list itself
            // holds a null entry.
            if (selectedUser != null) {
                playerIdInput.setText(selectedUser.getName());
            }
        } else {
            playerIdInput.setText("");
            InputValidator.setRightDrawable(playerIdInput, null);
        }

        // The current field text, stored or typed, decides between the dim and the normal left
        // icon.
        if (!InputValidator.validatePlayerId(null, playerIdInput.getText())) {
            InputValidator.setLeftDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_player_id_left_icon_dim);
        } else {
            InputValidator.setLeftDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_player_id_left_icon);
        }
    }

    /**
     * Caches a row's two child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView titleView;
        View deleteButton;

        private ViewHolder() {
        }
    }

    /**
     * Reads the activity's accounts list directly. getItemId is simply the position. Changes to
     * the list appear only after notifyDataSetChanged, which refreshAdapter calls each time the
     * popup is shown.
     */
    public class AccountAdapter extends BaseAdapter {
        /**
         * Exposes the outer activity to holders of this adapter, such as the delete listener built
         * in getView.
         */
        public final RegisterActivity activity = RegisterActivity.this;
        private AccountAdapter() {
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Object getItem(int pos) {
            return accounts.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup v) {
            ViewHolder vh;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.lilith_sdk_domestic_login_account_item, null);
                vh = new ViewHolder();
                vh.titleView = (TextView) view.findViewById(R.id.text);
                vh.deleteButton = view.findViewById(R.id.del_btn);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            final User account = (User) getItem(pos);
            vh.titleView.setText(account.getName());
            // A new delete listener is attached on every bind and holds this row's account, so a
            // recycled row never acts on the account it showed before.
            vh.deleteButton.setOnClickListener(new RegisterAccountClickListener(this, account));
            return view;
        }
    }

    public class AccountPopupWindow extends PopupWindow implements View.OnTouchListener, PopupWindow.OnDismissListener {
        public final RegisterActivity activity = RegisterActivity.this;
        public AccountAdapter adapter;

        /**
         * The width is fixed when the popup is built: the input's measured width times the
         * activity's getScaleX. For example, 600 px at 0.8 gives 480 px.
         */
        AccountPopupWindow(Context context) {
            super(context);
            // A background drawable plus setOutsideTouchable lets taps outside the popup dismiss
            // it; the transparent colour keeps the layout's own look.
            this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.setWidth((int) (playerIdInput.getMeasuredWidth() * RegisterActivity.this.getScaleX()));
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setOutsideTouchable(true);
            this.setTouchInterceptor(this);
            setOnDismissListener(this);
            View root = getLayoutInflater().inflate(R.layout.lilith_sdk_domestic_login_account_popview, null);
            setContentView(root);

            ListView list = (ListView) root.findViewById(R.id.list);
            adapter = new AccountAdapter();
            list.setAdapter(adapter);
            // Row clicks go to RegisterUserItemClickListener, which receives both this popup and
            // the activity.
            list.setOnItemClickListener(new RegisterUserItemClickListener(this, RegisterActivity.this));
        }

        /**
         * While the list is open the arrow points up; onDismiss points it back down.
         */
        private void refreshAdapter() {
            adapter.notifyDataSetChanged();
            InputValidator.setRightDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_pull_up);
        }

        @Override
        public void showAsDropDown(View anchor) {
            showAsDropDown(anchor, 0, 0);
        }

        @Override
        public void showAsDropDown(View anchor, int xoff, int yoff) {
            refreshAdapter();
            // Example: scaleY 0.8 and anchor height 100 give yoff -= 20, moving the popup up 20
            // px. The compound assignment truncates the float to int.
            yoff -= (1.0f - RegisterActivity.this.getScaleY()) * anchor.getMeasuredHeight();
            super.showAsDropDown(anchor, xoff, yoff);
        }

        /**
         * Refreshing on this path too means both ways of showing the popup update the list and the
         * arrow.
         */
        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            refreshAdapter();
            super.showAtLocation(parent, gravity, x, y);
        }

        /**
         * The arrow is restored only for a non-empty list, because captureScale removes it when
         * the list is empty.
         */
        @Override
        public void onDismiss() {
            if (!accounts.isEmpty()) {
                InputValidator.setRightDrawable(playerIdInput, R.drawable.lilith_sdk_domestic_login_pull_down);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // An outside touch that lands inside the id field's right-drawable bounds returns
            // true, so the popup stays open. Every other event returns false and gets the default
            // PopupWindow handling.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                final float x = event.getRawX();
                final float y = event.getRawY();
                // touches on the input's right-hand drawable must not close the popup
                if (playerIdInput.getDrawableBounds(DrawableEditText.DRAWABLE_RIGHT).contains((int) x, (int) y)) {
                    return true;
                }
            }
            return false;
        }
    }
}
