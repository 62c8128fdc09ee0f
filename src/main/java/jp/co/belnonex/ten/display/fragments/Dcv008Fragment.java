/*
 * Runs the settings screen for both recorder settings and app settings. initialize() builds the
 * group and child rows once, shows app settings from AppSettingDao, then requests the recorder's
 * settings file. loadSettings merges that file over DEFAULTS into the shared settings Properties,
 * and displayRecorderSettings copies the result into the widgets. Radio changes update one key and
 * resend the whole file through sendSettingFile. The sensor, adventure and password sub-screens
 * are opened for a result, their values are merged in onResume, and the file is resent only when
 * something changed.
 */
package jp.co.belnonex.ten.display.fragments;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.TimeZone;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.beans.SettingFileInfo;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.SettingFileRequest;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.activity.Dcv007Activity;
import jp.co.belnonex.ten.display.activity.Dcv008ActivityAdv;
import jp.co.belnonex.ten.display.activity.Dcv008ActivitySen;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv007ExtraValue;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueAdv;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv008ExtraValueSen;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.display.view.custom.Dcv008ClildExpandableListAdapter;
import jp.co.belnonex.ten.display.view.custom.Dcv008ClildExpandableListAdapter.SettingType;

/**
 * 設定画面<br>
 * 本体設定はドライブレコーダーの設定ファイル(java.util.Properties形式のテキスト)を取得して表示し、
 * 変更のたびにファイルへ書き込んで送信する。アプリ設定(速度単位、タイムゾーン、パスワード)はAppSettingDaoに保存する。
 */
