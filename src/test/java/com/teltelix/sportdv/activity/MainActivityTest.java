package com.teltelix.sportdv.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.teltelix.sportdv.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CompanyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private CompanyServerStandIn server;

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void showsTheVersionAndGoesOnToTheSplashPage() throws Exception {
		AppTestSupport.grantPermissions();
		server = AppTestSupport.startServer(AppTestSupport.tempDir(), AppTestSupport.tempDir());
		Activity main = AppTestSupport.open(new Intent(AppTestSupport.app(), MainActivity.class));
		assertTrue(AppTestSupport.visibleText(main.getWindow().getDecorView()).contains("1.0"));
		assertNotNull(AppTestSupport.follow(SplashActivity.class, 10000));
	}
}
