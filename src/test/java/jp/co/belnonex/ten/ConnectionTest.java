package jp.co.belnonex.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.service.DRConnectionKeepAliveTimerService;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/**
 * Wi-Fi Direct check, connect with the password, keep-alive and link errors, disconnect: from the start, against the
 * recorder stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ConnectionTest.WifiDirectPlatform.class)
public class ConnectionTest {

	private DriveRecorderStub recorder;

	/**
	 * The launcher activity of the run. It is destroyed at the end, as the system does when the app ends, so that the
	 * next run's MainActivity gets the singleton MainFragment afresh.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		recorder = AppHost.startRecorder();
		AppHost.grantPermission();
	}

	@After
	public void stop() throws Exception {
		if (main != null && !main.get().isDestroyed()) {
			main.pause().stop().destroy();
		}
		DRConnectionKeepAliveTimerService.getInstance().stop();
		ConnectDR.destroy();
		recorder.close();
		WiFiDirectReceiver.getInstance().setDebugMode(false);
		WiFiDirectReceiver.getInstance().setConnected(false);
		WiFiDirectReceiver.getInstance().setHostAddress(null);
		WifiDirectPlatform.info = null;
		WifiDirectPlatform.joined = null;
		setDebugMode("1");
	}

	@Test
	public void theRightPasswordConnectsAndClosingTheAppDisconnects() {
		main = AppHost.connect();
		assertTrue(ConnectDR.isConnected());
		assertFalse(DRConnectionKeepAliveTimerService.getInstance().getFuture().isCancelled());

		// The recorder's PUSH_DISCONNECT [0] goes through the keep-alive check and passes: no dialog, still connected.
		inFront(main.get(), MainActivity.class);
		recorder.pushDisconnect();
		AppHost.run(1500);
		assertNull(main.get().getAlertDialog());
		assertTrue(ConnectDR.isConnected());

		// Closing the app sends DISCONNECT, stops the services and drops the connection.
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(console, true));
		try {
			main.pause().stop().destroy();
		} finally {
			System.setOut(out);
		}
		assertTrue(console.toString().contains("[recorder] DISCONNECT"));
		assertFalse(ConnectDR.isConnected());
		assertTrue(DRConnectionKeepAliveTimerService.getInstance().getFuture().isCancelled());
	}

	@Test
	public void aWrongPasswordIsAskedForAndTheRightOneIsSaved() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		AppHost.passFirstRun();
		AppSettingDao dao = new AppSettingDao(main.get());
		dao.updatePassword("00000000");
		main.pause().resume();
		assertTrue(AppHost.waitFor(() -> dialog(main.get(), "Dcv000DialogFragment") != null, 15000));

		AlertDialog ask = dialog(main.get(), "Dcv000DialogFragment");
		((EditText) ask.findViewById(R.id.edittxt_dcv000_dialog_password)).setText("12345678");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.started(main.get(), Dcv000Activity.class), 15000));
		assertTrue(AppHost.waitFor(() -> "12345678".equals(dao.select().getPassword()), 5000));
	}

	@Test
	public void keepAliveShowsALostRecorderAndADrivingCar() throws Exception {
		main = AppHost.connect();
		// Its dialogs are for the screen in front: none on the start screen while the lists are in front.
		recorder.setDriving(true);
		inFront(main.get(), Dcv000Activity.class);
		AppHost.run(4000);
		assertNull(main.get().getAlertDialog());
		recorder.setDriving(false);
		inFront(main.get(), MainActivity.class);

		recorder.close();
		assertTrue(AppHost.waitFor(() -> showing(main.get().getAlertDialog()), 20000));
		AlertDialog lost = main.get().getAlertDialog();
		assertEquals(main.get().getString(R.string.str_ng_title_connect_error), title(lost));
		assertEquals(main.get().getString(R.string.str_ng_msg_connect_error), shadowOf(lost).getMessage().toString());
		assertEquals(main.get().getString(R.string.str_reconnect), lost.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(main.get().getString(R.string.str_quit), lost.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertFalse(ConnectDR.isConnected());

		// The recorder is back, in a moving car: Reconnect restores the link and the next DRIVE_COND says "driving".
		recorder = AppHost.startRecorder();
		recorder.setDriving(true);
		lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> showing(main.get().getAlertDialog())
				&& main.get().getString(R.string.str_ng_title_driving_car).equals(title(main.get().getAlertDialog())), 15000));
		AlertDialog driving = main.get().getAlertDialog();
		assertEquals(main.get().getString(R.string.str_ng_drive), shadowOf(driving).getMessage().toString());
		assertTrue(ConnectDR.isConnected());

		driving.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(100);
		assertTrue(main.get().isFinishing());
		assertEquals(Globals.AppStat.FINISH, ((Globals) RuntimeEnvironment.getApplication()).getStat());
	}

	@Test
	public void withoutWiFiDirectTheAppSendsToSettingsAndConnectsOnceInAGroup() throws Exception {
		setDebugMode("0");
		main = AppHost.startApp();
		assertTrue(AppHost.waitFor(() -> dialog(main.get(), "Dcv001DialogFragment") != null, 5000));
		// Back in the app while it asks (from another app), it asks again.
		main.pause().resume();
		assertTrue(AppHost.waitFor(() -> dialog(main.get(), "Dcv001DialogFragment") != null, 5000));
		AlertDialog ask = dialog(main.get(), "Dcv001DialogFragment");
		assertEquals(main.get().getString(R.string.dcv001_rmk_001), title(ask));
		assertEquals(main.get().getString(R.string.dcv001_rmk_002), shadowOf(ask).getMessage().toString());

		shadowOf(main.get()).clearNextStartedActivities();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertFalse(ask.isShowing());
		assertEquals("android.settings.WIFI_SETTINGS", shadowOf(main.get()).getNextStartedActivity().getAction());

		// Back from the settings in the recorder's group: its owner address is the host the app connects to.
		WifiP2pInfo info = new WifiP2pInfo();
		info.groupFormed = true;
		info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
		WifiDirectPlatform.info = info;
		WifiDirectPlatform.joined = new WifiP2pGroup();
		main.pause().resume();
		assertTrue(AppHost.waitFor(() -> AppHost.started(main.get(), Dcv000Activity.class), 15000));
		assertTrue(ConnectDR.isConnected());
		assertEquals("127.0.0.1", WiFiDirectReceiver.getInstance().getHostAddress());
	}

	@Test
	public void cancellingTheWiFiDirectDialogClosesTheApp() throws Exception {
		setDebugMode("0");
		main = AppHost.startApp();
		assertTrue(AppHost.waitFor(() -> dialog(main.get(), "Dcv001DialogFragment") != null, 5000));
		dialog(main.get(), "Dcv001DialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.run(100);
		assertTrue(main.get().isFinishing());
		assertEquals(Globals.AppStat.FINISH, ((Globals) RuntimeEnvironment.getApplication()).getStat());
		assertFalse(ConnectDR.isConnected());
	}

	/**
	 * The phone's Wi-Fi Direct: every channel the app opens sees the group the phone has joined (none unless a test
	 * sets one).
	 */
	@Implements(WifiP2pManager.class)
	public static class WifiDirectPlatform extends ShadowWifiP2pManager {
		static WifiP2pInfo info;
		static WifiP2pGroup joined;

		@Implementation
		@Override
		protected WifiP2pManager.Channel initialize(final Context context, final Looper looper,
				final WifiP2pManager.ChannelListener listener) {
			final WifiP2pManager.Channel channel = super.initialize(context, looper, listener);
			if (joined != null) {
				setConnectionInfo(channel, info);
				setGroupInfo(channel, joined);
			}
			return channel;
		}
	}

	/** Tells the app's foreground check which activity is in front, as the system would. */
	private static void inFront(final Activity activity, final Class<? extends Activity> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(activity, top);
		shadowOf(activity.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
	}

	/** The dialog that the DialogFragment with this tag shows, or null. */
	private static AlertDialog dialog(final MainActivity main, final String tag) {
		DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
		return (f != null && showing((AlertDialog) f.getDialog())) ? (AlertDialog) f.getDialog() : null;
	}

	private static boolean showing(final AlertDialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	private static String title(final AlertDialog dialog) {
		return ((TextView) shadowOf(dialog).getCustomTitleView()).getText().toString();
	}

	/** Debug mode on ("1", as shipped) or off ("0"), in the loaded setting.properties. */
	private static void setDebugMode(final String value) throws Exception {
		Field props = SettingProperties.class.getDeclaredField("props");
		props.setAccessible(true);
		((Properties) props.get(SettingProperties.getInstance())).setProperty("application.mode.debug", value);
	}
}
