// Stand-in for Baidu's route end point (a coordinate, or a city and place name).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class PlanNode {

    private PlanNode() {
    }

    public static PlanNode withLocation(LatLng location) {
        // The location is ignored, unlike the library, whose node keeps it for the search.
        return new PlanNode();
    }

    public static PlanNode withCityNameAndPlaceName(String city, String placeName) {
        return new PlanNode();
    }
}
