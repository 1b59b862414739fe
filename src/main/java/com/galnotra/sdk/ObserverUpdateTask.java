/*
 * Runnable posted by Observer.update that later calls updateInternal on the handler's thread with
 * the captured observable and argument.
 */
package com.galnotra.sdk;

class ObserverUpdateTask implements Runnable {

	final Observer observer;
	final WeakObservable subject;
	final Object data;

	ObserverUpdateTask(Observer observer, WeakObservable subject, Object data) {
		this.observer = observer;
		this.subject = subject;
		this.data = data;
	}

	@Override
	public void run() {
		this.observer.updateInternal(this.subject, this.data);
	}
}
