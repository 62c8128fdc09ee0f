package jp.co.belnonex.ten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.activity.Dcv005ActivityFull;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValueFull;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.view.custom.FtenCustomVideoView;
import jp.co.belnonex.ten.display.view.custom.FtenCustomVideoViewPagerAdapter;
import jp.co.belnonex.ten.display.view.custom.ShareAppView;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/** Download and play, cancel a download, full screen, share or save: from a row of the lists. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private DriveRecorderStub recorder;

	/** The app's start screen. */
	private ActivityController<MainActivity> main;

	/** Standard output before a test taps it (recorderLog). */
	private final PrintStream stdout = System.out;

	@Before
	public void start() throws Exception {
		recorder = AppHost.startRecorder();
		AppHost.grantPermission();
		// The phone has an accelerometer (screen turning).
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// The host's media player knows each recording the app may download (4 s each).
		final String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/GET_MOVIE/";
		for (String name : new File(DriveRecorderStub.DEFAULT_FOLDER).list()) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + name), new ShadowMediaPlayer.MediaInfo(4000, 0));
		}
	}

	@After
	public void stop() {
		System.setOut(stdout);
		// The app ends as it does on quitting (MainActivity's fragment is a singleton the next test's start reuses).
		main.destroy();
		ConnectDR.destroy();
		recorder.close();
	}

	/** The lists screen as the app reaches it, with its lists loaded. */
	private Dcv000Activity openLists() {
		main = AppHost.connect();
		Dcv000Activity lists = AppHost.startNext(main.get(), Dcv000Activity.class);
		assertTrue(AppHost.waitFor(() -> {
			ExpandableListView lv = lists.findViewById(R.id.expandablelst_event);
			return lv.getExpandableListAdapter() != null && !ShadowDialog.getLatestDialog().isShowing();
		}, 20000));
		return lists;
	}

	/** Taps the event row of the picture name, as the list's group click does. */
	private static void tapEvent(final Dcv000Activity lists, final String pictureName) {
		ExpandableListView lv = lists.findViewById(R.id.expandablelst_event);
		ExpandableListAdapter adapter = lv.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			if (pictureName.equals(((Dcv000RowData) adapter.getGroup(g)).getArData().getPictureName())) {
				lv.performItemClick(adapter.getGroupView(g, false, null, lv),
						lv.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
				return;
			}
		}
		throw new AssertionError("no row " + pictureName);
	}

	private static String text(final Activity a, final int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void anEventRowDownloadsItAndTheNextChapterAndPlaysThem() {
		Dcv000Activity lists = openLists();
		assertEquals(Integer.valueOf(0), checkState(lists, "250314081500_0003"));
		tapEvent(lists, "250314081500_0003");
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.progressBar).getVisibility());

		// The event starts 4 s before the next chapter, so that one is fetched too; then the player is started.
		assertTrue(AppHost.waitFor(() -> shadowOf(lists).peekNextStartedActivity() != null && !progress.isShowing(), 20000));
		Dcv005ExtraValue extra = (Dcv005ExtraValue) shadowOf(lists).peekNextStartedActivity()
				.getSerializableExtra("EXTRA_VALUE_Dcv005Fragment");
		assertEquals("250314081500_0003", extra.getPictureName());
		assertTrue(new File(lists.getCacheDir(), "GET_MOVIE/250314081500_0004.MP4").exists());

		// Playing from the event's first second: 08:15:08 Sydney, 48 km/h, |(-0.650, 0.345)| G.
		Dcv005Activity player = AppHost.startNext(lists, Dcv005Activity.class);
		assertEquals(Integer.valueOf(1), checkState(lists, "250314081500_0003"));
		assertEquals("08:15:08 48 km/h 0.735 G", labels(player));
		// The oldest event: "next" (a newer row) is offered, "previous" is not.
		assertTrue(player.findViewById(R.id.btn_next).isEnabled());
		assertFalse(player.findViewById(R.id.btn_prev).isEnabled());
		// A second on, that second's values show and the marker (east arrow) moves east.
		// The ticker shows the second before the one the position is in until it is half over: at 2 s, second 1.
		idle(2100);
		assertEquals("08:15:09 39 km/h 0.", labels(player).substring(0, 19));
		double[] at1 = marker(player, R.drawable.parts_map_on_direction_e);
		idle(1000);
		double[] at2 = marker(player, R.drawable.parts_map_on_direction_e);
		assertEquals(-33.86, at1[0], 0.01);
		assertEquals(at1[0], at2[0], 0.00001);
		assertTrue(at2[1] > at1[1]);

		// The second thumbnail plays the next chapter (north, 12 -> 30 km/h).
		GridView thumbs = player.findViewById(R.id.thumbnails);
		assertEquals(2, thumbs.getAdapter().getCount());
		thumbs.getAdapter().getView(1, null, thumbs).performClick();
		idle(2100);
		assertEquals("08:15:13 18 km/h", labels(player).substring(0, 16));
		marker(player, R.drawable.parts_map_on_direction_n);

		// "Next" goes to the next event row (the flagged one at 17:40:16, 30 km/h), fetching it and its next chapter.
		player.findViewById(R.id.btn_next).performClick();
		assertTrue(AppHost.waitFor(() -> labels(player).startsWith("17:40:16"), 20000));
		assertEquals("17:40:16 30 km/h", labels(player).substring(0, 16));
		assertEquals(Integer.valueOf(1), checkState(lists, "250315174000_0005"));
	}

	@Test
	public void cancelStopsTheDownloadAndRemovesThePartAndTheNextTapStillPlays() {
		ByteArrayOutputStream log = recorderLog();
		Dcv000Activity lists = openLists();
		settle(log);
		recorder.setTransferDelay(500);
		tapEvent(lists, "250315174000_0005");
		Dialog progress = ShadowDialog.getLatestDialog();
		ProgressBar bar = progress.findViewById(R.id.progressBar);
		File part = new File(lists.getCacheDir(), "GET_MOVIE/250315174000_0005.MP4");
		assertTrue(AppHost.waitFor(() -> bar.getProgress() > 0, 10000));
		assertTrue(part.exists());
		assertTrue(bar.getProgress() < 100);

		((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(AppHost.waitFor(() -> !part.exists() && log.toString().contains("transfer cancelled"), 10000));
		assertTrue(log.toString().contains("GET_MOVIE_CANCEL"));
		assertFalse(progress.isShowing());
		AppHost.run(1500);
		assertFalse(part.exists());
		assertNull(shadowOf(lists).peekNextStartedActivity());

		// Tapped again, the same row is downloaded whole and played.
		recorder.setTransferDelay(10);
		settle(log);
		tapEvent(lists, "250315174000_0005");
		assertTrue(AppHost.waitFor(() -> shadowOf(lists).peekNextStartedActivity() != null, 20000));
		assertEquals(new File(DriveRecorderStub.DEFAULT_FOLDER, part.getName()).length(), part.length());
	}

	/** Runs until the recorder has served nothing for 2 s (e.g. the rows' thumbnails are in). */
	private static void settle(final ByteArrayOutputStream log) {
		final long[] last = { 0, System.currentTimeMillis() };
		assertTrue(AppHost.waitFor(() -> {
			final long served = log.toString().split("\\[recorder\\]", -1).length;
			if (served != last[0]) {
				last[0] = served;
				last[1] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - last[1] > 2000;
		}, 30000));
	}

	/** What the recorder stand-in prints from here on (it logs each command it serves). */
	private static ByteArrayOutputStream recorderLog() {
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(final int b) {
				log.write(b);
				out.write(b);
			}
		}, true));
		return log;
	}

	@Test
	public void fullScreenByButtonOrLandscapeHandsFilePositionAndStateBack() throws Exception {
		Dcv000Activity lists = openLists();
		new AppSettingDao(lists).updateSpeedUnit(0);
		tapEvent(lists, "250315174000_0005");
		assertTrue(AppHost.waitFor(() -> shadowOf(lists).peekNextStartedActivity() != null, 20000));
		ActivityController<Dcv005Activity> playerCtl = startNext(lists, Dcv005Activity.class);
		Dcv005Activity player = playerCtl.get();
		// Speed unit 0: 30 km/h shows as 18 mph.
		assertEquals("17:40:16 18 mph", labels(player).substring(0, 15));
		idle(2100);
		final int at = videoView(player, 0).getCurrentPosition();
		assertTrue(at > 2000);

		// The button hands file, position and play state over.
		player.findViewById(R.id.btn_movie_maximize).performClick();
		playerCtl.pause();
		ActivityController<Dcv005ActivityFull> fullCtl = startNext(player, Dcv005ActivityFull.class);
		playerCtl.stop();
		Dcv005ExtraValueFull handed = (Dcv005ExtraValueFull) fullCtl.get().getIntent()
				.getSerializableExtra("EXTRA_VALUE_Dcv005Fragment_full");
		assertEquals(0, handed.getMovieIdx());
		assertEquals(at, handed.getSeekIndex());
		assertTrue(handed.isPlayStatus());

		// Full screen plays that file from there once the host's player is prepared.
		VideoView video = fullCtl.get().findViewById(R.id.video_view);
		String path = new File(lists.getCacheDir(), "GET_MOVIE/250315174000_0005.MP4").getPath();
		assertEquals(path, shadowOf(video).getVideoURIString());
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(path);
		mp.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(mp);
		idle(0);
		assertEquals(at, mp.getCurrentPosition(), 100);
		assertTrue(mp.isPlaying());

		// The user seeks to 2.6 s and pauses (media controller), then closes: Dcv005 goes on from there, paused.
		video.seekTo(2600);
		video.pause();
		fullCtl.get().findViewById(R.id.btn_close).performClick();
		assertTrue(fullCtl.get().isFinishing());
		returnTo(playerCtl, fullCtl);
		FtenCustomVideoView playing = videoView(player, 0);
		idle(600);
		assertEquals(2600, playing.getCurrentPosition());
		assertFalse(playing.isPlaying());
		assertEquals("17:40:18 9 mph", labels(player).substring(0, 14));

		// Played on, the next chapter follows from its start.
		player.findViewById(R.id.btn_movie_play).performClick();
		idle(1500);
		assertEquals(1, ((ViewPager) player.findViewById(R.id.pager_video)).getCurrentItem());
		assertTrue(videoView(player, 1).isPlaying());
		assertTrue(videoView(player, 1).getCurrentPosition() < 1000);

		// Turning the phone to landscape opens full screen too; turning it back returns.
		Settings.System.putInt(player.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		turn(0);
		turn(270);
		playerCtl.pause();
		fullCtl = startNext(player, Dcv005ActivityFull.class);
		playerCtl.stop();
		assertEquals(1, ((Dcv005ExtraValueFull) fullCtl.get().getIntent()
				.getSerializableExtra("EXTRA_VALUE_Dcv005Fragment_full")).getMovieIdx());
		turn(270);
		turn(0);
		assertTrue(fullCtl.get().isFinishing());
		returnTo(playerCtl, fullCtl);
		assertEquals(1, ((ViewPager) player.findViewById(R.id.pager_video)).getCurrentItem());
	}

	@Test
	public void theMapIsSharedToAListedAppAndTheVideoSavedToMovies() throws Exception {
		// Two apps take ACTION_SEND; only the mail app is in share_apps_map.
		installSendApp("com.google.android.gm", "Mail");
		installSendApp("com.example.other", "Other");
		Dcv000Activity lists = openLists();
		tapEvent(lists, "250315174000_0006");
		assertTrue(AppHost.waitFor(() -> shadowOf(lists).peekNextStartedActivity() != null, 20000));
		Dcv005Activity player = AppHost.startNext(lists, Dcv005Activity.class);
		idle(2100);
		String movie = new File(lists.getCacheDir(), "GET_MOVIE/250315174000_0006.MP4").getPath();
		// The host's MediaStore (Robolectric's FakeMediaProvider) numbers its entries 1, 2; their contents are caught
		// here, as its own file streams need java.io opened to the host's reflection.
		ContentResolver resolver = player.getContentResolver();
		ByteArrayOutputStream image = new ByteArrayOutputStream();
		shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), image);
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2), saved);

		// Share > Map: the map snapshot with the overlay goes to MediaStore and the chooser lists the mail app only.
		chooseInDialog(player, R.id.action_share, R.id.radio_map);
		File map = new File(movie.replace(".MP4", "_map.jpg"));
		assertTrue(map.length() > 0);
		assertEquals(map.length(), image.size());
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, chooser.getListView().getAdapter().getCount());
		ShareAppView app = (ShareAppView) chooser.getListView().getAdapter().getView(0, null, null);
		assertEquals("Mail", ((TextView) app.findViewById(R.id.lbl_title)).getText().toString());
		shadowOf(chooser).clickOnItem(0);
		Intent sent = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.google.android.gm", sent.getComponent().getPackageName());
		assertEquals("image/jpeg", sent.getType());
		assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1),
				sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// Save > Video file: the recording is copied into MediaStore under Movies.
		chooseInDialog(player, R.id.action_save, R.id.radio_video);
		assertEquals(new File(movie).length(), saved.size());
		try (Cursor entry = resolver.query(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2),
				null, null, null, null)) {
			assertTrue(entry.moveToFirst());
			assertEquals("Movies", entry.getString(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)));
			assertTrue(entry.getString(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME))
					.endsWith("_250315174000_0006.MP4"));
			assertEquals(0, entry.getInt(entry.getColumnIndexOrThrow(MediaStore.MediaColumns.IS_PENDING)));
		}
		assertEquals("Saved to Movies.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Options menu item, then in the share/save dialog the content, then OK. */
	private static void chooseInDialog(final Dcv005Activity player, final int menuItem, final int content) {
		assertTrue(shadowOf(player).clickMenuItem(menuItem));
		idle(0);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		options.findViewById(content).performClick();
		options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
	}

	/** An installed app whose activity takes ACTION_SEND of any type. */
	private static void installSendApp(final String pkg, final String label) throws Exception {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName send = new ComponentName(pkg, pkg + ".SendActivity");
		pm.addActivityIfNotPresent(send).applicationInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("*/*");
		pm.addIntentFilterForActivity(send, filter);
	}

	/** The host brings Dcv005 back with the finished full screen's result, in Android's order. */
	private static void returnTo(final ActivityController<Dcv005Activity> playerCtl,
			final ActivityController<Dcv005ActivityFull> fullCtl) {
		fullCtl.pause();
		playerCtl.restart();
		shadowOf(playerCtl.get()).receiveResult(shadowOf(playerCtl.get()).peekNextStartedActivityForResult().intent,
				shadowOf(fullCtl.get()).getResultCode(), shadowOf(fullCtl.get()).getResultIntent());
		playerCtl.resume();
		fullCtl.stop().destroy();
	}

	/** The accelerometer reports the phone turned to the angle (0 upright, 270 on its left side). */
	private static void turn(final int degrees) {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		double r = Math.toRadians(degrees);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { (float) (-9.81 * Math.sin(r)), (float) (9.81 * Math.cos(r)), 0f })
				.setTimestamp(System.nanoTime()).build());
	}

	private static FtenCustomVideoView videoView(final Dcv005Activity player, final int page) {
		return ((FtenCustomVideoViewPagerAdapter) ((ViewPager) player.findViewById(R.id.pager_video)).getAdapter())
				.getVideoView(page);
	}

	/** Like AppHost.startNext, with the controller, for a screen whose life the test drives. */
	private static <T extends Activity> ActivityController<T> startNext(final Activity from, final Class<T> expected) {
		return Robolectric.buildActivity(expected, AppHost.nextIntent(from, expected)).setup();
	}

	private static Integer checkState(final Activity a, final String pictureName) {
		return new MovieInfoDao(a).select("list_type = ? and picture_name = ?",
				new String[] { String.valueOf(Const.ListType.EVENT_ALL.getValue()), pictureName }).get(0).getCheckState();
	}

	private static String labels(final Activity a) {
		return text(a, R.id.txt_time_value) + " " + text(a, R.id.txt_speed_value) + " " + text(a, R.id.txt_speed_unit)
				+ " " + text(a, R.id.txt_motion_value) + " G";
	}

	/** The map stand-in's marker line ("marker lat,lng") as {lat, lng}, checking its arrow icon. */
	private static double[] marker(final Dcv005Activity player, final int arrow) {
		ViewGroup map = (ViewGroup) player.getFragment().getChildFragmentManager().findFragmentById(R.id.map).getView();
		assertEquals(arrow, shadowOf(((ImageView) map.getChildAt(0)).getDrawable()).getCreatedFromResId());
		Matcher m = Pattern.compile("marker (\\S+),(\\S+)").matcher(((TextView) map.getChildAt(1)).getText());
		assertTrue(m.find());
		return new double[] { Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)) };
	}

	/** Looper time passes (the media player's clock). */
	private static void idle(final long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
