// Stand-in for Baidu's transit route line (distance in metres, duration in seconds); the stand-in search finds none.
package com.baidu.mapapi.search.route;

public class TransitRouteLine {

    public int getDistance() {
        // Always 0 here; the library gives the route's distance.
        return 0;
    }

    public int getDuration() {
        return 0;
    }
}
