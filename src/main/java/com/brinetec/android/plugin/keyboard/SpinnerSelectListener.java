package com.brinetec.android.plugin.keyboard;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;
import java.util.Locale;

// Expiry spinners (Android before 3.0): the current year offers only the months still to come, later years
// all twelve; the month chosen is kept too.
final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    final CreditKeyboard owner;
    final ArrayAdapter yearAdapter;
    final Spinner monthSpinner;

    SpinnerSelectListener(CreditKeyboard keyboard, ArrayAdapter yearAdapter, Spinner monthSpinner) {
        this.owner = keyboard;
        this.yearAdapter = yearAdapter;
        this.monthSpinner = monthSpinner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == monthSpinner) {
            String month = String.valueOf(parent.getItemAtPosition(position)).replaceAll("\\D", "");
            owner.selectedMonth = String.format(Locale.US, "%02d", Integer.parseInt(month));
            return;
        }
        owner.selectedYear = String.valueOf(yearAdapter.getItem(position)).replaceAll("\\D", "");
        List months = (position == 0 ? owner.remainingMonths : owner.allMonths);
        ArrayAdapter monthAdapter = new ArrayAdapter(owner.activity, android.R.layout.simple_spinner_item, months);
        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setOnItemSelectedListener(this);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
