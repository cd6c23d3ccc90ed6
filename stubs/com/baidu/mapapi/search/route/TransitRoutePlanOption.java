// Stand-in for Baidu's transit route request.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {

    public enum TransitPolicy { EBUS_TIME_FIRST }

    /**
     * Drops the city, unlike the library, which keeps every setting for the search.
     */
    public TransitRoutePlanOption city(String city) {
        return this;
    }

    public TransitRoutePlanOption from(PlanNode from) {
        return this;
    }

    public TransitRoutePlanOption to(PlanNode to) {
        return this;
    }

    public TransitRoutePlanOption policy(TransitPolicy policy) {
        return this;
    }
}
