package com.brinetec.android.plugin.keyboard;

// Result of the credit-card keyboard: the digits typed and the card's expiry (year, two-digit month).
public interface InputCallback {
    void onInputComplete(String input, String year, String month);
}
