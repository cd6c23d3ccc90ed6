// Stand-in for Baidu's DrivingRouteResult (the code never asks for this route kind).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
}
