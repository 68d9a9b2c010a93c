/*
 * Fills the chexing field of CheLiangXinXiActivity, then checks that bnt_xz starts
 * RecResourcesActivity and that ibtn_return finishes the activity.
 */
package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teltelix.sportdv.AppTestSupport;
import com.teltelix.sportdv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheLiangXinXiActivityTest {

	@Test
	public void theNextButtonOpensTheFilesPageAndReturnCloses() throws Exception {
		Activity form = AppTestSupport.open(new Intent(AppTestSupport.app(), CheLiangXinXiActivity.class));
		((EditText) form.findViewById(R.id.chexing)).setText("Model X");
		form.findViewById(R.id.bnt_xz).performClick();
		// The started intent is only recorded; the files page itself is not opened.
		Intent next = AppTestSupport.nextStarted();
		assertEquals(RecResourcesActivity.class.getName(), next.getComponent().getClassName());
		form.findViewById(R.id.ibtn_return).performClick();
		assertTrue(form.isFinishing());
	}
}
