/*
 * Marker interface that declares no members in the code shown here.
 */
package com.baidu.platform.comapi.map.a;

public interface m {
}
