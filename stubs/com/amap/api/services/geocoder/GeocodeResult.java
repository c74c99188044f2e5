// Stands in for AMap's com.amap.api.services.geocoder.GeocodeResult: forward geocoding, which the stand-in never
// answers (the app only asks for reverse geocoding).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
