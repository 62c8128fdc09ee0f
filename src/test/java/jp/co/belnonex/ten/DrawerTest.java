package jp.co.belnonex.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResolveInfo;

import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv008Activity;
import jp.co.belnonex.ten.display.activity.Dcv011Activity;
import jp.co.belnonex.ten.display.activity.Dcv012Activity;
import jp.co.belnonex.ten.display.activity.Dcv013Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/** Drawer menu and live view, from the lists screen the app opens after connecting. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

	private DriveRecorderStub recorder;
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		recorder = AppHost.startRecorder();
		AppHost.grantPermission();
	}

	@After
	public void stop() {
		// MainActivity's fragment is a singleton: close the app so that the next test starts it afresh
		main.stop().destroy();
		ConnectDR.destroy();
		recorder.close();
	}

	@Test
	public void theMenuOpensTheDrawerAndEachItemItsScreen() {
		final Dcv000Activity lists = openLists();
		final ListView drawer = openDrawer(lists);
		final String[] titles = { "All videos", "Live view", "Settings", "Instructions", "License agreement",
				"Privacy policy" };
		assertEquals(titles.length, drawer.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			final View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.lbl_title)).getText().toString());
		}

		// the manual and the licence open over the lists, which stay
		click(drawer, 3);
		assertTrue(drawUntil(lists, () -> !((AbstractDrawerFragment) lists.getFragment()).isDrawerOpen()));
		assertNext(lists, Dcv012Activity.class);
		click(openDrawer(lists), 4);
		final Activity licence = Robolectric.buildActivity(Dcv013Activity.class, assertNext(lists, Dcv013Activity.class))
				.setup().get();
		assertEquals(View.VISIBLE, licence.findViewById(R.id.btn_ok).getVisibility());
		assertEquals(View.GONE, licence.findViewById(R.id.btn_agree).getVisibility());
		assertEquals(View.GONE, licence.findViewById(R.id.btn_cancel).getVisibility());
		assertFalse(lists.isFinishing());

		// the other screens replace the lists
		click(openDrawer(lists), 1);
		assertNext(lists, Dcv011Activity.class);
		assertTrue(lists.isFinishing());
		click(openDrawer(lists), 0);
		assertNext(lists, Dcv000Activity.class);
		click(openDrawer(lists), 2);
		final Dcv008Activity settings = Robolectric
				.buildActivity(Dcv008Activity.class, assertNext(lists, Dcv008Activity.class)).setup().get();

		// choosing the screen already shown does nothing
		click(openDrawer(settings), 2);
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void privacyPolicyOpensTheBrowserOrSaysThereIsNone() {
		final Dcv000Activity lists = openLists();
		click(openDrawer(lists), 5);
		final AlertDialog noBrowser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(noBrowser.isShowing());
		assertEquals(lists.getString(R.string.dcv022_rmk_001), shadowOf(noBrowser).getMessage().toString());
		assertEquals(lists.getString(R.string.dcv022_rmk_002),
				noBrowser.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertNull(shadowOf(lists).getNextStartedActivity());
		noBrowser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		final Uri page = Uri.parse(lists.getString(R.string.str_web_privacy_policy));
		shadowOf(lists.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, page),
				ShadowResolveInfo.newResolveInfo("Browser", "org.example.browser", "org.example.browser.Main"));
		click(openDrawer(lists), 5);
		final Intent browse = shadowOf(lists).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(page, browse.getData());
		assertFalse(lists.isFinishing());
	}

	@Test
	public void liveViewStreamsTheCameraWithAGridAndEndsOnClose() throws Exception {
		final Dcv000Activity lists = openLists();
		click(openDrawer(lists), 1);
		final ActivityController<Dcv011Activity> live = Robolectric
				.buildActivity(Dcv011Activity.class, assertNext(lists, Dcv011Activity.class)).setup();
		final VideoView video = live.get().findViewById(R.id.video_view);
		final String url = SettingProperties.getInstance().getString("live_camera_rtsp_url");
		assertTrue(AppHost.waitFor(() -> url.equals(shadowOf(video).getVideoURIString()), 10000));
		assertEquals(0, recorder.getRtspMode());

		// the grid starts hidden; the button shows it and the icon offers to hide it, and back
		final ImageButton gridButton = live.get().findViewById(R.id.btn_grid_view);
		final View grid = live.get().findViewById(R.id.grid_line);
		assertEquals(0f, grid.getAlpha(), 0f);
		assertEquals(R.drawable.ic_grid_on_white_24dp, shadowOf(gridButton.getDrawable()).getCreatedFromResId());
		gridButton.performClick();
		assertEquals(1f, grid.getAlpha(), 0f);
		assertEquals(R.drawable.ic_grid_off_white_24dp, shadowOf(gridButton.getDrawable()).getCreatedFromResId());
		gridButton.performClick();
		assertEquals(0f, grid.getAlpha(), 0f);
		assertEquals(R.drawable.ic_grid_on_white_24dp, shadowOf(gridButton.getDrawable()).getCreatedFromResId());

		live.get().findViewById(R.id.btn_close).performClick();
		assertTrue(live.get().isFinishing());
		live.pause().stop().destroy();
		assertTrue(AppHost.waitFor(() -> recorder.getRtspMode() == 1, 10000));

		// Closed before the START result handed to the main thread has run, the screen leaves that result alone.
		click(openDrawer(lists), 1);
		final ActivityController<Dcv011Activity> closed = Robolectric
				.buildActivity(Dcv011Activity.class, assertNext(lists, Dcv011Activity.class)).setup();
		for (long end = System.currentTimeMillis() + 10000; recorder.getRtspMode() != 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Thread.sleep(1500);
		closed.get().findViewById(R.id.btn_close).performClick();
		closed.pause().stop().destroy();
		AppHost.run(1000);
	}

	/** Starts the app, connects to the recorder and opens the lists screen the app starts. */
	private Dcv000Activity openLists() {
		main = AppHost.connect();
		// the lists cover the start screen
		main.pause();
		return AppHost.startNext(main.get(), Dcv000Activity.class);
	}

	/** Presses the options menu button (once a drawer closing before has settled) and returns the drawer's list. */
	private static ListView openDrawer(final AbstractActivity activity) {
		final AbstractDrawerFragment fragment = (AbstractDrawerFragment) activity.getFragment();
		assertTrue(drawUntil(activity, () -> !fragment.isDrawerOpen()));
		shadowOf(activity).clickMenuItem(R.id.action_menu);
		assertTrue(drawUntil(activity, fragment::isDrawerOpen));
		final ViewGroup root = (ViewGroup) fragment.getView();
		return (ListView) root.getChildAt(root.getChildCount() - 1);
	}

	/**
	 * Runs the main looper and draws the screen as the display would (the host draws no frames, and the drawer
	 * slides only while drawn) until the condition holds.
	 */
	private static boolean drawUntil(final Activity activity, final BooleanSupplier condition) {
		final View screen = activity.getWindow().getDecorView();
		final Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		return AppHost.waitFor(() -> {
			screen.draw(canvas);
			return condition.getAsBoolean();
		}, 10000);
	}

	private static void click(final ListView drawer, final int position) {
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
	}

	/** The intent of the screen {@code from} started last, which must be {@code expected}. */
	private static Intent assertNext(final Activity from, final Class<? extends Activity> expected) {
		final Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
