/*
 * Checks MovieInfoDao and AppSettingDao on Robolectric's database using the same where clauses the
 * screens use. Every argument is passed as a string, and all rows share one ssid. The @Before
 * method loads SettingProperties from the assets before a DAO is opened, and row() builds
 * MOVIE_INFO rows in the form the list screen writes them. The tests cover lookups by key, date
 * and name, and check state, and a write-back of the viewed flag. They also check that a batch
 * breaking the key or the unique rule is rolled back whole, and that single-field setting updates
 * leave the rest of the row as it was.
 */
package jp.co.belnonex.ten.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.belnonex.ten.api.constants.Const.EventType;
import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.utils.Const.ListType;

/** MOVIE_INFO and APP_SETTING as the screens write and query them. */
@RunWith(RobolectricTestRunner.class)
public class SQLiteTest {

	private static final String SSID = "DIRECT-rec";
	/** 2025-03-13T21:15:08Z in ms: beyond the int range, as every detect date is. */
	private static final long DETECT = 1741900508000L;

	private MovieInfoDao movies;

	@Before
	public void open() {
		// The properties are loaded before the DAO is opened.
		SettingProperties.getInstance().initialize(RuntimeEnvironment.getApplication().getAssets());
		movies = new MovieInfoDao(RuntimeEnvironment.getApplication());
	}

	@Test
	public void rowsStoredAsTheListsWriteThemAreFoundByTheScreensQueries() {
		// A successful batch returns a positive value, while a rolled-back batch returns 0.
		assertTrue(movies.insert(Arrays.asList(
				row(ListType.TRIPS, 0, DETECT, "250314081500_0001", 1),
				row(ListType.TRIPS, 1, DETECT + 4000, "250314081500_0002", 0),
				row(ListType.EVENT_ALL, 0, DETECT + 8000, "250314081500_0003", 0))) > 0);

		// Dcv005 / Dcv005Full: by ssid, list type and row id
		final List<MovieInfoEntity> byRow = movies.select("ssid = ? and list_type = ? and row_id = ?",
				new String[] { SSID, String.valueOf(ListType.TRIPS.getValue()), "1" });
		assertEquals(1, byRow.size());
		final MovieInfoEntity second = byRow.get(0);
		// The detect date comes back whole, beyond the int range.
		assertEquals(DETECT + 4000, second.getDetectDate().longValue());
		assertEquals("250314081500_0002", second.getPictureName());
		// Trip rows get AR_REC from row(), compared as a byte value.
		assertEquals(TriggerTypes.AR_REC.getValue(), second.getTriggerType().byteValue());
		assertEquals(0, second.getCheckState().intValue());

		// Dcv000: viewed trips (getValue()) and the unviewed events' badge (ordinal())
		final List<MovieInfoEntity> viewed = movies.select("ssid = ? and list_type = ? and check_state = ?",
				new String[] { SSID, String.valueOf(ListType.TRIPS.getValue()), String.valueOf(1) });
		assertEquals(1, viewed.size());
		assertEquals("250314081500_0001", viewed.get(0).getPictureName());
		assertEquals(1, movies.select("ssid = ? and list_type = ? and check_state = ?",
				new String[] { SSID, String.valueOf(ListType.EVENT_ALL.ordinal()), "0" }).size());

		// Dcv000 list building: by detect date and picture name
		assertEquals(1, movies.select("ssid = ? and list_type = ? and detect_date = ? and picture_name = ?",
				new String[] { SSID, String.valueOf(ListType.EVENT_ALL.ordinal()), String.valueOf(DETECT + 8000),
						"250314081500_0003" }).size());

		// Dcv005 marks the played row viewed: found by date and name, written back by its key
		final MovieInfoEntity played = movies.select("ssid = ? and detect_date = ? and picture_name = ?",
				new String[] { SSID, String.valueOf(DETECT + 4000), "250314081500_0002" }).get(0);
		played.setCheckState(1);
		// The update is keyed by ssid, list type and row id and changes exactly one row.
		assertEquals(1, movies.update(played, "ssid = ? and list_type = ? and row_id = ?", new String[] {
				played.getSsid(), String.valueOf(played.getListType()), String.valueOf(played.getRowId()) }));
		// Two trips are viewed now: the one stored as viewed and the one just played.
		assertEquals(2, movies.select("ssid = ? and list_type = ? and check_state = ?",
				new String[] { SSID, String.valueOf(ListType.TRIPS.getValue()), "1" }).size());
	}

	@Test
	public void aBatchBreakingTheKeyOrTheUniqueRuleIsRolledBackWhole() {
		// the same ssid, list type and row id: nothing is stored, and no row id is returned
		assertEquals(0L, movies.insert(Arrays.asList(
				row(ListType.TRIPS, 0, DETECT, "250314081500_0001", 0),
				row(ListType.TRIPS, 0, DETECT + 4000, "250314081500_0002", 0))));
		assertTrue(movies.selectAll().isEmpty());
		// the same ssid, list type, detect date and picture name
		movies.insert(Arrays.asList(
				row(ListType.TRIPS, 0, DETECT, "250314081500_0001", 0),
				row(ListType.TRIPS, 1, DETECT, "250314081500_0001", 0)));
		assertTrue(movies.selectAll().isEmpty());
	}

	@Test
	public void settingUpdatesReachTheSettingsRowAndLeaveTheRest() {
		final AppSettingDao dao = new AppSettingDao(RuntimeEnvironment.getApplication());
		final AppSettingEntity setting = new AppSettingEntity();
		setting.setPassword("12345678");
		setting.setSpeedUnit(1);
		setting.setTimezone("Australia/Sydney");
		setting.setTimezoneAuto(false);
		// One settings row is stored, with the licence flag never set.
		dao.insert(setting);

		// Each single-field update reports one changed row.
		assertEquals(1, dao.updateSpeedUnit(0));
		assertEquals(1, dao.updateTimezonAuto(true));
		final AppSettingEntity stored = dao.select();
		assertEquals(0, stored.getSpeedUnit().intValue());
		assertTrue(stored.getTimezoneAuto());
		assertEquals("Australia/Sydney", stored.getTimezone());
		assertEquals("12345678", stored.getPassword());
		// The licence flag reads false even though it was never set.
		assertFalse(stored.getUndispLicense());
	}

	/** A row as Dcv000Fragment.createMovieInfoEntity builds it. */
	private static MovieInfoEntity row(final ListType listType, final int rowId, final long detectDate,
			final String pictureName, final int checkState) {
		final MovieInfoEntity entity = new MovieInfoEntity();
		entity.setSsid(SSID);
		entity.setListType((byte) listType.ordinal());
		entity.setRowId(rowId);
		entity.setDetectDate(detectDate);
		entity.setEventType((listType == ListType.TRIPS ? EventType.NONE : EventType.DETECT).getValue());
		entity.setTriggerType((listType == ListType.TRIPS ? TriggerTypes.AR_REC : TriggerTypes.DETECT_G).getValue());
		entity.setPictureId((byte) 1);
		entity.setPictureName(pictureName);
		entity.setEventTimestamp(detectDate);
		entity.setFrameNo(0);
		entity.setFileIndex(0);
		entity.setCheckState(checkState);
		return entity;
	}
}
