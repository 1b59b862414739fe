/*
 * Keeps observers only through weak references, so a registered observer can be collected without
 * being removed. Adding an observer sets its delivery mode and skips duplicates by identity.
 * notifyObservers copies the live observers under the lock and calls update on each one outside
 * it, so an observer added or removed during a notification does not change that round.
 */
package com.galnotra.sdk;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 弱持有者被观察者
 * 
 * <p>
 * <b>Note:</b> 注意代码的编写，不要轻易强持有{@link Observer 观察者}。
 * <br/>否则当你在构建观察者时使用匿名内部类的方式时，因为内部类会隐含保存其外部类的引用，
 * 而你没移除观察者，就会导致内存泄漏，其外部类无法被GC回收。
 * </p>
 * 
 */
public class WeakObservable<T extends Observer> {

	/**
	 * Cleared references stay in this list until removeAllObservers, and notifyObservers skips
	 * them.
	 */
	List<WeakReference<T>> observers = new ArrayList<WeakReference<T>>();

	public void addObserver(T observer) {
		addObserver(observer, Observer.TYPE_MAIN_THREAD_ASYNC);
	}

	public void addObserver(T observer, int type) {
		if (observer == null)
			throw new NullPointerException("observer == null");
		synchronized (this) {
			// The type is applied even when the observer is already registered, so adding it again
			// changes its delivery mode.
			observer.setType(type);
			if (!hasObserver(observer))
				this.observers.add(new WeakReference<T>(observer));
		}
	}

	public void addObserver(T observer, Handler handler) {
		if (observer == null)
			throw new NullPointerException("observer == null");
		synchronized (this) {
			observer.setHandler(handler);
			if (!hasObserver(observer))
				this.observers.add(new WeakReference<T>(observer));
		}
	}

	/**
	 * Counts the stored references, including ones whose observer has already been collected.
	 */
	public int countObservers() {
		return this.observers.size();
	}

	public synchronized void removeObserver(T observer) {
		if (observer != null) {
			for (int i = 0; ; i++) {
				if (i >= this.observers.size())
					break;
				WeakReference<T> refrence = this.observers.get(i);
				if (refrence != null && refrence.get() == observer)
					this.observers.remove(i--);
			}
		}
	}

	public synchronized void removeAllObservers() {
		this.observers.clear();
	}

	public void notifyObservers(Object arg) {
		List<T> list;
		synchronized (this) {
			list = new ArrayList<T>();
			collectLiveObservers(list, this.observers);
		}

		if (list != null) {
			for (T  observer : list) {
				// Each update runs outside the lock, so observers can add or remove others from
				// inside their own callback.
				observer.update(this, arg);
			}
		}
	}
	
	public synchronized boolean hasObserver(T observer) {
		if (observer != null) {
			Iterator<WeakReference<T>> iterator = this.observers.iterator();
			while (iterator.hasNext()) {
				WeakReference<T> refrence = iterator.next();
				if (refrence != null && refrence.get() == observer) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	private void collectLiveObservers(List<T> observers, List<WeakReference<T>> refrences) {
		if (observers != null && refrences != null) {
			for (WeakReference<T> refrence : refrences) {
				if (refrence != null) {
					T observer = refrence.get();
					if (observer != null) {
						observers.add(observer);
					}
				}
			}
		}
	}
}
