package com.galnotra.sdk;

import android.view.View;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.domestic.activity.SwitchLoginActivity;

public class AccountDeleteListener implements View.OnClickListener {
    final SwitchLoginActivity.AccountAdapter adapterHolder;
    final User user;

    public AccountDeleteListener(SwitchLoginActivity.AccountAdapter accountAdapter, User user) {
        this.adapterHolder = accountAdapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        AccountDatabaseHelper dbHelper = (AccountDatabaseHelper) SdkCore.getInstance().getDbHelper(0);
        dbHelper.deleteUser(this.user.getAppUid());
        SwitchLoginActivity.setUserList(this.adapterHolder.activity, dbHelper.getRecentUsers());
        this.adapterHolder.notifyDataSetChanged();
        SwitchLoginActivity.refreshLogin(this.adapterHolder.activity);
        if (SwitchLoginActivity.getUserList(this.adapterHolder.activity).isEmpty()) {
            SwitchLoginActivity.getAccountPopup(this.adapterHolder.activity).dismiss();
        }
    }
}
