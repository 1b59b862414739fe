package com.brinetec.android.plugin.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationUpdateListener implements LocationListener {
	final LocationFinder finder;
    
    LocationUpdateListener(LocationFinder nativeLocationFinder) {
        super();
        finder = nativeLocationFinder;
    }
    
    @Override
    public final void onLocationChanged(Location location) {
    	LocationFinder.access$2800(finder);
        
        try {
        	synchronized(this) {
        		double latitude = location.getLatitude();
        		double longitude = location.getLongitude();
        		
        		LocationFinder.lastLocation = new LocationInfo();
        		LocationFinder.lastLocation.latitude = latitude;
        		LocationFinder.lastLocation.longitude = longitude;
        		
                finder.saveLocation(LocationFinder.lastLocation);
                
                String coordinates = ConfigHelper.encode(new StringBuilder(String.valueOf(LocationFinder.lastLocation.longitude)).append(",").append(LocationFinder.lastLocation.latitude).toString());
                LocationFinder.setLocationCookie(coordinates);
                
                finder.looper.quit();
                LocationFinder.access$3400(finder);
            }
        }
        catch(Exception e) {
        	e.printStackTrace();
        }
        
        return;
    }
    
	@Override
	public void onProviderDisabled(String provider) {
	}
	
	@Override
	public void onProviderEnabled(String provider) {
	}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
