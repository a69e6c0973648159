/* Stand-in for Baidu's search result type MKPoiResult: never answered, the search key being refused. */
package com.baidu.mapapi.search;

public class MKPoiResult {
}
