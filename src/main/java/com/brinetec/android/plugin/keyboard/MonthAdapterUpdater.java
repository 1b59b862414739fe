package com.brinetec.android.plugin.keyboard;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.brinetec.android.plugin.util.ResourceUtil;

import java.util.Locale;

// Takes the expiry date chosen in the date picker: keeps year and month and shows them as MM/YYYY.
final class MonthAdapterUpdater implements DatePickerDialog.OnDateSetListener {
    final CreditKeyboard owner;

    MonthAdapterUpdater(CreditKeyboard keyboard) {
        this.owner = keyboard;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        owner.selectedYear = String.valueOf(year);
        owner.selectedMonth = String.format(Locale.US, "%02d", month + 1);
        owner.validText.setText(owner.selectedMonth + "/" + owner.selectedYear);
        owner.validBackground.setBackgroundResource(ResourceUtil.getResourceId(owner.activity, "brinetec_plugin_editbg", "drawable"));
    }
}
