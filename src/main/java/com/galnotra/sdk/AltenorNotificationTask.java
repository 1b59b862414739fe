/*
 * Runnable that tells the customer service's listener how many notifications arrived, using the
 * list size or 0 for a null list, and does nothing when no listener is set.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.customerservice.altenor.AltenorCustomerService;

import java.util.List;

public class AltenorNotificationTask implements Runnable {
    final AltenorCustomerService service;
    final List list;

    public AltenorNotificationTask(AltenorCustomerService service, List list) {
        this.service = service;
        this.list = list;
    }

    @Override
    public void run() {
        if (AltenorCustomerService.getListener(service) != null) {
            AltenorCustomerService.getListener(service).onReceiveNotification(list == null ? 0 : list.size());
        }
    }
}
