package com.galnotra.sdk;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 从Google Play服务读取广告ID（交给AdvertisingIdClient；设备上没有Google Play服务时抛出异常）
 */
public final class AdvertisingIdProvider {

    public static final class AdIdInfo {
        private final AdvertisingIdClient.Info info;

        AdIdInfo(AdvertisingIdClient.Info info) {
            this.info = info;
        }

        public String getId() {
            return info.getId();
        }

        public boolean isLimitAdTrackingEnabled() {
            return info.isLimitAdTrackingEnabled();
        }
    }

    private AdvertisingIdProvider() {
    }

    public static AdIdInfo getAdvertisingIdInfo(Context context) throws Exception {
        return new AdIdInfo(AdvertisingIdClient.getAdvertisingIdInfo(context));
    }
}
