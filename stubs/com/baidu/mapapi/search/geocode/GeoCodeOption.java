// Stand-in for Baidu's geocode request (city and address).
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

    /**
     * The city is ignored here; Baidu's option keeps it for the lookup.
     */
    public GeoCodeOption city(String city) {
        return this;
    }

    public GeoCodeOption address(String address) {
        return this;
    }
}
