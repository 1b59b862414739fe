/*
 * Loads the bitmap at avatarUrl through BitmapUtils with 800 by 800 as the size arguments and
 * hands the result to WeChatLoginStrategy.shareLoadedImage. The load runs on whatever thread runs
 * this task.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;

public class WeChatAvatarLoader implements Runnable {

    final WeChatLoginStrategy strategy;
    final String avatarUrl;

    public WeChatAvatarLoader(WeChatLoginStrategy strategy, String avatarUrl) {
        this.strategy = strategy;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void run() {
        WeChatLoginStrategy.shareLoadedImage(strategy,
                BitmapUtils.loadBitmap(avatarUrl, 800, 800));
    }
}
