/*
 * Runs on the main thread once DeviceInfoTask posts it, handing the collected info to the JS
 * callback as get_device_info.
 */
package com.galnotra.sdk;

class DeviceInfoCallbackRunner implements Runnable {

	final DeviceInfoTask task;
	
	DeviceInfoCallbackRunner(DeviceInfoTask task) {
		this.task = task;
	}
	
	@Override
	public void run() {
		if (task.callback != null) {
			task.callback.receive("get_device_info", task.owner.getWebView(), task.info);
		}
	}
	
}
