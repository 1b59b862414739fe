package com.brinetec.android.plugin.keyboard;

import android.app.DatePickerDialog;
import android.view.View;

import java.util.Calendar;

// Opens a date picker for the card's expiry date; MonthAdapterUpdater takes the date chosen.
final class YearPickerClickListener implements View.OnClickListener {
    final CreditKeyboard owner;
    final MonthAdapterUpdater updater;

    YearPickerClickListener(CreditKeyboard keyboard, MonthAdapterUpdater updater) {
        this.owner = keyboard;
        this.updater = updater;
    }

    @Override
    public final void onClick(View v) {
        Calendar now = Calendar.getInstance();
        new DatePickerDialog(owner.activity, updater, now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1).show();
    }
}
