package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.teltelix.sportdv.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WoDeSheBeiActivityTest {

	/** The screen sets no layout of its own: it opens on an empty content area. */
	@Test
	public void opensWithNoLayoutOfItsOwn() throws Exception {
		Activity page = AppTestSupport.open(new Intent(AppTestSupport.app(), WoDeSheBeiActivity.class));
		assertFalse(page.isFinishing());
		assertEquals(0, ((ViewGroup) page.findViewById(android.R.id.content)).getChildCount());
	}
}
