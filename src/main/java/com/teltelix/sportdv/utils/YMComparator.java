package com.teltelix.sportdv.utils;

import com.teltelix.sportdv.entity.Item;

import java.util.Comparator;

public class YMComparator implements Comparator<Item> {
	@Override
	public int compare(Item lhs, Item rhs) {
		// A null date sorts before any date, and two null dates count as equal.
		if (lhs.getDate() == null) {
			return rhs.getDate() == null ? 0 : -1;
		}
		if (rhs.getDate() == null) {
			return 1;
		}
		return lhs.getDate().compareTo(rhs.getDate());
	}

}
