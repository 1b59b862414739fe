package com.galnotra.sdk;

/**
 * 游戏进程的未捕获异常处理：记录到SDK进程，再交给原来的处理器
 */
class SDKUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    final LilithSDK sdk;

    SDKUncaughtExceptionHandler(LilithSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        sdk.log(thread, throwable);
        if (sdk.defaultExceptionHandler != null) {
            sdk.defaultExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
