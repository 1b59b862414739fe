/*
 * Main-thread Runnable that passes the unread count read by NotificationCountLoader to the
 * customer service's listener, doing nothing when no listener is set.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.customerservice.altenor.AltenorCustomerService;

class NotificationCountTask implements Runnable {
    final NotificationCountLoader parent;
    final int count;

    NotificationCountTask(NotificationCountLoader parent, int count) {
        this.parent = parent;
        this.count = count;
    }

    @Override
    public void run() {
        if (AltenorCustomerService.getListener(parent.service) != null) {
            AltenorCustomerService.getListener(parent.service).onReceiveNotification(count);
        }
    }
}
