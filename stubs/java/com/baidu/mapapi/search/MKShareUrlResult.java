/* Stand-in for Baidu's search result type MKShareUrlResult: never answered, the search key being refused. */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
