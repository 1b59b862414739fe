package com.brinetec.android.plugin.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brinetec.android.plugin.util.ResourceUtil;

public final class LocationFinder {
    static LocationInfo lastLocation;

    LocationListener networkListener;
    LocationListener gpsListener;
    Looper looper;
    boolean locationFound;
    int lookupAttempts;
    
    LocationManager locationManager;
    private Context context;
    private Thread looperThread;
    
    public LocationFinder(Context context) {
        super();
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    
    public static LocationInfo getLastLocation() {
        return lastLocation;
    }

    // 停止所有位置监听
    static void access$2800(LocationFinder finder) {
    	if(finder.gpsListener != null) { 
            finder.locationManager.removeUpdates(finder.gpsListener);
            finder.gpsListener = null;
        }

    	if(finder.networkListener != null) {
            finder.locationManager.removeUpdates(finder.networkListener);
            finder.networkListener = null;
        }
    }
    
    public static void setLocationCookie(String coordinates) {
        String cookie = "PPI_location=" + coordinates;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(ConfigHelper.getCookieUrl(), cookie);

        CookieSyncManager.getInstance().sync();
    }
    
    final void saveLocation(LocationInfo location) {
        ResourceUtil.putPreference(context, ConfigHelper.getPrefsName(), "brinetecLat", new StringBuilder(String.valueOf(location.latitude)).toString());
        ResourceUtil.putPreference(context, ConfigHelper.getPrefsName(), "brinetecLon", new StringBuilder(String.valueOf(location.longitude)).toString());
    }

    static void access$3400(LocationFinder finder) {
        finder.locationFound = true;
    }

    // 在当前Looper线程上注册网络和GPS位置监听
    static void access$3500(LocationFinder finder) {
        int locationTimeout = 1000;
        try {
            locationTimeout = Integer.parseInt(ConfigHelper.getConfig("LbsTime"));
        }
        catch(Exception e) {
        }
        
        if(finder.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
        	finder.networkListener = new LocationUpdateListener(finder);
            finder.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, ((long)locationTimeout), 1.0F, finder.networkListener, finder.looper);
        }
        
        if(finder.isGpsEnabled()) {
        	finder.gpsListener = new LocationUpdateListener(finder);
            finder.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, ((long)locationTimeout), 1.0F, finder.gpsListener, finder.looper);
        }
    }
    
    final boolean isGpsEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    // 轮询最近一次已知位置, 未被监听结果抢先时保存
    static void access$3600(LocationFinder finder) {
    	Criteria criterio = new Criteria();
    	
    	criterio.setAccuracy(Criteria.ACCURACY_FINE);
    	criterio.setAltitudeRequired(false);
    	criterio.setBearingRequired(false);
    	criterio.setCostAllowed(true);
    	criterio.setPowerRequirement(Criteria.POWER_LOW);
    	
        String provider = finder.locationManager.getBestProvider(criterio, true);
        if(provider == null || finder.isGpsEnabled()) {
             provider = LocationManager.GPS_PROVIDER;
        }
        
        Location location = null;
        while(location == null && finder.lookupAttempts < 1000) {
            location = finder.locationManager.getLastKnownLocation(provider);
            finder.lookupAttempts++;
            
            try {
            	Thread.sleep(10);
            }
            catch(InterruptedException e) {
            	e.printStackTrace();
            }
        }
        
        if(location != null && !finder.locationFound) {
            LocationFinder.lastLocation = new LocationInfo();
            LocationFinder.lastLocation.longitude = location.getLongitude();
            LocationFinder.lastLocation.latitude = location.getLatitude();
            
            String coordinates = ConfigHelper.encode(new StringBuilder(String.valueOf(LocationFinder.lastLocation.longitude)).append(",").append(LocationFinder.lastLocation.latitude).toString());
            LocationFinder.setLocationCookie(coordinates);
            
            finder.saveLocation(LocationFinder.lastLocation);
        }
    }
    
    public final void startLocating() {
    	looperThread = new LocationLooperThread(this);
        looperThread.start();
        
        new Thread(new LastLocationTask(this)).start();     
    }
    
}
