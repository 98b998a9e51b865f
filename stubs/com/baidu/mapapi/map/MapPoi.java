// Stand-in for the Baidu map SDK's MapPoi: a point of interest on the map (a parameter type only).
package com.baidu.mapapi.map;

/**
 * No name, position or uid, unlike the SDK's MapPoi.
 */
public final class MapPoi {
}
