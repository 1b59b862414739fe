package com.galnotra.sdk;

import android.view.View;
import android.widget.AdapterView;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.domestic.activity.SwitchLoginActivity;

public class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final SwitchLoginActivity.AccountPopupWindow adapterHolder;
    final SwitchLoginActivity activity;

    public AccountItemClickListener(SwitchLoginActivity.AccountPopupWindow adapterHolder, SwitchLoginActivity activity) {
        this.adapterHolder = adapterHolder;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SwitchLoginActivity.setCurrentUser(this.adapterHolder.activity, (User) this.adapterHolder.accountAdapter.getItem(position));
        SwitchLoginActivity.refreshLogin(this.adapterHolder.activity);
        SwitchLoginActivity.getAccountPopup(this.adapterHolder.activity).dismiss();
    }
}
