// Stand-in for Baidu's suggested route end points; the stand-in search gives none.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class SuggestAddrInfo {

    public List<PoiInfo> getSuggestStartNode() {
        // Always null here; the library returns the suggested start points.
        return null;
    }

    public List<PoiInfo> getSuggestEndNode() {
        return null;
    }
}
