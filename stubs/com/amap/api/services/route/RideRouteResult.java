// Stands in for AMap's com.amap.api.services.route.RideRouteResult: the stand-in plans driving routes only.
package com.amap.api.services.route;

public class RideRouteResult {
}
