package com.teltelix.sportdv.utils;

import com.teltelix.sportdv.entity.Item;

import java.util.Comparator;

public class YMComparator implements Comparator<Item> {
	@Override
	public int compare(Item lhs, Item rhs) {
		// A null date sorts before any date, and two null dates count as equal.
		if (lhs.getDate() == null || rhs.getDate() == null) {
			return lhs.getDate() == null ? (rhs.getDate() == null ? 0 : -1) : 1;
		}
		return lhs.getDate().compareTo(rhs.getDate());
	}

}
