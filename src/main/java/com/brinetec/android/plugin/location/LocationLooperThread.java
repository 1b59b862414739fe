package com.brinetec.android.plugin.location;

import android.os.Looper;

final class LocationLooperThread extends Thread {
    final LocationFinder finder;
    
    LocationLooperThread(LocationFinder locationFinder) {
        super();
        finder = locationFinder;
    }
    
    @Override
    public final void run() {
        Looper.prepare();
        finder.looper = Looper.myLooper();
        
        LocationFinder.access$3500(finder);
        
        if (finder.networkListener != null || finder.gpsListener != null) {
            Looper.loop();
        }
        
        return;
    }
}
