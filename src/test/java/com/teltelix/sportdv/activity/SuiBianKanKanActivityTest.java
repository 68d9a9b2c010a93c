/*
 * Opens the page from an explicit intent and checks that the text visible in its window includes
 * the just_look string, showing its layout was set.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuiBianKanKanActivityTest {

	@Test
	public void opensWithItsLayout() throws Exception {
		Activity page = AppTestSupport.open(new Intent(AppTestSupport.app(), SuiBianKanKanActivity.class));
		assertTrue(AppTestSupport.visibleText(page.getWindow().getDecorView())
				.contains(page.getString(R.string.just_look)));
	}
}
