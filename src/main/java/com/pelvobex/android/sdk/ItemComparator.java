/*
 * Sorts MenuItem objects in ascending order of their seq field, read as a whole number, for
 * example "2" before "10".
 */
package com.pelvobex.android.sdk;

import com.pelvobex.android.sdk.model.MenuItem;

import java.util.Comparator;

/**
 * 按seq由小到大排列
 */
final class ItemComparator implements Comparator {
	final PelvoBex fame;

	ItemComparator(PelvoBex pelvoBex) {
		this.fame = pelvoBex;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		MenuItem item1 = (MenuItem) o1;
		MenuItem item2 = (MenuItem) o2;
		// Compares numerically, so "10" sorts after "9". A null or non-numeric seq throws
		// NumberFormatException.
		return Integer.compare(Integer.parseInt(item1.seq), Integer.parseInt(item2.seq));
	}
}
