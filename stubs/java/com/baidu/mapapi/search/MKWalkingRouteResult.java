/* Stand-in for Baidu's search result type MKWalkingRouteResult: never answered, the search key being refused. */
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
