/* Stand-in for Baidu's search result type MKBusLineResult: never answered, the search key being refused. */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
