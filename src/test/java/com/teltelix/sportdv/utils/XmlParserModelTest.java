/*
 * Checks how camera replies are parsed. XmlParserModel reads the Status of a reply built by reply,
 * and QueryCurrentStates reads a status reply under a LIST root. The second parse runs on a daemon
 * thread joined with a 5 s limit, so a parse that never ends fails the test instead of holding up
 * the run.
 */
package com.teltelix.sportdv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.teltelix.sportdv.R;
import com.teltelix.sportdv.dv.utils.QueryCurrentStates;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlParserModelTest {

	/**
	 * Wraps status in a reply for command 2001 under a Function root.
	 */
	private static String reply(String status) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>2001</Cmd>\n<Status>"
				+ status + "</Status>\n</Function>";
	}

	@Test
	public void cameraAcknowledgementIsReadFromItsStatus() {
		assertEquals("SportDV", RuntimeEnvironment.getApplication().getString(R.string.app_name));
		// Status 0 counts as a result; -26 does not, though its status text is still kept.
		XmlParserModel ok = new XmlParserModel(reply("0"));
		assertTrue(ok.isResult());
		assertEquals("0", ok.getStatus());

		XmlParserModel refused = new XmlParserModel(reply("-26"));
		assertFalse(refused.isResult());
		assertEquals("-26", refused.getStatus());

		// Empty input is neither a result nor a Goon reply, while the plain text Goon is read as
		// one.
		XmlParserModel none = new XmlParserModel("");
		assertFalse(none.isResult());
		assertFalse(none.isRespGoon());
		assertTrue(new XmlParserModel("Goon").isRespGoon());
	}

	@Test
	public void aStatusReplyUnderAnotherRootIsReadAndDoesNotHang() throws Exception {
		QueryCurrentStates states = QueryCurrentStates.newInstance();
		Thread parse = new Thread(() -> states.saveXMLString(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n<Cmd>2002</Cmd>\n<Status>1</Status>\n</LIST>"));
		parse.setDaemon(true);
		parse.start();
		parse.join(5000);
		assertFalse("the parse ends", parse.isAlive());
		assertEquals("1", states.getMenuStatusList().get("2002").getStatus());
	}
}
