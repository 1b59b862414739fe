/*
 * Base class for listeners registered with WeakObservable. update either delivers at once or posts
 * delivery to a Handler, and updateInternal unpacks the notification into onUpdate. The handler
 * starts on the main looper, and setType or setHandler replaces it. A null handler means
 * synchronous delivery on the caller's thread.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * 
 * 观察者
 */

public abstract class Observer {

	/** 以异步方式在主线程中执行 */
	public static final int TYPE_MAIN_THREAD_ASYNC = 0;
	/** 保持当前线程，同步方式执行 */
	public static final int TYPE_CURRENT_THREAD_SYNC = 1;
	/** 保持当前线程，异步方式执行 */
	public static final int TYPE_CURRENT_THREAD_ASYNC = 2;
	/** 自动在子线程中异步执行 */
	public static final int TYPE_SUB_THREAD_ASYNC = 3;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Observer() {
	}

	/**
	 * An unknown type leaves the current handler unchanged.
	 */
	public void setType(int type) {
		switch (type) {
		case TYPE_MAIN_THREAD_ASYNC:
			mHandler = new Handler(Looper.getMainLooper());
			break;
		case TYPE_CURRENT_THREAD_SYNC:
			mHandler = null;
			break;
		case TYPE_CURRENT_THREAD_ASYNC:
			mHandler = new Handler(Looper.myLooper());
			break;
		case TYPE_SUB_THREAD_ASYNC:
			mHandler = SdkCore.getInstance().getThreadManager().getSubHandler();
			break;
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * SDK事件更新回调方法
	 * 
	 * @param type
	 *            通知类型
	 * @param data
	 *            参数数组，包含返回码，错误信息等
	 */
	public abstract void onUpdate(int type, Object[] data);

	public final void update(WeakObservable observable, Object arg) {
		if (mHandler == null) {
			updateInternal(observable, arg);
		} else {
			// The posted task holds the observer strongly until it runs, even though
			// WeakObservable holds it only weakly.
			mHandler.post(new ObserverUpdateTask(this, observable, arg));
		}
	}

	final void updateInternal(WeakObservable observable, Object arg) {
		// arg must be an Object[] whose first element is an Integer type. For example, {102, 3}
		// becomes onUpdate(102, {3}), and an empty array or a non-Integer head is dropped.
		if (observable instanceof WeakObservable && arg instanceof Object[]) {
			Object[] arrObj = (Object[]) arg;
			if (arrObj.length > 0) {
				Object first = arrObj[0];
				if (first instanceof Integer) {
					int type = (Integer) first;
					Object[] data = new Object[arrObj.length - 1];
					for (int i = 1; i < arrObj.length; i++)
						data[i - 1] = arrObj[i];
					onUpdate(type, data);
				}
			}
		}
	}

}
