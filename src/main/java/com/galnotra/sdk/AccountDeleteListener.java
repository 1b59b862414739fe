/*
 * Handles a tap on an account's delete control: it removes that account from the local database
 * and reloads the remaining accounts of one login type into the activity. It then refreshes the
 * adapter and the login view, and closes the account popup once no accounts are left.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

public class AccountDeleteListener implements View.OnClickListener {
    final UILessDomesticEmailActionActivity.AccountAdapter adapterHolder;
    final User user;

    public AccountDeleteListener(UILessDomesticEmailActionActivity.AccountAdapter accountAdapter, User user) {
        this.adapterHolder = accountAdapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        // The same helper both deletes and reloads, so the reloaded list no longer contains the
        // removed user when the adapter is notified.
        AccountDatabaseHelper dbHelper = (AccountDatabaseHelper) SdkCore.getInstance().getDbHelper(0);
        dbHelper.deleteUser(this.user.getAppUid());
        UILessDomesticEmailActionActivity.setUserList(this.adapterHolder.activity, dbHelper.getUsersByLoginType(LoginType.TYPE_LILITH_LOGIN));
        this.adapterHolder.notifyDataSetChanged();
        UILessDomesticEmailActionActivity.refreshLogin(this.adapterHolder.activity);
        if (UILessDomesticEmailActionActivity.getUserList(this.adapterHolder.activity).isEmpty()) {
            UILessDomesticEmailActionActivity.getAccountPopup(this.adapterHolder.activity).dismiss();
        }
    }
}
