/*
 * Declares one callback, filterList, which takes a float y, an int position and a String.
 */
package com.belnotec.cityutil;

public interface IIndexBarFilter {
	  void filterList(float y, int pos, String adapter);
}
