package jp.co.belnonex.ten;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.service.DRConnectionKeepAliveTimerService;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/**
 * The host's part of a run: the permission grant, the recorder stand-in on this machine, the main looper driven in
 * steps of real and looper time, and the start of the activity the app asked for.
 */
public final class AppHost {

	private AppHost() {
	}

	public static void grantPermission() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.NEARBY_WIFI_DEVICES);
	}

	/** The recorder stand-in on the ports the app's setting.properties names, serving stubs/recordings. */
	public static DriveRecorderStub startRecorder() throws IOException {
		final SettingProperties settings = SettingProperties.getInstance();
		settings.initialize(RuntimeEnvironment.getApplication().getAssets());
		return new DriveRecorderStub(settings.getInteger("socket_port1"), settings.getInteger("socket_port2"),
				new File(DriveRecorderStub.DEFAULT_FOLDER));
	}

	/** Runs the main looper until the condition holds or the time is up; returns the condition. */
	public static boolean waitFor(final BooleanSupplier condition, final long timeoutMs) {
		final long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for a while. */
	public static void run(final long ms) {
		waitFor(() -> false, ms);
	}

	/** The intent of the last start of {@code expected} by {@code from}. */
	public static Intent nextIntent(final Activity from, final Class<?> expected) {
		Intent intent = null;
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName())) {
				intent = i;
			}
		}
		assertNotNull("no start of " + expected.getSimpleName(), intent);
		return intent;
	}

	/** Builds and resumes the activity that {@code from} started last, as the host would. */
	public static <T extends Activity> T startNext(final Activity from, final Class<T> expected) {
		return Robolectric.buildActivity(expected, nextIntent(from, expected)).setup().get();
	}

	/** Whether {@code from} has asked to start {@code expected} (the request is left for startNext). */
	public static boolean started(final Activity from, final Class<?> expected) {
		final Intent i = shadowOf(from).peekNextStartedActivity();
		return i != null && i.getComponent() != null && expected.getName().equals(i.getComponent().getClassName());
	}

	/** The app started past its first run, as a user who has used it before starts it. */
	public static ActivityController<MainActivity> startApp() {
		final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		passFirstRun();
		return main.pause().resume();
	}

	/** The app started and connected to the recorder, until it asks for the lists screen and keeps the link alive. */
	public static ActivityController<MainActivity> connect() {
		final ActivityController<MainActivity> main = startApp();
		assertTrue("not connected", waitFor(() -> connected(main.get()), 15000));
		return main;
	}

	/**
	 * Whether the app has connected: it asks for the lists screen and has started its keep-alive (a close before that
	 * start races with it).
	 */
	public static boolean connected(final Activity main) {
		final Future<?> keepAlive = DRConnectionKeepAliveTimerService.getInstance().getFuture();
		return started(main, Dcv000Activity.class) && keepAlive != null && !keepAlive.isCancelled();
	}

	/** The state a user reaches after accepting the licence and closing the guide, as those screens store it. */
	public static void passFirstRun() {
		final AppSettingDao dao = new AppSettingDao(RuntimeEnvironment.getApplication());
		dao.updateDispLicense(true);
		dao.updateDispHowTo(true);
	}
}
