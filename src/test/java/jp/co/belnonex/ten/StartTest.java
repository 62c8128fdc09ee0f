/*
 * Drives the launcher MainActivity under Robolectric through the first-start flow. Without the
 * nearby permission, a dialog asks for it, no settings row is written and nothing else starts.
 * Once AppHost.grantPermission has run, the first start seeds the APP_SETTING row and starts the
 * licence screen (Dcv013Activity), and agreeing to it is stored. A later start opens the guide
 * (Dcv012Activity), whose result is handed back and stored. Cancelling the licence instead marks
 * the application FINISH. Each test reads the settings through a fresh AppSettingDao, so what one
 * activity writes is what the next screen and the assertions see.
 */
package jp.co.belnonex.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.display.activity.Dcv012Activity;
import jp.co.belnonex.ten.display.activity.Dcv013Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.beans.Globals;

/** Start and first run, licence, guide: from the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void withoutPermissionTheDialogAsksAndNothingIsSeeded() {
		// setup() takes the activity through create, start and resume, so the permission check and
		// its dialog have already run when get() returns.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(main.getText(R.string.nearby_permission_msg), shadowOf(dialog).getMessage());
		// A null select means no settings row exists, so the defaults are only seeded once
		// permission is held.
		assertEquals(null, new AppSettingDao(main).select());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void firstRunSeedsTheSettingsAndShowsTheLicence() {
		// Must run before the activity is built, because the permission is checked during setup().
		AppHost.grantPermission();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppSettingEntity row = new AppSettingDao(main).select();
		// These are the seeded first-run defaults, and the licence flag starts false so the
		// licence is shown.
		assertEquals("12345678", row.getPassword());
		assertEquals(Integer.valueOf(1), row.getSpeedUnit());
		assertEquals("Australia/Sydney", row.getTimezone());
		assertFalse(row.getUndispLicense());

		// AppHost.startNext gives the Dcv013Activity that main started next, so the licence screen
		// can be driven directly.
		Dcv013Activity licence = AppHost.startNext(main, Dcv013Activity.class);
		TextView text = licence.findViewById(R.id.lbl_license);
		// More than 200 characters shows the label was filled with the licence text and is not
		// empty.
		assertTrue(text.getText().length() > 200);
		Button agree = licence.findViewById(R.id.btn_agree);
		// Agree stays disabled until the text has been scrolled to its end.
		assertFalse(agree.isEnabled());
		NestedScrollView scroll = licence.findViewById(R.id.scroll_view);
		// Scrolling by the full height of the scroll view's only child reaches the bottom whatever
		// the text length.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// Gives the scroll handling time to run before agree is checked.
		AppHost.run(100);
		assertTrue(agree.isEnabled());
		agree.performClick();
		assertTrue(licence.isFinishing());
		// Agreeing both closes the licence screen and sets the licence flag in the stored row.
		assertTrue(new AppSettingDao(main).select().getUndispLicense());

		// Back at the start the guide follows, not the licence; "Got it" hands its result back and it is stored.
		shadowOf(main).clearNextStartedActivities();
		// The controller is kept rather than the activity, so it can be paused and resumed once
		// the guide's result is delivered.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
		// Brought back from its saved state (the system had closed the app behind it), the guide stays open.
		Dcv012Activity guide = Robolectric.buildActivity(Dcv012Activity.class,
				AppHost.nextIntent(again.get(), Dcv012Activity.class)).setup().recreate().get();
		assertFalse(guide.isFinishing());
		// The page dots hand each page change on: Prev shows after the first page, "Got it" replaces Next on the last.
		for (int page = 1; page < 4; page++) {
			guide.findViewById(R.id.btn_next).performClick();
			// Each page change is given time to settle before the buttons are checked.
			AppHost.run(500);
			assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_prev).getVisibility());
		}
		assertEquals(View.GONE, guide.findViewById(R.id.btn_next).getVisibility());
		assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_got_it).getVisibility());
		guide.findViewById(R.id.btn_got_it).performClick();
		assertTrue(guide.isFinishing());
		Intent result = shadowOf(guide).getResultIntent();
		// The result is delivered by hand, pairing the intent again started for a result with the
		// guide's code and data.
		shadowOf(again.get()).receiveResult(shadowOf(again.get()).peekNextStartedActivityForResult().intent,
				shadowOf(guide).getResultCode(), result);
		again.pause().resume();
		// The guide flag is read back through main's context, which uses the same database as
		// again.
		assertTrue(new AppSettingDao(main).select().getUndispHowTo());
	}

	@Test
	public void cancellingTheLicenceClosesTheApp() {
		AppHost.grantPermission();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Dcv013Activity licence = AppHost.startNext(main, Dcv013Activity.class);
		// Cancel only opens a confirmation. The app closes after the positive button is pressed
		// and queued work has run.
		licence.findViewById(R.id.btn_cancel).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.run(100);
		assertTrue(licence.isFinishing());
		// The stat is read from the Application, cast to Globals, where the app-wide state is
		// held.
		assertEquals(Globals.AppStat.FINISH, ((Globals) RuntimeEnvironment.getApplication()).getStat());
	}
}
