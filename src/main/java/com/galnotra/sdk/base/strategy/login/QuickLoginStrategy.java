/*
 * Abstract strategy that logs in with a device identifier rather than user input. performLogin
 * puts an id from DeviceUtils into player_id, falling back to the emulator-compatible id when the
 * first lookup gives null, sets pass to an empty string and reports success. Only a null map
 * fails, with code -1.
 */
package com.galnotra.sdk.base.strategy.login;

import android.app.Activity;

import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import java.util.Map;

public abstract class QuickLoginStrategy extends BaseLoginStrategy {
    private final static String TAG = "QuickLoginStrategy";

    public QuickLoginStrategy (Activity container, LoginType type, BaseLoginStrategy.LoginListener listener) {
        super(container, type, listener);
    }

    @Override
    protected void performLogin(Map<String, String> extra) {
        if (extra == null) {
            handlePreLoginResult(false, -1, extra);
        } else {
            String id = DeviceUtils.getOddDeviceCompatUniqueId(SdkCore.getInstance().getContext());
            if (id == null) {
                id = DeviceUtils.getEmulatorCompatUniqueId(SdkCore.getInstance().getContext());
            } else {
                // The Android id and the unique id are logged only when the first lookup succeeds,
                // and the fallback id is not logged.
                LogUtils.re(TAG, "original android id = " + DeviceUtils.getAndroidId(SdkCore.getInstance().getContext())
                    + ", unique id = " + id);
            }
            // Any player_id or pass already in the map, such as from loginInfo, is overwritten.
            extra.put("player_id", id);

            // pass is present but empty, so the key exists even though no secret is sent.
            String passx = "";
            extra.put("pass", passx);

            //回调成功
            handlePreLoginResult(true, 0, extra);
        }
    }
}
