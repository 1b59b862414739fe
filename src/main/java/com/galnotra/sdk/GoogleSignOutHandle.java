package com.galnotra.sdk;

import android.os.Bundle;

/**
 * 远程调用结果回调
 */
public interface GoogleSignOutHandle {
    void onCallback(boolean success, int code, Bundle data);
}