public final class Dcv008Fragment extends AbstractDrawerFragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener,
		AdapterView.OnItemSelectedListener {

	/** 設定ファイルのキー: ビデオ画質(0:高画質 1:標準 2:長時間) */
	public static final String KEY_VIDEO_QTY = "video_quality";
	/** 設定ファイルのキー: ブザー音量(0:オフ 1:低 2:中 3:高) */
	public static final String KEY_BUZZER = "buzzer_volume";
	/** 設定ファイルのキー: Gセンサー感度マスター(30～70) */
	public static final String KEY_SENSOR_MASTER = "sensor_master";
	/** 設定ファイルのキー: Gセンサー左右軸(段階の10倍、10～50) */
	public static final String KEY_SENSOR_HORIZONTAL_AXIS = "sensor_horizontal_axis";
	/** 設定ファイルのキー: Gセンサー前方向補正(0～45、負の角度は100+|角度|) */
	public static final String KEY_SENSOR_DIRECTION = "sensor_direction";
	/** 設定ファイルのキー: 駐車監視感度(0:オフ 1:低 2:中 3:高) */
	public static final String KEY_PARK = "park_sensitivity";
	/** 設定ファイルのキー: 冒険録画モード(0:オフ 1:オン) */
	public static final String KEY_ADV_MODE = "adv_mode";
	/** 設定ファイルのキー: 冒険録画ファイル数(1～100) */
	public static final String KEY_ADV_FILE_COUNT = "adv_file_count";
	/** 設定ファイルのキー: 接続パスワード(変更したときのみ書き込む) */
	public static final String KEY_PASSWORD = "password";

	/** 設定ファイルに無いキーの既定値 */
	private static final Properties DEFAULTS = new Properties();
	static {
		// These defaults fill any key missing from the received file. getInt parses every key it
		// is asked for, so each key read through it needs an entry here. The password key has none
		// and appears only after a change.
		DEFAULTS.setProperty(KEY_VIDEO_QTY, "0");
		DEFAULTS.setProperty(KEY_BUZZER, "2");
		DEFAULTS.setProperty(KEY_SENSOR_MASTER, "50");
		DEFAULTS.setProperty(KEY_SENSOR_HORIZONTAL_AXIS, "10");
		DEFAULTS.setProperty(KEY_SENSOR_DIRECTION, "0");
		DEFAULTS.setProperty(KEY_PARK, "0");
		DEFAULTS.setProperty(KEY_ADV_MODE, "0");
		DEFAULTS.setProperty(KEY_ADV_FILE_COUNT, "100");
	}

	/** 表示する設定グループ(PASSWORDはグループ名が無いためアプリ設定内のボタンで扱う) */
	private static final SettingType[] GROUPS = { SettingType.VIDEO_QTY, SettingType.BUZZER,
			SettingType.SENSOR, SettingType.PARK_OBS, SettingType.ADV_MODE, SettingType.APP_SET };

	/** Activity */
	private AbstractActivity activity = null;
	/** アプリ設定DAO */
	private AppSettingDao dao = null;
	/** 本体設定(設定ファイルの内容) */
	private final Properties settings = new Properties();
	/** センサー感度の子行 */
	private View rowSensor = null;
	/** 冒険録画の子行 */
	private View rowAdv = null;

	//--------------------------------------------------------------------------
	/**
	 * 値をSeekBarの位置(0～bar.getMax())に変換する
	 * @param bar SeekBar
	 * @param value 値(min～max)
	 * @param max 最大値
	 * @param min 最小値
	 * @return SeekBarの位置
	 */
	public static int getProgress(final SeekBar bar, final int value, final int max, final int min) {
		// The float cast avoids integer truncation before rounding; max must differ from min.
		// Example: with bar.getMax() 40, min 30 and max 70, a value of 50 gives round(20 * 40 /
		// 40) = 20.
		return Math.round((float) (value - min) * bar.getMax() / (max - min));
	}

	/**
	 * SeekBarの位置を値(min～max)に変換する
	 * @param bar SeekBar
	 * @param max 最大値
	 * @param min 最小値
	 * @return 値
	 */
	public static int getValue(final SeekBar bar, final int max, final int min) {
		// Inverse of getProgress. With bar.getMax() 40, progress 20 gives 30 + round(20 * 40 / 40)
		// = 50. A bar maximum of 0 would divide by zero.
		return min + Math.round((float) bar.getProgress() * (max - min) / bar.getMax());
	}

	//--------------------------------------------------------------------------
	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv008;
	}

	@Override
	protected void initialize() {
		// 初回のみ(サブ画面から戻ったときは再取得しない)
		if (this.activity != null) {
			return;
		}
		this.activity = (AbstractActivity) getActivity();
		this.dao = new AppSettingDao(this.activity);
		// Defaults go in first so loadSettings can overlay only the keys the file actually
		// contains.
		this.settings.putAll(DEFAULTS);

		// 設定グループごとにアダプターの行を並べる
		final LinearLayout list = (LinearLayout) getView().findViewById(R.id.layout_settings);
		final View appSet = getView().findViewById(R.id.layout_app_set);
		// The app-settings block is detached so it can be re-parented into the APP_SET child row
		// below. Android refuses to add a view that still has a parent.
		list.removeView(appSet);
		for (SettingType type : GROUPS) {
			// Each group gets its own adapter, and only group 0 and child (0,0) are used. The
			// screen is therefore a LinearLayout of header/body pairs in GROUPS order.
			final Dcv008ClildExpandableListAdapter adapter = new Dcv008ClildExpandableListAdapter(this, type);
			final View group = adapter.getGroup(0);
			final ViewGroup child = adapter.getChild(0, 0);
			list.addView(group);
			list.addView(child);
			if (type == SettingType.APP_SET) {
				child.addView(appSet);
			} else if (type == SettingType.SENSOR || type == SettingType.ADV_MODE) {
				// 行は表示のみ、タップでサブ画面を開く
				for (int i = 0; i < child.getChildCount(); i++) {
					// Only the row's descendants are disabled, so the widgets become display-only.
					// The child row itself stays enabled for the click listener set below.
					setEnabledAll(child.getChildAt(i));
				}
				// onClick compares this tag to choose the sub-screen, so a tap on either the
				// header or the body opens the same one.
				group.setTag(type);
				child.setTag(type);
				group.setOnClickListener(this);
				child.setOnClickListener(this);
				if (type == SettingType.SENSOR) {
					// displayRecorderSettings dereferences rowSensor and rowAdv, so it must not
					// run before this loop has assigned them.
					this.rowSensor = child;
				} else {
					this.rowAdv = child;
				}
			}
		}
		// App settings are local and shown at once. The recorder widgets are filled only when the
		// file arrives in loadSettings.
		this.displayAppSettings();
		this.requestSettingFile();
	}

	/**
	 * ビューと子孫を無効にする
	 * @param view ビュー
	 */
	private static void setEnabledAll(final View view) {
		// Recurses depth-first so every descendant of a ViewGroup is disabled, not just the top
		// view.
		view.setEnabled(false);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setEnabledAll(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * サブ画面(センサー、冒険録画、パスワード変更)の結果を取り込む
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The copy lets the equals check below resend only on a real change. Properties compares
		// entries, so returning with identical sensor values sends nothing.
		final Properties before = (Properties) this.settings.clone();

		// A null result leaves that group's keys unchanged. Each lookup uses the string that the
		// matching result class returns from getName().
		final Dcv008ExtraValueSen sen = getResultData("EXTRA_VALUE_Dcv008Fragment", Dcv008ExtraValueSen.class);
		if (sen != null) {
			this.settings.setProperty(KEY_SENSOR_MASTER, String.valueOf(sen.getMaster()));
			this.settings.setProperty(KEY_SENSOR_HORIZONTAL_AXIS, String.valueOf(sen.getHorizontalAxis()));
			this.settings.setProperty(KEY_SENSOR_DIRECTION, String.valueOf(sen.getDirection()));
		}
		final Dcv008ExtraValueAdv adv = getResultData("EXTRA_VALUE_Dcv008FragmentAdv", Dcv008ExtraValueAdv.class);
		if (adv != null) {
			// Mode is stored as "1" or "0" to match what getInt reads. The quality the sub-screen
			// holds is not copied back.
			this.settings.setProperty(KEY_ADV_MODE, adv.isSwAdvMode() ? "1" : "0");
			this.settings.setProperty(KEY_ADV_FILE_COUNT, String.valueOf(adv.getRecordingFileCount()));
		}
		final Dcv007ExtraValue pass = getResultData("EXTRA_VALUE_Dcv007Fragment", Dcv007ExtraValue.class);
		if (pass != null) {
			// Once set here, the password key stays in settings, so it is written into every later
			// file sent.
			this.settings.setProperty(KEY_PASSWORD, pass.getPassWord());
		}
		removeResultData();

		// 変更があれば表示を更新して送信
		if (!this.settings.equals(before)) {
			// The display is refreshed before sending, so the rows show the merged values whatever
			// the send's outcome.
			this.displayRecorderSettings();
			this.sendSettingFile();
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * 設定ファイルを取得する(待機ダイアログ表示)
	 */
	private void requestSettingFile() {
		// Both callbacks dismiss the wait dialog. On error, handlingError's onContinue retries by
		// calling this method again, which shows a fresh dialog.
		showWaitDialog();
		final SettingFileRequest request = new SettingFileRequest();
		request.setGetSettingFileRequestCallbackHandler(new SettingFileRequest.GetSettingFileRequestCallbackHandler() {
			@Override
			public void onResult(final SettingFileInfo info) {
				// Dialog and view work from the callbacks is posted with runOnUiThread, since
				// views must be touched on the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissWaitDialog();
						// The file is loaded only when checkResultCode accepts the receive result.
						// Its location comes from info.getSaveFileFullPath().
						if (DRCommunicationErrorHandlerUtils.checkResultCode(activity,
								(byte) info.getRecieveResult(), null, null)) {
							loadSettings(info.getSaveFileFullPath());
						}
					}
				});
			}

			@Override
			public void onError(final ErrorCode code, final String message, final Throwable cause) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissWaitDialog();
						DRCommunicationErrorHandlerUtils.handlingError(activity, code, message, cause,
								new DRCommunicationErrorHandlerUtils.CallbackHandler() {
									// リトライ処理
									@Override
									public void onContinue() {
										requestSettingFile();
									}
								});
					}
				});
			}
		});
		request.getSettingFile(Const.FileType.SETINF);
	}

	/**
	 * 受信した設定ファイルを読み込んで表示する(無いキーは既定値)
	 * @param path 設定ファイルのフルパス
	 */
	private void loadSettings(final String path) {
		final Properties loaded = new Properties();
		// A read failure is only logged. Entries read before the failure are still merged and the
		// display is still refreshed.
		try (FileInputStream in = new FileInputStream(path)) {
			loaded.load(in);
		} catch (IOException e) {
			Log.w(getClass().getSimpleName(), e);
		}
		// putAll overlays the file's keys, so absent keys keep their current value. Example: a
		// file holding only video_quality=1 leaves buzzer_volume at its default of 2.
		this.settings.putAll(loaded);
		this.displayRecorderSettings();
	}

	/**
	 * 設定ファイルを書き込んで送信する(保存ダイアログ表示)
	 */
	private void sendSettingFile() {
		// The whole settings map, including defaults never present in the received file, is stored
		// locally and that file is sent. Every change therefore rewrites all keys.
		final String path = this.activity.getAppRootPath() + Const.FileType.GROUP.fileName();
		try (FileOutputStream out = new FileOutputStream(path)) {
			this.settings.store(out, null);
		} catch (IOException e) {
			Log.w(getClass().getSimpleName(), e);
			// If the local write fails, no dialog is shown and nothing is sent.
			return;
		}
		// 送信成功後に接続用として保存するパスワード
		final String password = this.settings.getProperty(KEY_PASSWORD);
		showSaveDialog();
		final SettingFileRequest request = new SettingFileRequest();
		request.setSendSettingFileRequestCallbackHandler(new SettingFileRequest.SendSettingFileRequestCallbackHandler() {
			@Override
			public void onResult(final ResultInt result) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissSaveDialog();
						// The stored password is replaced only after the recorder accepts the
						// file. A failed send leaves the previous value in AppSettingDao.
						if (DRCommunicationErrorHandlerUtils.checkResultCode(activity, result.byteValue(), null, null)
								&& password != null) {
							// 本体に反映されたパスワードを接続用に保存
							dao.updatePassword(password);
						}
					}
				});
			}

			@Override
			public void onError(final ErrorCode code, final String message, final Throwable cause) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissSaveDialog();
						DRCommunicationErrorHandlerUtils.handlingError(activity, code, message, cause,
								new DRCommunicationErrorHandlerUtils.CallbackHandler() {
									// リトライ処理
									@Override
									public void onContinue() {
										// A retry rewrites the file from the current settings, so
										// it includes any changes made in the meantime.
										sendSettingFile();
									}
								});
					}
				});
			}
		});
		// A nonzero return closes the save dialog at once. On zero, the callbacks close it.
		if (request.sendSettingFile(path) != 0) {
			dismissSaveDialog();
		}
	}

	/**
	 * 設定値(整数)を取得する
	 * @param key キー
	 * @return 値
	 */
	private int getInt(final String key) {
		// Values are trimmed before parsing, so stray spaces are tolerated. A missing key or a
		// non-numeric value throws here.
		return Integer.parseInt(this.settings.getProperty(key).trim());
	}

	//--------------------------------------------------------------------------
	/**
	 * 本体設定を表示する
	 */
	private void displayRecorderSettings() {
		// Stored values are button indices; for example, buzzer 2 selects the third button.
		this.checkRadio(R.id.radio_group_video_qty, getInt(KEY_VIDEO_QTY));
		this.checkRadio(R.id.radio_group_buzz, getInt(KEY_BUZZER));
		this.checkRadio(R.id.radio_group_park, getInt(KEY_PARK));

		// センサー感度(表示のみ)
		final int master = getInt(KEY_SENSOR_MASTER);
		// The axis is stored as ten times the step. For example, 30 becomes step 3, which is shown
		// as 3 and set at progress 2 because the bar starts at step 1.
		final int axis = getInt(KEY_SENSOR_HORIZONTAL_AXIS) / 10;
		int direction = getInt(KEY_SENSOR_DIRECTION);
		// Stored 115 decodes to -(115 % 100) = -15. The bar is then offset by 45, so -45..45 maps
		// to progress 0..90, and -15 lands at 30.
		if (direction > 100) {
			direction = -(direction % 100);
		}
		final SeekBar seekMaster = (SeekBar) this.rowSensor.findViewById(R.id.seek_master);
		// The label divides by 100, so a master of 50 is shown as 0.5.
		seekMaster.setProgress(getProgress(seekMaster, master, 70, 30));
		((TextView) this.rowSensor.findViewById(R.id.lbl_master_value)).setText(String.valueOf(master / 100.0f));
		((SeekBar) this.rowSensor.findViewById(R.id.seek_horizontal_axis)).setProgress(axis - 1);
		((TextView) this.rowSensor.findViewById(R.id.lbl_LR_value)).setText(String.valueOf(axis));
		((SeekBar) this.rowSensor.findViewById(R.id.seek_direction)).setProgress(direction + 45);
		((TextView) this.rowSensor.findViewById(R.id.lbl_direction_value)).setText(String.valueOf(direction));

		// 冒険録画(表示のみ)
		((CompoundButton) this.rowAdv.findViewById(R.id.sw_adv_mode)).setChecked(getInt(KEY_ADV_MODE) != 0);
		((SeekBar) this.rowAdv.findViewById(R.id.seek_adventure)).setProgress(getInt(KEY_ADV_FILE_COUNT) - 1);
	}

	/**
	 * RadioGroupのvalue番目のボタンを選択する(リスナーは選択後に登録)
	 * @param groupId RadioGroupのID
	 * @param value ボタンの並び順
	 */
	private void checkRadio(final int groupId, final int value) {
		final RadioGroup group = (RadioGroup) getView().findViewById(groupId);
		// The listener is removed while checking so that a programmatic selection does not reach
		// onCheckedChanged and resend the file. Re-adding it afterwards also registers it on first
		// display.
		group.setOnCheckedChangeListener(null);
		// A value with no matching child gives null from getChildAt, and getId() then throws.
		group.check(group.getChildAt(value).getId());
		group.setOnCheckedChangeListener(this);
	}

	/**
	 * アプリ設定を表示する
	 */
	private void displayAppSettings() {
		final AppSettingEntity setting = this.dao.select();
		// Any nonzero stored speed unit selects the second button; for example, 3 still shows
		// index 1.
		this.checkRadio(R.id.radio_group_speed_unit, setting.getSpeedUnit() == 0 ? 0 : 1);

		final CheckBox auto = (CheckBox) getView().findViewById(R.id.check_timezone_auto);
		auto.setChecked(setting.getTimezoneAuto());
		// The listener is attached after setChecked so the initial state does not save and apply a
		// timezone.
		auto.setOnCheckedChangeListener(this);

		final String[] ids = TimeZone.getAvailableIDs();
		final Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_timezone);
		spinner.setAdapter(new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, ids));
		// An unknown or null stored ID gives an indexOf of -1, which is clamped to 0, so the first
		// available ID is shown.
		spinner.setSelection(Math.max(0, Arrays.asList(ids).indexOf(setting.getTimezone())));
		spinner.setEnabled(!setting.getTimezoneAuto());
		// Selections made while the spinner is disabled (auto mode) are ignored in onItemSelected.
		spinner.setOnItemSelectedListener(this);

		getView().findViewById(R.id.btn_change_password).setOnClickListener(this);
	}

	/**
	 * タイムゾーンを保存して適用する
	 * @param id タイムゾーンID
	 */
	private void applyTimezone(final String id) {
		// Saves the ID, then applies it to the DateTimeBuilder singleton. TimeZone.getTimeZone
		// falls back to GMT for an unrecognized ID.
		this.dao.updateTimezone(id);
		DateTimeBuilder.getInstance().setTimeZone(TimeZone.getTimeZone(id));
	}

	//--------------------------------------------------------------------------
	/**
	 * ビデオ画質、ブザー音量、駐車監視、速度単位の選択
	 */
	@Override
	public void onCheckedChanged(final RadioGroup group, final int checkedId) {
		// The checked button's index in its group becomes the stored value, which is the same
		// mapping checkRadio uses.
		final int value = group.indexOfChild(group.findViewById(checkedId));
		final int id = group.getId();
		// The speed unit is an app setting saved only in the DAO, so the method returns before the
		// recorder file is touched.
		if (id == R.id.radio_group_speed_unit) {
			this.dao.updateSpeedUnit(value);
			return;
		}
		// Any group other than video quality or buzzer is taken as parking sensitivity. This holds
		// because checkRadio registers this listener on only four groups, and speed unit has
		// already returned.
		final String key = id == R.id.radio_group_video_qty ? KEY_VIDEO_QTY
				: id == R.id.radio_group_buzz ? KEY_BUZZER : KEY_PARK;
		this.settings.setProperty(key, String.valueOf(value));
		this.sendSettingFile();
	}

	/**
	 * タイムゾーン自動設定の切替
	 */
	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		final Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_timezone);
		// Auto mode applies the device's default zone ID; manual mode applies the spinner's
		// current item. The spinner is enabled only in manual mode.
		this.dao.updateTimezonAuto(isChecked);
		spinner.setEnabled(!isChecked);
		this.applyTimezone(isChecked ? TimeZone.getDefault().getID() : (String) spinner.getSelectedItem());
	}

	/**
	 * タイムゾーンの選択(手動)
	 */
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
		// A disabled spinner means automatic mode, so the selection is not applied.
		if (parent.isEnabled()) {
			this.applyTimezone((String) parent.getItemAtPosition(position));
		}
	}

	@Override
	public void onNothingSelected(final AdapterView<?> parent) {
	}

	/**
	 * センサー感度、冒険録画の行、パスワード変更ボタンのタップ: サブ画面を結果待ちで開く
	 */
	@Override
	public void onClick(final View view) {
		// Tags are compared by identity, which works because enum constants are single instances.
		// The current values are narrowed to short or byte so the sub-screen starts from them. The
		// password button carries no tag and is matched by its ID.
		if (view.getTag() == SettingType.SENSOR) {
			final Dcv008ExtraValueSen sen = new Dcv008ExtraValueSen();
			sen.setMaster((short) getInt(KEY_SENSOR_MASTER));
			sen.setHorizontalAxis((short) getInt(KEY_SENSOR_HORIZONTAL_AXIS));
			sen.setDirection((short) getInt(KEY_SENSOR_DIRECTION));
			this.activity.moveActivity(Dcv008ActivitySen.class, sen, getFragmentId());
		} else if (view.getTag() == SettingType.ADV_MODE) {
			final Dcv008ExtraValueAdv adv = new Dcv008ExtraValueAdv();
			adv.setSwAdvMode(getInt(KEY_ADV_MODE) != 0);
			adv.setRecordingFileCount((short) getInt(KEY_ADV_FILE_COUNT));
			adv.setQuality((byte) getInt(KEY_VIDEO_QTY));
			this.activity.moveActivity(Dcv008ActivityAdv.class, adv, getFragmentId());
		} else if (view.getId() == R.id.btn_change_password) {
			// No input is passed to the password screen, and its result comes back through
			// onResume.
			this.activity.moveActivity(Dcv007Activity.class, null, getFragmentId());
		}
	}

	//--------------------------------------------------------------------------
	@Override
	public boolean onKeyEventBack(final KeyEvent event) {
		// Drawerが開いていれば閉じる。それ以外は通常の戻る(画面を閉じる)
		if (isDrawerOpen()) {
			pushMenuInfo();
			return true;
		}
		return false;
	}

	@Override
	protected ListAdapter createDrawerListAdapter() {
		return CommonUtils.createDrawerListAdapter(getActivity());
	}

	@Override
	protected void onSelectedItem(final View view, final int position, final long id) {
		// Only the position is forwarded to the shared menu handler; view and id are ignored.
		CommonUtils.execSelectMenu(this.activity, position, true);
	}
}
