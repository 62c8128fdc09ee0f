package jp.co.belnonex.ten;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowTabHost;

import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.display.utils.Const.ListType;
import jp.co.belnonex.ten.display.view.custom.FtenCustomDcv000RowAdv;
import jp.co.belnonex.ten.stub.recorder.DriveRecorderStub;

/** Lists of recordings and row thumbnails, from the start against the recorder stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

	private DriveRecorderStub recorder;

	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		recorder = AppHost.startRecorder();
		AppHost.grantPermission();
	}

	/** The app is closed, so the next test starts it afresh (MainActivity's fragment is a singleton). */
	@After
	public void stop() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		ConnectDR.destroy();
		recorder.close();
	}

	@Test
	public void theTabsListTripsByDateEventsByFilterAndTheAdventureRun() {
		Dcv000Activity lists = openLists();

		// Trips: one group per date, newest first; a trip holds its chapters, its events and its adventure run.
		ExpandableListView trips = lists.findViewById(R.id.expandablelv_allvideolist);
		assertEquals(asList("2025/03/15 17:40:00", "2025/03/14 08:15:00"), shown(trips, 2));
		trips.expandGroup(1);
		assertEquals(asList("2025/03/15 17:40:00", "2025/03/14 08:15:00", "08:15:12 icon_chapter",
				"08:15:08 incident_icon", "08:15:04 icon_chapter", "08:15:00 icon_chapter"), shown(trips, 6));
		trips.expandGroup(0);
		assertEquals(asList("2025/03/15 17:40:00", "17:40:20 parked_icon", "17:40:16 flagged_icon",
				"17:40:08 adventure_icon", "17:40:12", "17:40:08"), shown(trips, 6));
		// A tap on the adventure run's header closes it to that row, and one more opens it again.
		final ExpandableListView run = ((FtenCustomDcv000RowAdv) trips.getChildAt(3)).getElvLayer();
		run.performItemClick(run.getChildAt(0), 0, run.getItemIdAtPosition(0));
		assertEquals(asList("2025/03/15 17:40:00", "17:40:20 parked_icon", "17:40:16 flagged_icon",
				"17:40:08 adventure_icon", "17:40:04 icon_chapter", "17:40:00 icon_chapter"), shown(trips, 6));
		run.performItemClick(run.getChildAt(0), 0, run.getItemIdAtPosition(0));
		assertEquals(asList("17:40:08 adventure_icon", "17:40:12", "17:40:08"), shown(trips, 6).subList(3, 6));

		// Events: all, then each filter; unviewed rows carry the new mark.
		TabHost tabs = lists.findViewById(R.id.tab_host);
		tabs.setCurrentTab(1);
		assertEquals(lists.getString(R.string.dcv000_lbl_event), ((TextView) lists.findViewById(R.id.txt_title)).getText());
		ExpandableListView events = lists.findViewById(R.id.expandablelst_event);
		assertEquals(asList("2025/03/15 17:40:20 parked_icon new", "2025/03/15 17:40:16 flagged_icon new",
				"2025/03/14 08:15:08 incident_icon new"), shown(events, 3));
		lists.findViewById(R.id.radio_crash).performClick();
		assertEquals(asList("2025/03/14 08:15:08 incident_icon new"), shown(events, 1));
		assertEquals(lists.getString(R.string.dcv003_note_rmk_incident),
				((TextView) lists.findViewById(R.id.lbl_note_remark)).getText());
		lists.findViewById(R.id.radio_park).performClick();
		assertEquals(asList("2025/03/15 17:40:20 parked_icon new"), shown(events, 1));
		lists.findViewById(R.id.radio_user).performClick();
		assertEquals(asList("2025/03/15 17:40:16 flagged_icon new"), shown(events, 1));

		// Adventure: one run of two chapters.
		tabs.setCurrentTab(2);
		ExpandableListView adventure = lists.findViewById(R.id.list_adventure);
		adventure.expandGroup(0);
		assertEquals(asList("2025/03/15 17:40:08 adventure_icon", "17:40:12 new", "17:40:08 new"), shown(adventure, 3));

		// Badges: 3 unviewed events, 1 unviewed run.
		assertEquals(asList("", "3", "1"), badges(tabs));

		// MOVIE_INFO holds each list's rows in the order shown, all unviewed.
		final MovieInfoDao dao = new MovieInfoDao(lists);
		assertEquals(asList("250315174000_0006", "250315174000_0005", "250315174000_0004", "250315174000_0003",
				"250315174000_0002", "250315174000_0001", "250314081500_0004", "250314081500_0003",
				"250314081500_0002", "250314081500_0001"), stored(dao, ListType.TRIPS));
		assertEquals(asList("250315174000_0006", "250315174000_0005", "250314081500_0003"),
				stored(dao, ListType.EVENT_ALL));
		assertEquals(asList("250314081500_0003"), stored(dao, ListType.EVENT_INCIDENT));
		assertEquals(asList("250315174000_0006"), stored(dao, ListType.EVENT_PARKED));
		assertEquals(asList("250315174000_0005"), stored(dao, ListType.EVENT_FLAGGED));
		assertEquals(asList("250315174000_0004", "250315174000_0003"), stored(dao, ListType.ADV));
		assertEquals(18, dao.select("check_state = ?", new String[] { "0" }).size());

		// A tap on the run's chapter 17:40:12 in the Trips tab downloads it and opens the player.
		tabs.setCurrentTab(0);
		AppHost.run(200);
		run.performItemClick(run.getChildAt(1), 1, run.getItemIdAtPosition(1));
		assertTrue(AppHost.waitFor(() -> AppHost.started(lists, Dcv005Activity.class), 20000));
		assertEquals("250315174000_0004", ((Dcv005ExtraValue) shadowOf(lists).peekNextStartedActivity()
				.getSerializableExtra("EXTRA_VALUE_Dcv005Fragment")).getPictureName());
	}

	@Test
	public void aRowShowsTheFirstFrameOfItsThumbnailClipElseNoImage() {
		final String thumbs = RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/GET_THUMB/";
		final Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addFrame(thumbs + "250314081500_0003.MP4", 0, frame);
		ShadowMediaMetadataRetriever.addFrame(thumbs + "250315174000_0004.MP4", 0, frame);
		Dcv000Activity lists = openLists();

		// Events parked, flagged, incident: only the incident's clip (fetched over the data line) has a frame.
		ExpandableListView events = lists.findViewById(R.id.expandablelst_event);
		assertEquals(asList("no_image", "no_image", "frame"), thumbnails(events, 3));
		assertEquals(new File(DriveRecorderStub.DEFAULT_FOLDER, "250314081500_0003.MP4").length(),
				new File(thumbs, "250314081500_0003.MP4").length());

		// The run's header (named by its chapter _0003), chapter _0004, chapter _0003.
		ExpandableListView adventure = lists.findViewById(R.id.list_adventure);
		adventure.expandGroup(0);
		assertEquals(asList("no_image", "frame", "no_image"), thumbnails(adventure, 3));
	}

	/** From the launcher to the lists, as ConnectionTest connects, then until the lists are shown. */
	private Dcv000Activity openLists() {
		main = AppHost.connect();
		Dcv000Activity lists = AppHost.startNext(main.get(), Dcv000Activity.class);
		ExpandableListView trips = lists.findViewById(R.id.expandablelv_allvideolist);
		assertTrue("no lists", AppHost.waitFor(() -> trips.getExpandableListAdapter() != null, 20000));
		return lists;
	}

	/** The first count rows laid out in the list, once there are that many. */
	private static List<String> shown(ExpandableListView list, int count) {
		final List<String> rows = new ArrayList<>();
		AppHost.waitFor(() -> {
			rows.clear();
			addRows(list, rows);
			return rows.size() >= count;
		}, 5000);
		return rows.subList(0, Math.min(count, rows.size()));
	}

	/** The rows laid out in the list; an adventure run in a trip gives the rows of its nested list. */
	private static void addRows(ExpandableListView list, List<String> rows) {
		for (int i = 0; i < list.getChildCount(); i++) {
			final View row = list.getChildAt(i);
			if (row instanceof FtenCustomDcv000RowAdv && ((FtenCustomDcv000RowAdv) row).getElvLayer().getVisibility() == View.VISIBLE) {
				addRows(((FtenCustomDcv000RowAdv) row).getElvLayer(), rows);
			} else {
				rows.add(describe(row));
			}
		}
	}

	/** What a row shows: date, time, icon, new mark. */
	private static String describe(View row) {
		final StringBuilder text = new StringBuilder();
		for (int id : new int[] { R.id.txt_date, R.id.txt_time }) {
			final TextView view = row.findViewById(id);
			if (view != null && view.getVisibility() == View.VISIBLE && view.getText().length() > 0) {
				text.append(text.length() > 0 ? " " : "").append(view.getText());
			}
		}
		final ImageView icon = row.findViewById(R.id.img_icon);
		if (icon != null && icon.getDrawable() != null) {
			final int res = shadowOf(icon.getDrawable()).getCreatedFromResId();
			if (res > 0) {
				text.append(' ').append(row.getResources().getResourceEntryName(res));
			}
		}
		final View mark = row.findViewById(R.id.img_new_data);
		if (mark != null && mark.getVisibility() == View.VISIBLE) {
			text.append(" new");
		}
		return text.toString();
	}

	/** The badge of each tab, "" when hidden. */
	private static List<String> badges(TabHost tabs) {
		final ShadowTabHost shadow = Shadow.extract(tabs);
		final List<String> badges = new ArrayList<>();
		for (String tag : new String[] { "tab_all", "tab_events", "tab_adv" }) {
			final View indicator = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadow.getSpecByTag(tag))).getIndicatorAsView();
			final TextView badge = indicator.findViewById(R.id.txt_row_count);
			badges.add(badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "");
		}
		return badges;
	}

	/** The picture names a list stored in MOVIE_INFO, by row id. */
	private static List<String> stored(MovieInfoDao dao, ListType type) {
		final List<String> names = new ArrayList<>();
		for (MovieInfoEntity row : dao.select("ssid = ? and list_type = ?", new String[] {
				WiFiDirectReceiver.getInstance().getSsid(), String.valueOf(type.getValue()) }, null, null, "row_id")) {
			names.add(row.getPictureName());
		}
		return names;
	}

	/**
	 * The thumbnail each of the first count rows shows (a chapter row in img_thumb, the others behind img_bg):
	 * "frame" (BitmapUtils' 288x162 cut of the frame) or "no_image".
	 */
	private static List<String> thumbnails(ExpandableListView list, int count) {
		final Bitmap noImage = BitmapFactory.decodeStream(list.getResources().openRawResource(R.raw.no_image));
		final List<String> shown = new ArrayList<>();
		AppHost.waitFor(() -> {
			shown.clear();
			for (int i = 0; i < list.getChildCount() && i < count; i++) {
				final ImageView thumb = list.getChildAt(i).findViewById(R.id.img_thumb);
				final Drawable d = (thumb != null) ? thumb.getDrawable() : list.getChildAt(i).findViewById(R.id.img_bg).getBackground();
				if (d instanceof BitmapDrawable) {
					final Bitmap b = ((BitmapDrawable) d).getBitmap();
					shown.add((b.getWidth() == 288 && b.getHeight() == 162) ? "frame"
							: (b.getWidth() == noImage.getWidth() && b.getHeight() == noImage.getHeight()) ? "no_image" : "?");
				}
			}
			return shown.size() == count;
		}, 10000);
		return shown;
	}
}
