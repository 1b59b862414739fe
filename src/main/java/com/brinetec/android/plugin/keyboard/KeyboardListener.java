package com.brinetec.android.plugin.keyboard;

public interface KeyboardListener {
    void onConfirm(String input);

    void onCancel();
}
