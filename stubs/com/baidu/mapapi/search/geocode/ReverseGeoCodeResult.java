// Stand-in for Baidu's reverse geocode result: always "not found", so no place list.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public List<PoiInfo> getPoiList() {
        return null;
    }
}
