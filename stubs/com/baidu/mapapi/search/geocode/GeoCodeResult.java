// Stand-in for the Baidu search SDK's GeoCodeResult (a parameter type only: the app never geocodes forward).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
