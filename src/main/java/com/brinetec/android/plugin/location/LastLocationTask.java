package com.brinetec.android.plugin.location;

final class LastLocationTask implements Runnable {
	final LocationFinder finder;
    
    LastLocationTask(LocationFinder nativeLocationFinder) {
        super();
        finder = nativeLocationFinder;
    }
    
    @Override
    public final void run() {
        LocationFinder.access$3600(finder);
    }
}
