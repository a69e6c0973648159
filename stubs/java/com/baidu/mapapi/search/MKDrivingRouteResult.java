/* Stand-in for Baidu's search result type MKDrivingRouteResult: never answered, the search key being refused. */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
