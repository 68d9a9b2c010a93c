package com.teltelix.sportdv;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.CameraStandIn;
import standin.CompanyServerStandIn;

/**
 * The start: `mvn -B test -Dtest=Start -Dlauncher=dv.WelcomeActivity` (or activity.MainActivity)
 * starts the camera and company-server stand-ins on loopback, then the app from that launcher
 * with the real manifest, Application and resources, follows the screens it opens for a few
 * seconds, prints the screen in front and saves a screenshot to target/screen.png. -Dmedia=DIR
 * gives the camera stand-in a media folder; -Dseconds=N the run time.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		String launcher = System.getProperty("launcher", "activity.MainActivity");
		long seconds = Long.parseLong(System.getProperty("seconds", "5"));
		String media = System.getProperty("media");
		CameraStandIn camera = AppTestSupport.startCamera(media == null ? AppTestSupport.tempDir() : new File(media));
		CompanyServerStandIn server = AppTestSupport.startServer(AppTestSupport.tempDir(), AppTestSupport.tempDir());
		try {
			AppTestSupport.grantPermissions();
			Intent intent = new Intent(AppTestSupport.app(), Class.forName("com.teltelix.sportdv." + launcher));
			intent.setAction(Intent.ACTION_MAIN);
			Activity front = AppTestSupport.open(intent);
			long end = System.currentTimeMillis() + seconds * 1000;
			while (System.currentTimeMillis() < end) {
				AppTestSupport.run(200);
				Intent next = AppTestSupport.nextStarted();
				if (next != null && next.getComponent() != null
						&& next.getComponent().getPackageName().equals(front.getPackageName())) {
					front = AppTestSupport.open(next);
				}
			}
			View screen = front.getWindow().getDecorView();
			System.out.println("Screen: " + front.getClass().getName());
			System.out.print(AppTestSupport.visibleText(screen));
			Dialog dialog = AppTestSupport.latestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("Dialog:");
				System.out.print(AppTestSupport.visibleText(dialog.getWindow().getDecorView()));
			}
			Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			screen.draw(canvas);
			if (dialog != null && dialog.isShowing()) {
				View dv = dialog.getWindow().getDecorView();
				canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
				dv.draw(canvas);
			}
			File out = new File("target/screen.png");
			try (FileOutputStream fos = new FileOutputStream(out)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			}
			System.out.println("Screenshot: " + out.getAbsolutePath());
		} finally {
			camera.stop();
			server.stop();
		}
	}
}
