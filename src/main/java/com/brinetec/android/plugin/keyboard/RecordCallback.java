package com.brinetec.android.plugin.keyboard;

public interface RecordCallback {
    void onRecordFinish(String path);

    void onRecordCancel();
}
