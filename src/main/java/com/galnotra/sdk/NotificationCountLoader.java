/*
 * Background thread that waits until the customer service is ready, then reads the unread message
 * count from the support library. It posts a NotificationCountTask to the main thread to deliver
 * that count.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.teldevo.support.Support;
import com.galnotra.sdk.base.customerservice.altenor.AltenorCustomerService;
import com.galnotra.sdk.common.util.LogUtils;

public class NotificationCountLoader extends Thread {
    final AltenorCustomerService service;

    public NotificationCountLoader(AltenorCustomerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // wait until the customer service reports it is ready
        if (!AltenorCustomerService.isReady(service)) {
            AltenorCustomerService.getLock(service).lock();
            try {
                // The readiness check is repeated under the lock, so becoming ready between the
                // unlocked check and lock() does not leave the thread waiting for a signal that
                // already passed. If interrupted, the thread still goes on to read the count.
                if (!AltenorCustomerService.isReady(service)) {
                    AltenorCustomerService.getReadyCondition(service).await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                AltenorCustomerService.getLock(service).unlock();
            }
        }

        int unreadCount = Support.getUnreadMessageCount();
        LogUtils.d("AltenorCustomerService", "init notification count = " + unreadCount);
        new Handler(Looper.getMainLooper()).post(new NotificationCountTask(this, unreadCount));
    }
}
