// Stands in for AMap's com.amap.api.services.route.BusRouteResult: the stand-in plans driving routes only.
package com.amap.api.services.route;

public class BusRouteResult {
}
