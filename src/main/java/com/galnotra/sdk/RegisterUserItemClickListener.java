/*
 * Applies a choice from the register screen's account popup: the adapter's item at the tapped
 * position becomes the selected user, the account view is updated, and the popup closes.
 */
package com.galnotra.sdk;

import android.view.View;
import android.widget.AdapterView;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.domestic.activity.RegisterActivity;

public class RegisterUserItemClickListener implements AdapterView.OnItemClickListener {
    final RegisterActivity.AccountPopupWindow adapterHolder;
    final RegisterActivity activity;

    public RegisterUserItemClickListener(RegisterActivity.AccountPopupWindow adapterHolder, RegisterActivity activity) {
        this.adapterHolder = adapterHolder;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads from the popup's own adapter and casts to User, so that adapter must hold User
        // objects.
        RegisterActivity.setSelectedUser(this.adapterHolder.activity, (User) this.adapterHolder.adapter.getItem(position));
        RegisterActivity.invokeUpdateAccountView(this.adapterHolder.activity);
        RegisterActivity.getPopupWindow(this.adapterHolder.activity).dismiss();
    }
}
