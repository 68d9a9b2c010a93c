package com.teltelix.sportdv;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltelix.sportdv.application.CarDvApplication;
import com.teltelix.sportdv.utils.Const;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.CameraStandIn;
import standin.CompanyServerStandIn;

/**
 * Runs the app under Robolectric as a user would: grants the permissions a user allows, lets the
 * main looper and the real network threads run together, and opens each screen the app starts.
 */
public final class AppTestSupport {

	private AppTestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static void grantPermissions() {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
	}

	/** The camera stand-in on the host that Const points at, over a new media folder. */
	public static CameraStandIn startCamera(File media) throws Exception {
		CameraStandIn camera = new CameraStandIn(Const.CAMERA_HOST, media);
		camera.start();
		return camera;
	}

	/** The company-server stand-in at Const.SERVER. */
	public static CompanyServerStandIn startServer(File adv, File apk) throws Exception {
		URI uri = URI.create(Const.SERVER);
		CompanyServerStandIn server = new CompanyServerStandIn(uri.getHost(), uri.getPort(), adv, apk);
		server.start();
		return server;
	}

	public static File tempDir() throws Exception {
		return Files.createTempDirectory("sportdv").toFile();
	}

	/**
	 * Runs the main looper, with its clock moving as real time does, until the condition holds
	 * or the time is up. Returns whether it held.
	 */
	public static boolean runUntil(long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	public static void run(long millis) throws Exception {
		runUntil(millis, () -> false);
	}

	/** Builds, creates, starts and resumes the screen an intent names. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		return controller.setup().get();
	}

	/**
	 * Waits for the app to start the screen cls (dropping other intents) and opens it; null when
	 * it does not within the time.
	 */
	public static <T extends Activity> T follow(final Class<T> cls, long millis) throws Exception {
		final Intent[] found = new Intent[1];
		runUntil(millis, () -> {
			Intent next;
			while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
					found[0] = next;
					return true;
				}
			}
			return false;
		});
		return found[0] == null ? null : cls.cast(open(found[0]));
	}

	/** The next screen the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The texts of the views on screen under root, one per line. */
	public static String visibleText(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				sb.append(text.toString().trim()).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** A finger pulling the view down from its top. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 50, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 400, 0));
	}

	/**
	 * Lets bindService reach a real instance of the app's service cls, as the system would (which
	 * calls no onServiceDisconnected on unbindService).
	 */
	public static <T extends android.app.Service> T serveBinds(Class<T> cls) {
		shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
		T service = Robolectric.setupService(cls);
		Intent intent = new Intent(app(), cls);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new android.content.ComponentName(app(), cls), service.onBind(intent));
		return service;
	}

	/** Waits until the app's camera command queue has no request in flight. */
	public static void idle() throws Exception {
		runUntil(5000, () -> CarDvApplication.getInstance().isRelease);
	}
}
