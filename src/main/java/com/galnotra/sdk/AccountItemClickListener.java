/*
 * Applies a choice from the account popup list: the tapped row's User becomes the activity's
 * current user, the login view is refreshed to show it, and the popup closes.
 */
package com.galnotra.sdk;

import android.view.View;
import android.widget.AdapterView;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.special.uiless.domestic.UILessDomesticEmailActionActivity;

public class AccountItemClickListener implements AdapterView.OnItemClickListener {
    final UILessDomesticEmailActionActivity.AccountPopup adapterHolder;
    final UILessDomesticEmailActionActivity activity;

    public AccountItemClickListener(UILessDomesticEmailActionActivity.AccountPopup adapterHolder, UILessDomesticEmailActionActivity activity) {
        this.adapterHolder = adapterHolder;
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is cast to User, so the list's adapter must hold only User objects; setting it
        // before the refresh lets the refreshed view read the new choice.
        UILessDomesticEmailActionActivity.setCurrentUser(this.adapterHolder.activity, (User) parent.getItemAtPosition(position));
        UILessDomesticEmailActionActivity.refreshLogin(this.adapterHolder.activity);
        UILessDomesticEmailActionActivity.getAccountPopup(this.adapterHolder.activity).dismiss();
    }
}
