// Stand-in for Baidu's WalkingRouteResult (the code never asks for this route kind).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
