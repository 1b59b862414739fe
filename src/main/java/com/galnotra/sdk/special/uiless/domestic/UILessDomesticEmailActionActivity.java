/*
 * Shows one email-and-password dialog whose behaviour is chosen by the action-type extra: log in,
 * bind or unbind. In login mode it loads stored users of one login type, fills the email field
 * from the current user, and opens a drop-down list (AccountPopup backed by AccountAdapter) when
 * the field's right icon is tapped. The right button checks protocol, email and password in that
 * order, then starts a login strategy (login) or a password login through a player handler (bind).
 * Result observers are registered in onResume and removed in onPause, and the success broadcasts
 * close the dialog only when the session holds a user.
 */
package com.galnotra.sdk.special.uiless.domestic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnotra.sdk.ManagerCenter;
import com.galnotra.sdk.R;
import com.galnotra.sdk.AccountDatabaseHelper;
import com.galnotra.sdk.AccountDeleteListener;
import com.galnotra.sdk.AccountItemClickListener;
import com.galnotra.sdk.BindResultCallback;
import com.galnotra.sdk.ClickThrottle;
import com.galnotra.sdk.DeprecatedCodeObserver;
import com.galnotra.sdk.EmailTextWatcher;
import com.galnotra.sdk.InputValidator;
import com.galnotra.sdk.JsonResultObserver;
import com.galnotra.sdk.LoginResultCallback;
import com.galnotra.sdk.PassTextWatcher;
import com.galnotra.sdk.PlayerLoginHandler;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.StrategyRegistry;
import com.galnotra.sdk.UserSessionManager;
import com.galnotra.sdk.base.activity.BaseDialogActivity;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.ContentStateDrawableEditText;
import com.galnotra.sdk.common.widget.DrawableEditText;
import com.galnotra.sdk.domestic.widget.ProtocolWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UILessDomesticEmailActionActivity extends BaseDialogActivity
        implements View.OnClickListener, BaseLoginStrategy.LoginListener, DrawableEditText.DrawableClickListener {
    /**
     * Intent extra keys read in onCreate; when the action-type extra is absent, actionType keeps
     * its field default of 0, which is ACTION_LOGIN.
     */
    public static final String EXTRA_ACTION_TYPE = "email_action_type";
    public static final String EXTRA_EMAIL_ADDRESS = "email_address";

    /**
     * Values of actionType. Any other value matches no case in the switches below, so no title,
     * button text or result observer is set up.
     */
    public static final int ACTION_LOGIN = 0;
    public static final int ACTION_BIND = 1;
    public static final int ACTION_UNBIND = 2;

    private static final String TAG = "UILessDomesticEmailActionActivity";
    /**
     * Request code for the forget-password screen; onActivityResult recognises it but takes no
     * action on the result.
     */
    private static final int REQUEST_FORGET_PASSWORD = 1001;

    private ContentStateDrawableEditText emailText;
    private ContentStateDrawableEditText passText;
    private ProtocolWidget protocolWidget;
    private Button leftButton2;
    private Button rightButton2;

    /**
     * Watchers and observers are built once per instance with this activity. The watchers are
     * attached in onCreate and detached in onDestroy. Only the observer matching the action type
     * is registered, in onResume.
     */
    private final TextWatcher emailWatcher = new EmailTextWatcher(this);
    private final TextWatcher passWatcher = new PassTextWatcher(this);
    private final JsonResultObserver loginCallback = new LoginResultCallback(this);
    private final DeprecatedCodeObserver bindCallback = new BindResultCallback(this);

    private int actionType;
    /**
     * Filled only in login mode, in onCreate, or through setUserList. refreshEmailField,
     * onDrawableClick, the adapter and onDismiss read it without a null check, so they assume it
     * has been set.
     */
    private List<User> accountList;
    /**
     * User whose name is shown in the email field. refreshEmailField replaces it with the first
     * list entry when it is null or no longer in the list.
     */
    private User currentUser;
    /**
     * Created lazily on the first tap of the email field's right icon, then reused for every later
     * tap.
     */
    private AccountPopup accountPopup;
    private BaseLoginStrategy loginStrategy;

    /**
     * This and the static methods below take the activity explicitly and give code outside the
     * class access to its private list, current user, popup and broadcast methods.
     */
    public static void setUserList(UILessDomesticEmailActionActivity activity, List<User> users) {
        activity.accountList = users;
    }

    public static List<User> getUserList(UILessDomesticEmailActionActivity activity) {
        return activity.accountList;
    }

    public static void setCurrentUser(UILessDomesticEmailActionActivity activity, User user) {
        activity.currentUser = user;
    }

    /**
     * Re-runs refreshEmailField, so changes made through setUserList or setCurrentUser become
     * visible in the email field.
     */
    public static void refreshLogin(UILessDomesticEmailActionActivity activity) {
        activity.refreshEmailField();
    }

    public static AccountPopup getAccountPopup(UILessDomesticEmailActionActivity activity) {
        return activity.accountPopup;
    }

    /**
     * Sends the login broadcast, which closes the activity only if the session manager currently
     * holds a user.
     */
    public static void notifyLoginSuccess(UILessDomesticEmailActionActivity activity) {
        activity.sendLoginBroadcast();
    }

    public static void notifyBindSuccess(UILessDomesticEmailActionActivity activity) {
        activity.sendBindBroadcast();
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // The layout must be set before the findViewById calls below, otherwise they return null.
        setContentView(R.layout.lilith_sdk_sp_uiless_domestic_email_action_layout);

        emailText = (ContentStateDrawableEditText) findViewById(R.id.email_text);
        passText = (ContentStateDrawableEditText) findViewById(R.id.pass_text);
        protocolWidget = (ProtocolWidget) findViewById(R.id.protocol_widget);
        leftButton2 = (Button) findViewById(R.id.left_btn);
        rightButton2 = (Button) findViewById(R.id.right_btn);

        emailText.addTextChangedListener(emailWatcher);
        passText.addTextChangedListener(passWatcher);

        passText.setTransformationMethod(new PasswordTransformationMethod());

        rightButton2.setVisibility(View.VISIBLE);
        // Registered through a ClickThrottle built from this activity rather than directly; clicks
        // end up in onClick below.
        rightButton2.setOnClickListener(new ClickThrottle(this));

        // The address from the intent is used only by the unbind branch; the other modes ignore
        // it.
        String email = null;

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra(EXTRA_ACTION_TYPE)) {
                actionType = intent.getIntExtra(EXTRA_ACTION_TYPE, ACTION_LOGIN);
            }
            if (intent.hasExtra(EXTRA_EMAIL_ADDRESS)) {
                email = intent.getStringExtra(EXTRA_EMAIL_ADDRESS);
            }
        }

        // Mode-specific setup. Only login mode enables the account drop-down, and only unbind mode
        // locks the email field.
        switch (actionType) {
            case ACTION_LOGIN: {
                setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_email_action_switch_title);

                InputValidator.setLeftDrawable(
                        emailText, R.drawable.lilith_sdk_domestic_user_selector);
                InputValidator.setRightDrawable(
                        emailText, R.drawable.lilith_sdk_sp_uiless_domestic_pull_down_dim);

                leftButton2.setVisibility(View.VISIBLE);
                leftButton2.setOnClickListener(new ClickThrottle(this));
                leftButton2.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_left_btn_forget);
                rightButton2.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_right_btn_switch);
                protocolWidget.setVisibility(View.GONE);

                // 设置输入框图标点击监听，用于弹出账号列表
                emailText.setDirectionEnable(DrawableEditText.DRAWABLE_RIGHT);
                // Taps on the right icon arrive in onDrawableClick, which toggles the account
                // popup.
                emailText.setDrawableClickListener(this);

                // Loads saved users of the Lilith login type from database helper 0. For example,
                // with users [a, b] and no current user, refreshEmailField selects a and shows its
                // name.
                accountList = ((AccountDatabaseHelper) SdkCore.getInstance()
                        .getDbHelper(0)).getUsersByLoginType(LoginType.TYPE_LILITH_LOGIN);
                refreshEmailField();

                break;
            }
            case ACTION_BIND: {
                setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_email_action_bind_title);

                InputValidator.setLeftDrawable(emailText,
                        R.drawable.lilith_sdk_sp_uiless_domestic_email_selector);

                // INVISIBLE keeps the button's space in the layout, unlike GONE. Bind mode
                // attaches no listener to it.
                leftButton2.setVisibility(View.INVISIBLE);
                rightButton2.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_right_btn_bind);
                protocolWidget.setVisibility(View.VISIBLE);
                protocolWidget.setProtocolActivityScale(1.21f);

                break;
            }
            case ACTION_UNBIND: {
                setTitleResource(R.string.lilith_sdk_sp_uiless_domestic_email_action_unbind_title);

                InputValidator.setLeftDrawable(
                        emailText, R.drawable.lilith_sdk_sp_uiless_domestic_email_selector);

                leftButton2.setVisibility(View.VISIBLE);
                leftButton2.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_left_btn_forget);
                leftButton2.setOnClickListener(new ClickThrottle(this));
                rightButton2.setText(R.string.lilith_sdk_sp_uiless_domestic_email_action_right_btn_unbind);
                protocolWidget.setVisibility(View.GONE);
                // The field is locked. When an address was passed it is shown and marked valid, so
                // the user enters only the password.
                emailText.setEnabled(false);

                if (!TextUtils.isEmpty(email)) {
                    emailText.setText(email);
                    emailText.setContentValid(true);
                }

                break;
            }
        }
    }

    /**
     * When the list is empty, the text is cleared and the right drawable is removed, so no
     * drop-down icon remains. List membership of currentUser is checked with User's equals.
     */
    private void refreshEmailField() {
        if (!accountList.isEmpty()) {
            if (currentUser == null || !accountList.contains(currentUser)) {
                currentUser = accountList.get(0);
            }
            // Guards against a null entry taken from position 0 of the list.
            if (currentUser != null) {
                emailText.setText(currentUser.getName());
            }
        } else {
            emailText.setText("");
            InputValidator.setRightDrawable(emailText, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        switch (actionType) {
            case ACTION_LOGIN: {
                // Each mode registers at most one observer. Unbind mode registers none, so no
                // result observer listens while it is shown.
                registerListenerForCode(loginCallback, 0);
                break;
            }
            case ACTION_BIND: {
                registerListenerForCode(bindCallback, 0);
                break;
            }
            case ACTION_UNBIND: {
                break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        switch (actionType) {
            case ACTION_LOGIN: {
                // Mirrors onResume, so the observer registered there is not active while the
                // activity is paused.
                unregisterListener(loginCallback);
                break;
            }
            case ACTION_BIND: {
                unregisterListener(bindCallback);
                break;
            }
            case ACTION_UNBIND: {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        emailText.removeTextChangedListener(emailWatcher);
        passText.removeTextChangedListener(passWatcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the forget-password request code is matched, and its result triggers no further
        // action.
        switch (requestCode) {
            case REQUEST_FORGET_PASSWORD: {
                break;
            }
        }
    }

    /**
     * Returns true for any tap on the email field's right icon, even when the list is empty and
     * nothing opens. Other views and positions return false.
     */
    @Override
    public boolean onDrawableClick(View view, int position, Drawable drawable) {
        boolean consumed = false;

        if (view == emailText && position == DrawableEditText.DRAWABLE_RIGHT) {
            if (accountPopup == null) {
                // The popup's width is fixed in its constructor from the email field's measured
                // width at the time of this first tap.
                accountPopup = new AccountPopup(this);
            }
            if (accountPopup.isShowing()) {
                accountPopup.dismiss();
            } else {
                // Nothing is shown for an empty list; the tap is still reported as consumed.
                if (!accountList.isEmpty()) {
                    accountPopup.showAsDropDown(emailText);
                }
            }
            consumed = true;
        }

        return consumed;
    }

    @Override
    public void onClick(View view) {
        // The left button opens the forget-password screen and pre-fills the typed email, except
        // in unbind mode, where no address is passed even though the field shows one.
        if (view == leftButton2) {
            Intent intent = new Intent(this, UILessDomesticForgetPasswordActivity.class);
            String email = emailText.getText().toString();
            if (!TextUtils.isEmpty(email) && actionType != ACTION_UNBIND) {
                intent.putExtra(UILessDomesticForgetPasswordActivity.EXTRA_PLAYER_ID, email);
            }
            startActivityForResult(intent, REQUEST_FORGET_PASSWORD);
        } else if (view == rightButton2) {
            // 协议控件隐藏时视为已同意
            boolean valid = InputValidator.validateProtocol(this,
                    protocolWidget.getVisibility() == View.VISIBLE ? protocolWidget.getChecked() : true);

            if (valid) {
                String email = emailText.getText().toString();
                valid = InputValidator.validateEmail(this, email);
                if (valid) {
                    String pass = passText.getText().toString();
                    valid = InputValidator.validatePassword(this, pass);
                    if (valid) {
                        switch (actionType) {
                            case ACTION_LOGIN: {
                                // If no strategy is created for this login type, no loading dialog
                                // is shown and no login starts.
                                loginStrategy = StrategyRegistry
                                        .createLoginStrategy(this, LoginType.TYPE_LILITH_LOGIN, this);
                                if (loginStrategy != null) {
                                    showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));

                                    // The credentials go to the strategy under the keys
                                    // "player_id" and "pass".
                                    Map<String, String> loginInfo = new HashMap<String, String>();
                                    loginInfo.put("player_id", email);
                                    loginInfo.put("pass", pass);
                                    loginStrategy.setLoginInfo(loginInfo).startLogin();
                                }
                                break;
                            }
                            case ACTION_BIND: {
                                showLoadingDialog(getString(R.string.lilith_sdk_domestic_loading));

                                // Bind mode does not use a strategy. It casts handler slot 2 to
                                // PlayerLoginHandler and sends the entered email and password to
                                // it.
                                PlayerLoginHandler handler =
                                        (PlayerLoginHandler) SdkCore.getInstance()
                                                .getHandler(2);
                                handler.loginWithPassword(email, pass, null);

                                break;
                            }
                            // Unbind mode still runs all three validations, but sends nothing
                            // afterwards.
                            case ACTION_UNBIND:
                                break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPreLoginSuccess(int type, Map<String, String> loginInfo, BaseLoginStrategy strategy) {

    }

    @Override
    public void onPreLoginFailure(int type, Map<String, String> loginInfo, BaseLoginStrategy strategy) {
        // Only a pre-login failure triggers any work here: it calls captureScale from the base
        // class.
        captureScale();
    }

    /**
     * If the core manager has no user, nothing is sent and the activity stays open. Otherwise the
     * intent uses the SDK package name string as its action, is limited to this app's package, and
     * carries type 4 with success true.
     */
    private void sendLoginBroadcast() {
        User user = ((UserSessionManager) SdkCore.getInstance()
                .getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null) {
            Intent intent = new Intent(
                    SdkConstants.EventKeys.getSdkPackageName(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 4);
            intent.putExtra("success", true);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);

            finishActivity();
        }
    }

    /**
     * Same as the login broadcast, but with type 6 and without the success extra.
     */
    private void sendBindBroadcast() {
        User user = ((UserSessionManager) SdkCore.getInstance()
                .getManager(ManagerCenter.TYPE_CORE)).getUser();
        if (user != null) {
            Intent intent = new Intent(
                    SdkConstants.EventKeys.getSdkPackageName(this));
            intent.setPackage(getPackageName());
            intent.putExtra("type", 6);
            intent.putExtra("uid", user.getAppUid());
            intent.putExtra("token", user.getAppToken());
            intent.putExtra("login_type", user.getLoginType());
            sendBroadcast(intent);

            finishActivity();
        }
    }

    /**
     * Reads accountList directly, so its rows follow whatever list the activity holds when
     * notifyDataSetChanged is called.
     */
    public class AccountAdapter extends BaseAdapter {
        public final UILessDomesticEmailActionActivity activity = UILessDomesticEmailActionActivity.this;
        private AccountAdapter() {
        }

        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            ItemHolder holder;
            // Holder pattern: a new row is inflated and its child views are cached in the tag,
            // while recycled rows reuse the cached holder.
            if (view == null) {
                view = getLayoutInflater()
                        .inflate(R.layout.lilith_sdk_sp_uiless_domestic_login_account_item,
                                null);
                // Rows get a fixed height from a dimension resource because the view was inflated
                // without a parent.
                view.setLayoutParams(
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                getResources().getDimensionPixelSize(
                                        R.dimen.lilith_sdk_sp_uiless_domestic_login_account_item_height
                                )
                        )
                );

                holder = new ItemHolder();
                holder.nameText = (TextView) view.findViewById(R.id.text);
                holder.deleteButton = view.findViewById(R.id.del_btn);
                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            User user = (User) getItem(position);
            holder.nameText.setText(user.getName());
            // The delete listener is replaced on every bind because a recycled row can show a
            // different user.
            holder.deleteButton.setOnClickListener(new AccountDeleteListener(this, user));

            return view;
        }
    }

    static class ItemHolder {
        TextView nameText;
        View deleteButton;

        private ItemHolder() {
        }
    }

    public class AccountPopup extends PopupWindow
            implements View.OnTouchListener, PopupWindow.OnDismissListener {
        public final UILessDomesticEmailActionActivity activity = UILessDomesticEmailActionActivity.this;

        private AccountAdapter adapter;

        AccountPopup(Context context) {
            super(context);

            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The popup width is the email field's measured width times getWidthScale(). For
            // example, a 400 px field with a scale of 1.0 gives a 400 px popup.
            setWidth((int) (emailText.getMeasuredWidth() * getWidthScale()));
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside touches reach onTouch through the touch interceptor before the popup handles
            // them.
            setOutsideTouchable(true);
            setTouchInterceptor(this);
            setOnDismissListener(this);

            ListView lv = new ListView(context);
            lv.setLayoutParams(
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            );
            setContentView(lv);

            adapter = new AccountAdapter();
            lv.setAdapter(adapter);
            // Item clicks go to an AccountItemClickListener that holds both this popup and the
            // activity.
            lv.setOnItemClickListener(new AccountItemClickListener(this, UILessDomesticEmailActionActivity.this));
        }

        /**
         * Runs before every show: it reloads the rows and switches the field's icon to the pull-up
         * image.
         */
        private void refreshAccountList() {
            adapter.notifyDataSetChanged();
            InputValidator.setRightDrawable(emailText, R.drawable.lilith_sdk_sp_uiless_domestic_pull_up_dim);
        }

        @Override
        public void showAsDropDown(View anchor) {
            showAsDropDown(anchor, 0, 0);
        }

        @Override
        public void showAsDropDown(View anchor, int xOffset, int yOffset) {
            refreshAccountList();
            // The y offset grows by (getHeightScale() − 1) × anchor height, truncated to int. For
            // example, an anchor height of 100 and a scale of 1.2 with offset 0 shift the popup 20
            // px down.
            super.showAsDropDown(anchor, xOffset, (int) (yOffset + (getHeightScale() - 1.0f) * anchor.getMeasuredHeight()));
        }

        @Override
        public void showAtLocation(View parent, int gravity, int x, int y) {
            refreshAccountList();
            super.showAtLocation(parent, gravity, x, y);
        }

        @Override
        public void onDismiss() {
            // The pull-down icon is restored only when accounts remain in the list.
            if (!accountList.isEmpty()) {
                InputValidator.setRightDrawable(emailText, R.drawable.lilith_sdk_sp_uiless_domestic_pull_down_dim);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 外部触摸落在邮箱输入框内时拦截，交由输入框图标点击处理
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                // Raw coordinates are screen-based, the same frame that getGlobalVisibleRect
                // fills. Returning false for touches elsewhere lets the PopupWindow dismiss
                // itself.
                float x = event.getRawX();
                float y = event.getRawY();
                Rect rect = new Rect();
                emailText.getGlobalVisibleRect(rect);
                if (rect.contains((int) x, (int) y)) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        }
    }
}
