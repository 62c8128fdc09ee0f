package jp.co.belnonex.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/** J5 connect with the password, from the start. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

	private DriveRecorderStub recorder;

	@Before
	public void start() throws Exception {
		recorder = AppHost.startRecorder();
		AppHost.grantPermission();
	}

	@After
	public void stop() {
		recorder.close();
	}

	@Test
	public void theRightPasswordConnectsAndOpensTheLists() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.passFirstRun();
		main.pause().resume();
		assertTrue(AppHost.waitFor(() -> {
			android.content.Intent i = shadowOf(main.get()).peekNextStartedActivity();
			return i != null && Dcv000Activity.class.getName().equals(i.getComponent().getClassName());
		}, 15000));
		assertTrue(ConnectDR.isConnected());
	}
}
