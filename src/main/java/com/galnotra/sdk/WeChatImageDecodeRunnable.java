/*
 * Background step of image sharing. It decodes the bitmap referenced by a result intent through
 * BitmapUtils, asking for an 800 by 800 size and using the strategy's activity. It then hands the
 * bitmap to the strategy's share method. WeChatLoginResultHandler runs it on the cached pool.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.graphics.Bitmap;

import com.galnotra.sdk.base.strategy.login.wechat.WeChatLoginStrategy;

class WeChatImageDecodeRunnable implements Runnable {
    final WeChatLoginResultHandler handler;
    final Intent intent;

    WeChatImageDecodeRunnable(WeChatLoginResultHandler handler, Intent intent) {
        this.handler = handler;
        this.intent = intent;
    }

    @Override
    public void run() {
        Bitmap image = BitmapUtils.getBitmapFromIntentSized(handler.strategy.getActivity(), intent, 800, 800);
        WeChatLoginStrategy.shareLoadedImage(handler.strategy, image);
    }
}
