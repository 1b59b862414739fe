package com.adjust.sdk;

import android.content.Context;

/**
 * Stand-in for the Adjust SDK's configuration: holds what it is given so that Adjust can print it.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    private LogLevel logLevel;
    private long secretId;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
        this.secretId = secretId;
    }

    @Override
    public String toString() {
        return "appToken=" + appToken + ", environment=" + environment + ", logLevel=" + logLevel
                + (secretId != 0 ? ", secretId=" + secretId : "");
    }
}
