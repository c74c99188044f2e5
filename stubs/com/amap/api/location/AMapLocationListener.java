// Stands in for AMap's com.amap.api.location.AMapLocationListener: receives the stand-in client's fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
