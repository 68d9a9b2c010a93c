/*
 * Sorts four items, two with no date, using YMComparator, then checks that both undated items come
 * first and the dated ones follow with the earlier date first.
 */
package com.teltelix.sportdv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.teltelix.sportdv.entity.Item;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YMComparatorTest {

	@Test
	public void itemsWithoutADateSortBeforeTheDatedOnes() {
		List<Item> items = new ArrayList<Item>();
		// Undated items sit between dated ones given in descending order, so the test passes only
		// if the comparator both places nulls and reorders dates.
		for (String date : new String[] { "2024/01/06", null, "2024/01/05", null }) {
			Item item = new Item();
			item.setDate(date);
			items.add(item);
		}
		Collections.sort(items, new YMComparator());
		assertNull(items.get(0).getDate());
		assertNull(items.get(1).getDate());
		assertEquals("2024/01/05", items.get(2).getDate());
		assertEquals("2024/01/06", items.get(3).getDate());
	}
}
