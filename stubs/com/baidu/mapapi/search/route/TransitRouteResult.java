// Stand-in for Baidu's transit route result: always "not found", so no lines and no suggestions.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {

    public List<TransitRouteLine> getRouteLines() {
        // Always null here; the library returns the lines it found.
        return null;
    }

    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
