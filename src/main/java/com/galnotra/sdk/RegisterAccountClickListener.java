/*
 * When clicked, deletes one saved account and reloads the remaining accounts of the same login
 * type into the register activity. It then refreshes the adapter and account view, and closes the
 * popup once the list is empty.
 */
package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.domestic.activity.RegisterActivity;

public class RegisterAccountClickListener implements View.OnClickListener {
    final RegisterActivity.AccountAdapter adapter;
    final User user;

    public RegisterAccountClickListener(RegisterActivity.AccountAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        AccountDatabaseHelper helper = (AccountDatabaseHelper) SdkCore
                .getInstance().getDbHelper(0);
        // The user is deleted first so the reload below no longer contains it.
        helper.deleteUser(user.getAppUid());
        RegisterActivity.setAccounts(adapter.activity, helper.getUsersByLoginType(LoginType.TYPE_LILITH_LOGIN));
        adapter.notifyDataSetChanged();
        RegisterActivity.invokeUpdateAccountView(adapter.activity);
        if (RegisterActivity.getAccounts(adapter.activity).isEmpty()) {
            RegisterActivity.getPopupWindow(adapter.activity).dismiss();
        }
    }
}
