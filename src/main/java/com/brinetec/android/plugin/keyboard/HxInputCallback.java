package com.brinetec.android.plugin.keyboard;

public interface HxInputCallback {
    void onInputComplete(String input);
}
