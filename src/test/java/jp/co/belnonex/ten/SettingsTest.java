/*
 * Robolectric tests that drive the app's settings screens against the drive recorder stub. Each
 * test reaches the settings screen through openSettings, which connects, opens the lists, picks
 * the drawer entry and waits for the recorder's file to fill the form. Sub-screens are closed
 * through returnFrom, which hands their result back in Android's order and waits for the saving
 * dialog to close. The main controller is shared state: openSettings or a reconnect sets it, and
 * closeApp, run again in stop, tears it down.
 */
package jp.co.belnonex.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv007Activity;
import jp.co.belnonex.ten.display.activity.Dcv008Activity;
import jp.co.belnonex.ten.display.activity.Dcv008ActivityAdv;
import jp.co.belnonex.ten.display.activity.Dcv008ActivitySen;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.view.custom.Dcv008ClildExpandableListAdapter.SettingType;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/** Settings: from the drawer of the lists, recorder settings through the settings file, app settings, password. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Started fresh for every test in start and closed last in stop, after the app and its link
	 * are gone.
	 */
	private DriveRecorderStub recorder;
	/**
	 * Set by openSettings and reset by the password test's reconnect; stop's closeApp acts on
	 * whichever controller is current.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		recorder = AppHost.startRecorder();
		AppHost.grantPermission();
	}

	@After
	public void stop() {
		// The app closes (MainActivity keeps a single MainFragment for the process), then the link goes.
		closeApp();
		recorder.close();
	}

	@Test
	public void changedSettingsAreWrittenToTheRecorderAndReadBack() {
		ActivityController<Dcv008Activity> settings = openSettings();
		Dcv008Activity screen = settings.get();
		// The recorder has no settings file yet: the screen shows the defaults.
		assertEquals(0, checkedIndex(screen, R.id.radio_group_video_qty));
		assertEquals("0.5", ((TextView) screen.findViewById(R.id.lbl_master_value)).getText().toString());
		assertEquals(1, checkedIndex(screen, R.id.radio_group_speed_unit));

		((RadioGroup) screen.findViewById(R.id.radio_group_video_qty)).getChildAt(2).performClick();
		// Picking a quality opens the saving dialog; waiting for it to close keeps this write from
		// overlapping the sub-screens' writes below.
		waitSaved();

		// G-sensor: master 0.30 + 10 steps = 0.40
		openRow(screen, SettingType.SENSOR);
		Dcv008ActivitySen sen = AppHost.startNext(screen, Dcv008ActivitySen.class);
		AppHost.run(200);
		((SeekBar) sen.findViewById(R.id.seek_master)).setProgress(10);
		assertEquals("0.4", ((TextView) sen.findViewById(R.id.lbl_master_value)).getText().toString());
		returnFrom(settings, sen);
		// The sub-screen's result reaches the settings screen only through returnFrom, so the
		// label shows 0.4 there only after that hand-back.
		assertEquals("0.4", ((TextView) screen.findViewById(R.id.lbl_master_value)).getText().toString());

		// Adventure: 20 files
		openRow(screen, SettingType.ADV_MODE);
		Dcv008ActivityAdv adv = AppHost.startNext(screen, Dcv008ActivityAdv.class);
		AppHost.run(200);
		((SeekBar) adv.findViewById(R.id.seek_adventure)).setProgress(19);
		returnFrom(settings, adv);

		((RadioGroup) screen.findViewById(R.id.radio_group_speed_unit)).getChildAt(0).performClick();
		// The speed unit lives in the app's own database, not in the recorder's file, so it is
		// checked at once with no waitSaved.
		assertEquals(Integer.valueOf(0), new AppSettingDao(screen).select().getSpeedUnit());

		// Opened again, the screen reads the recorder's file anew.
		Dcv008Activity again = Robolectric.buildActivity(Dcv008Activity.class).setup().get();
		assertTrue(AppHost.waitFor(() -> checkedIndex(again, R.id.radio_group_video_qty) != -1, 15000));
		assertEquals(2, checkedIndex(again, R.id.radio_group_video_qty));
		assertEquals("0.4", ((TextView) again.findViewById(R.id.lbl_master_value)).getText().toString());
		assertEquals(19, ((SeekBar) again.findViewById(R.id.seek_adventure)).getProgress());
		assertEquals(0, checkedIndex(again, R.id.radio_group_speed_unit));
	}

	@Test
	public void thePasswordChangeChecksItsInputAndIsStored() {
		ActivityController<Dcv008Activity> settings = openSettings();
		settings.get().findViewById(R.id.btn_change_password).performClick();
		Dcv007Activity change = AppHost.startNext(settings.get(), Dcv007Activity.class);
		EditText current = change.findViewById(R.id.edttxt_current_password);
		EditText pass = change.findViewById(R.id.edttxt_new_password);
		EditText confirm = change.findViewById(R.id.edttxt_confirm_new_password);
		Button done = change.findViewById(R.id.dcv007_btn_done);
		View currentError = change.findViewById(R.id.txt_current_password_mismatch);
		TextView newError = change.findViewById(R.id.txt_current_new_password_mismatch);

		current.setText("87654321");
		pass.setText("abcdefgh");
		confirm.setText("abcdefgh");
		// A current password that differs from the stored one shows its error and keeps Done
		// disabled even though new and confirm agree.
		assertEquals(View.VISIBLE, currentError.getVisibility());
		assertFalse(done.isEnabled());

		current.setText(DriveRecorderStub.DEFAULT_PASSWORD);
		assertEquals(View.INVISIBLE, currentError.getVisibility());
		confirm.setText("abcdefgX");
		assertEquals(View.VISIBLE, newError.getVisibility());
		assertEquals(change.getString(R.string.dcv007_msg_unmatch_new_password), newError.getText().toString());
		assertFalse(done.isEnabled());

		// Seven matching characters still fail with the length message; the eight below pass.
		pass.setText("abcdefg");
		confirm.setText("abcdefg");
		assertEquals(change.getString(R.string.dcv007_msg_must_input_password_length), newError.getText().toString());
		assertFalse(done.isEnabled());

		pass.setText("abcdefgh");
		confirm.setText("abcdefgh");
		assertEquals(View.INVISIBLE, newError.getVisibility());
		assertTrue(done.isEnabled());
		done.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(change.getString(R.string.dcv008_msg_confirm_save), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work runs on the looper, so time passes before the screen is
		// checked for finishing.
		AppHost.run(100);
		assertTrue(change.isFinishing());

		returnFrom(settings, change);
		assertEquals("abcdefgh", new AppSettingDao(change).select().getPassword());

		// The recorder took the new password from the file: the app, closed and started again, connects with it.
		closeApp();
		// Reassigning main here means stop's closeApp closes this second app, not the one already
		// destroyed.
		main = AppHost.connect();
	}

	//--------------------------------------------------------------------------
	/** Closes the app as the system does when it ends; the link goes with it. */
	private void closeApp() {
		// The lifecycle runs in the system's order before the link is dropped, so the screen never
		// outlives its connection.
		main.pause().stop().destroy();
		ConnectDR.destroy();
	}

	/** Connects from the start, opens the lists and picks "settings" in their drawer; waits for the file read. */
	private ActivityController<Dcv008Activity> openSettings() {
		main = AppHost.connect();
		Dcv000Activity lists = AppHost.startNext(main.get(), Dcv000Activity.class);

		ViewGroup root = (ViewGroup) lists.getFragment().getView();
		ListView drawer = null;
		// The drawer is taken as a ListView child of the fragment's root; if there were several,
		// the last one found would win.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof ListView) {
				drawer = (ListView) root.getChildAt(i);
			}
		}
		assertNotNull(drawer);
		// The view, position and id are passed just as a real tap would pass them to the item
		// click listener.
		drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, drawer.getItemIdAtPosition(2));
		// The lists screen finishes on this pick, so the settings screen is built from the intent
		// it started.
		assertTrue(lists.isFinishing());

		ActivityController<Dcv008Activity> settings = Robolectric.buildActivity(Dcv008Activity.class,
				AppHost.nextIntent(lists, Dcv008Activity.class)).setup();
		assertTrue(AppHost.waitFor(() -> checkedIndex(settings.get(), R.id.radio_group_video_qty) != -1, 30000));
		return settings;
	}

	/** Taps the (display-only) row of a sub-screen. */
	private static void openRow(final AbstractActivity screen, final SettingType type) {
		// Rows carry their SettingType as the view tag, which is how the row is found.
		screen.findViewById(R.id.layout_settings).findViewWithTag(type).performClick();
	}

	/** Back (or Done) in a sub-screen: its result goes to the settings screen, which resumes and saves. */
	private static void returnFrom(final ActivityController<Dcv008Activity> settings, final Activity sub) {
		// Done may already have finished the sub-screen (the password screen), so Back is sent
		// only otherwise, as a down and an up like a real key press.
		if (!sub.isFinishing()) {
			sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			sub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(sub.isFinishing());
		}
		// onActivityResult arrives while the screen is paused and before onResume, as on a device.
		settings.pause();
		shadowOf(settings.get()).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(),
				shadowOf(sub).getResultIntent());
		settings.resume();
		waitSaved();
	}

	/** Waits until the saving dialog has gone (the recorder has answered the sent file). */
	private static void waitSaved() {
		// The dialog is taken before waiting; assertSame afterwards checks that no other dialog,
		// such as an error, appeared meanwhile.
		AlertDialog saving = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(saving);
		assertTrue(AppHost.waitFor(() -> !saving.isShowing(), 15000));
		assertSame(saving, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static int checkedIndex(final Activity screen, final int groupId) {
		RadioGroup group = screen.findViewById(groupId);
		// With nothing checked the id is View.NO_ID, findViewById gives null and indexOfChild
		// gives -1, the value the waits poll on.
		return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
	}
}
