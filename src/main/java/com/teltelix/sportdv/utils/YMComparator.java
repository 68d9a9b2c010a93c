package com.teltelix.sportdv.utils;

import com.teltelix.sportdv.entity.Item;

import java.util.Comparator;

public class YMComparator implements Comparator<Item> {
	@Override
	public int compare(Item lhs, Item rhs) {
		// A null left date counts as equal. A null right date with a non-null left date makes
		// compareTo throw NullPointerException.
		return lhs.getDate() != null ? lhs.getDate().compareTo(rhs.getDate())
				: 0;
	}

}
