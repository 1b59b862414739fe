package com.brinetec.android.plugin.location;

public class LocationInfo {
    public double latitude;
    public double longitude;
}
