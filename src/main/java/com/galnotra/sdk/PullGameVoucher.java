package com.galnotra.sdk;

/**
 * 拉起游戏凭证。SdkCore在create时创建并调用onCreate；首个提交中没有其他成员被使用。
 */
public class PullGameVoucher {

    public void onCreate() {
    }
}
