/*
 * Base activity for single-fragment screens: it adds the fragment from createFragment to
 * R.id.container, checks the application-wide Globals status on each start, and passes back keys,
 * activity results and menu selections to that fragment or to subclass hooks. It also drives the
 * Wi-Fi Direct side: initBackProcess registers the receiver and asks the P2P framework for the
 * current connection, and a main-looper Runnable, started in onResume and stopped in onPause,
 * polls the receiver once a second after the first connection result arrives. Keep-alive responses
 * are checked through DRCommunicationErrorHandlerUtils, while ConnectDR disconnect results end in
 * postProc, which resets the status and destroys the connection. verifyPermissions shows an
 * explanatory dialog and counts refusals in the user_data preferences, so that later refusals open
 * the app's system settings instead of a new request.
 */
package jp.co.belnonex.ten.common.display;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.DisconnectResult;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.service.AbstractServiceManager;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.functions.DriveCondRequest;
import jp.co.belnonex.ten.common.beans.IExtraValue;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.fragments.Dcv001DialogFragment;
import jp.co.belnonex.ten.display.service.DRConnectionKeepAliveTimerService;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;

/**
 * 共通化Activity<br>
 * 通常画面を作成する場合はこちらを継承すること。
 * <hr>
 * <b>【抽象メソッド】</b>
 * <ul>
 * <li>{@link #createFragment()} 抽象メソッド。<br>
 * プロジェクトTOPのFragmentクラスを設定する。</li>
 * <li>{@link #initialize()} 抽象メソッド。<br>
 * 必要な初期化処理を行う。</li>
 * <li>{@link #getLayoutId()} 抽象メソッド。<br>
 * コンテナに表示するレイアウトを設定する。</li>
 * <li>{@link #onOptionsItemSelectedEx(MenuItem)}<br>
 * メニュー選択を処理する場合はオーバライドする。</li>
 * <li>{@link #getMenuId()}<br>
 * メニュー選択を処理する場合は定義する。</li>
 * </ul>
 */
public abstract class AbstractActivity
extends FragmentActivity
implements WiFiDirectReceiver.IWiFiDirectConnectEventHandler, ConnectDR.DisconnectCallbackHandler {

	/** フラグメント */
	private AbstractFragment fragment = this.createFragment();

	/** 汎用アラートダイアログ */
	private AlertDialog alertDialog = null;

	/** 汎用BroadcastReceiver */
	private final WiFiDirectReceiver receiver = WiFiDirectReceiver.getInstance();
	/** レシーバのRegist状態 */
	protected boolean isRegisted = false;

	/** KEEP Alive：コールバックハンドラ */
	private final DriveCondRequest.GetDriveCondRequestCalbackHandler callbackKeepAlive = new DriveCondRequest.GetDriveCondRequestCalbackHandler() {
		// Each keep-alive response code is checked against the current fragment's activity;
		// onResult of the disconnect handler also feeds PUSH results through this same method.
		@Override
		public void onResult(ResultInt result) {
			try {
				DRCommunicationErrorHandlerUtils.checkResponseResultCode(fragment.getActivity(), result.byteValue(), null, null, true);
			} catch (Exception e) {
				// Exceptions from the check are only logged, so they never reach the caller of the
				// callback.
				Log.w(this.getClass().getSimpleName(), e);
			}
		}
		@Override
		public void onError(ErrorCode code, String message, Throwable e) {
			Log.w(this.getClass().getSimpleName(), message);
			// The ConnectDR instance is destroyed before the dialog is requested, and code -1 is
			// passed with the connect-error title and message, so a transport failure is reported
			// as a connection error rather than as a response code.
			try {
				// Connectインスタンス削除
				ConnectDR.destroy();
				String title = fragment.getString(R.string.str_ng_title_connect_error);
				String msg = fragment.getString(R.string.str_ng_msg_connect_error);
				DRCommunicationErrorHandlerUtils.checkResponseResultCode(fragment.getActivity(), (byte)-1, title, msg,  true);
			} catch (Exception e1) {
				Log.w(this.getClass().getSimpleName(), e1);
			}
		}
	};

	/** KEEP Alive：実行クラス */
	private final DRConnectionKeepAliveTimerService keepAlive = DRConnectionKeepAliveTimerService.getInstance();

	/** 初期化処理完了フラグ */
	private boolean isInitialize = false;

	/** 最大Location Permission表示回数 */
	private final int MAX_LOCATE_PERMISSION_SHOW = 2;
	/** 1回目のアクセス許可を表示しました*/
	private boolean isShowFirstFlg = false;
	/** precise location permissionへの更新を表示済みか */
	private boolean isUpgradeFlg = false;
	/** Location権限の許可回数 */
	private final String needConfirmedCountKey = "needConfirmedCountKey-";
	/** Location権限の状態取得 */
	private final String needConfirmedFlgKey = "needConfirmedFlgKey-";
	/** Permission拒否 */
	private boolean finishPermissionFlg = false;

	/** SharePreferenceファイル名 */
	public final String PREFERENCE_FILE_NAME = "user_data";
	/** 更新された利用規約のバージョン */
	public final String PREFERENCE_KEY_EULA_VERSION = "eula-version";
	/** permission verified */
	public final String PREFERENCE_KEY_VERIFY_PERMISSION = "verify-";

	/** Permission拒否状態を保存するマップ */
	final Map<String,Boolean> isPermissionDenied = new HashMap<>();

	/** タイマー間隔 */
	protected final int TIMER_INTERVAL = 1000;

	/** Wi-Fi Direct接続チェックを行うか */
	protected boolean isCheckWiFiDirectConnection = false;

	/** メインハンドラ */
	protected final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * コンストラクタ
	 */
	public AbstractActivity() {
		// The no-argument form turns keep-alive on; passing false makes setCallBackKeepAlive,
		// startKeepAlive and stopKeepAlive do nothing.
		this(true);
	}
	/**
	 * コンストラクタ
	 *
	 * @param useKeepAlive KEEP Alive使用有無
	 */
	public AbstractActivity(boolean useKeepAlive) {
		// Field initializers, including the createFragment call, run before this body and before
		// any subclass field is assigned, so createFragment cannot rely on subclass state.
		this.useKeepAlive = useKeepAlive;
	}

	/**
	 * 接続状態のトレース
	 */
	private final Runnable timerTaskRunner = new Runnable() {
		@Override
		public void run() {
			// This flag is false until the first connection result from initWiFiDirectReceiver and
			// is reset in onPause, so ticks in between only reschedule.
			if(isCheckWiFiDirectConnection) {
				// 接続情報を確認
				receiver.checkConnection();
			}
			// The runnable reposts itself every TIMER_INTERVAL (1000 ms), so the chain keeps
			// running until stopTimerTask removes it.
			mainHandler.postDelayed(this, TIMER_INTERVAL);
		}
	};

	/**
	 * Wi-Fi Direct、KEEP Alive接続初期化
	 */
	protected final void initBackProcess() {

		// レシーバの初期化
		this.initWiFiDirectReceiver();

		// KEEP ALIVEコールバックハンドラ初期化
		this.setCallBackKeepAlive();

	}

	// ======================================================================
	// KEEP Alive
	// ======================================================================

	/** KEEP Alive使用有り／無し */
	private final boolean useKeepAlive;

	/**
	 * KEEP Alive：コールバックハンドラセット
	 */
	protected final void setCallBackKeepAlive() {
		if (this.useKeepAlive) {
			// KEEP Aliveのコールバック登録
			this.keepAlive.setCallback(this.callbackKeepAlive);
		}
	}
	/**
	 * KEEP Alive：開始
	 */
	protected void startKeepAlive() {
		if (this.useKeepAlive) {
			this.keepAlive.start();
		}
	}
	/**
	 * KEEP Alive：停止
	 */
	protected void stopKeepAlive() {
		if (this.useKeepAlive) {
			this.keepAlive.stop();
		}
	}

	/**
	 * 保存されている利用者のEULAに同意したバージョン。
	 * @return 保存された利用者バージョン。
	 */
	public final long getSavedEULAVersionCode(){
		SharedPreferences pref = this.getSharedPreferences(this.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		// Returns 0 when no version has been stored yet.
		return pref.getLong(this.PREFERENCE_KEY_EULA_VERSION, 0);
	}
	/**
	 * 利用者がEULAに同意したバージョンを保存。
	 */
	public final void saveEULAVersionCode(){
		SharedPreferences.Editor editor = this.getSharedPreferences(this.PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).edit();
		editor.putLong(this.PREFERENCE_KEY_EULA_VERSION, 0);
		editor.apply();
	}


	/**
	 * acccess_fine_locationの許可のダイアログを表示する
	 *
	 * @param permissionType パミッションの種類
	 *
	 * @return 許可する場合にtrue
	 */
	public final boolean verifyPermissions(Activity activity,String permissionType) {



		// 許可されていない場合
		if (ActivityCompat.checkSelfPermission(activity, permissionType) != PackageManager.PERMISSION_GRANTED) {
			// The title stays empty for permissions that reach the default branch, because only
			// the location and nearby branches assign it.
			CharSequence title = "";
			CharSequence cs = null;
			int count = 0;

			// permission内容の表示設定
			switch (permissionType) {
				// Up to API 30 (R) one fixed message is used; above it the text depends on whether
				// coarse location is granted, on the stored refusal count and on the session
				// flags. Both branches break, so nothing falls through to the nearby case.
				case Manifest.permission.ACCESS_FINE_LOCATION:
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
						cs = super.getText(R.string.location_permission_message);
						break;
					}else{
						SharedPreferences sharedPreferences =
								getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
						boolean isAccessCoarseLocation = ActivityCompat.checkSelfPermission(
								activity,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
						//次から同じ操作を繰り返さない
						finishPermissionFlg =false;
						// The count is stored under "needConfirmedCountKey-verify-" plus the
						// permission name, the same key the dialog listener increments.
						String key = this.PREFERENCE_KEY_VERIFY_PERMISSION + permissionType;
						count = sharedPreferences.getInt(needConfirmedCountKey + key, 0);
						// With coarse location already granted the dialog asks to upgrade to
						// precise location, otherwise it is a first request; once the count
						// reaches MAX_LOCATE_PERMISSION_SHOW (2) or the matching session flag is
						// set, the denied text is shown and finishPermissionFlg makes the button
						// open the settings screen.
						if (isAccessCoarseLocation) {
							if (count < MAX_LOCATE_PERMISSION_SHOW && !isUpgradeFlg) {
								cs = super.getText(R.string.location_permission_msg_update);
								title = getText(R.string.location_permission_title_update);
							} else {
								cs = super.getText(R.string.location_permission_msg_denied);
								title = getText(R.string.location_permission_title_denied);
								finishPermissionFlg = true;
							}
						} else {
							if (count < MAX_LOCATE_PERMISSION_SHOW && !isShowFirstFlg) {
								cs = super.getText(R.string.location_permission_msg_first);
								title = getText(R.string.location_permission_title);
							} else {
								cs = super.getText(R.string.location_permission_msg_denied);
								title = getText(R.string.location_permission_title_denied);
								finishPermissionFlg = true;
							}
						}
						break;
					}
				// The denied text is chosen once a refusal has been recorded in isPermissionDenied
				// by this activity instance, or once the stored count reaches 2.
				case Manifest.permission.NEARBY_WIFI_DEVICES:
					title = getText(R.string.nearby_permission_title);
					String key = PREFERENCE_KEY_VERIFY_PERMISSION + permissionType;
					SharedPreferences sp = getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
					count = sp.getInt(needConfirmedCountKey + key,0);
					//リクエスト後からダイアログ非表示設定
					if((!isPermissionDenied.containsKey(permissionType)) && count < MAX_LOCATE_PERMISSION_SHOW){
						cs = super.getText(R.string.nearby_permission_msg);
					}else {
						cs = super.getText(R.string.nearby_permission_msg_denied);
					}
					break;
				default:
					cs = super.getText(R.string.default_permission_message);
					break;
			}

			// アクセス許可を促すダイアログを表示する
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				// Runs when the only button is pressed: it first updates the stored refusal count,
				// then either requests the permission again or opens the app's settings page and
				// closes the task.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String key = PREFERENCE_KEY_VERIFY_PERMISSION + permissionType;
					SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
					boolean flg = sharedPreferences.getBoolean(key, false);
					//アクセスを許可しますか先回表示フラグ
					boolean shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(
							activity, permissionType);
					//アクセス許可回数
					int count = sharedPreferences.getInt(needConfirmedCountKey + key, 0);
					//アクセス許可前の先回表示フラグ
					boolean isShowRequestPermissionRationale = sharedPreferences.getBoolean(needConfirmedFlgKey + key, false);

					//１回目拒否する
					if (count == 0 && shouldShowRequestPermissionRationale && isShowRequestPermissionRationale) {
						// A first refusal is recognised when the system now offers a rationale and
						// the flag stored at the previous click was also true; the count goes from
						// 0 to 1.
						sharedPreferences.edit().putInt(needConfirmedCountKey + key, 1).apply();
					}
					//２回目拒否する
					else if (count == 1 && !shouldShowRequestPermissionRationale && isShowRequestPermissionRationale) {
						// A second refusal is recognised when the rationale is no longer offered
						// although it was before, meaning the system prompt will not appear again;
						// the count goes to 2.
						sharedPreferences.edit().putInt(needConfirmedCountKey + key, 2).apply();
					}
					//アクセス許可ポップアップ先回表示フラグを保存する
					sharedPreferences.edit().putBoolean(needConfirmedFlgKey + key, shouldShowRequestPermissionRationale).apply();

					//Andriod Version >30　アクセス許可フラグ
					boolean isUpgrade;
					// Same threshold as the SDK check above.
					if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.R){
						isUpgrade = false;
					}else{
						// On API above 30, fine location always sets isUpgrade, so it never takes
						// the plain request path below and is handled in the upgrade branch.
						isUpgrade = permissionType.equals(Manifest.permission.ACCESS_FINE_LOCATION);
					}
					//ACCESS_COARSE_LOCATION許可フラグ
					boolean isAccessCoarseLocation = ActivityCompat.checkSelfPermission(
							activity,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

					// count holds the value read before the increments above, so the click that
					// raises the stored count to 2 still decides on the old value; for example
					// stored 1 becomes 2, but local 1 still sends the request.
					if ((count < MAX_LOCATE_PERMISSION_SHOW) && !isPermissionDenied.containsKey(permissionType) && !isUpgrade) {
						if (!flg) {
							sharedPreferences.edit().putBoolean(key, true).apply();
						}
						// 許可にチェックする
						ActivityCompat.requestPermissions(
								activity,
						new String[]{permissionType},
								SettingProperties.getInstance().getInteger("request_external_storage"));
					}else {
						if(isUpgrade){
							if(isAccessCoarseLocation){
								// Toggling flips the flag on each such click, so the next dialog
								// built by verifyPermissions alternates between the request text
								// and the denied text.
								isUpgradeFlg = !isUpgradeFlg;
							}else{
								isShowFirstFlg = !isShowFirstFlg;
							}
							// finishPermissionFlg was set when this dialog's text was chosen, so
							// it matches the message the user just answered.
							if(finishPermissionFlg){
								// アプリの情報管理画面へ遷移
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The status is set to CONTINUE before the task is closed, because
								// onStart finishes every non-main screen whose status is anything
								// else.
								activity.startActivity(intent);
								((Globals)getApplication()).setStat(Globals.AppStat.CONTINUE);
								ActivityCompat.finishAffinity(AbstractActivity.this);
							}else {
								// Fine and coarse location are requested together, so the system
								// can offer both precise and approximate choices.
								ActivityCompat.requestPermissions(
										activity,
										new String[]{permissionType, Manifest.permission.ACCESS_COARSE_LOCATION},
										SettingProperties.getInstance().getInteger("request_external_storage"));
							}
						}else {
							// 許可にチェックしていない人はアプリの情報管理画面へ遷移
							Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
							((Globals) getApplication()).setStat(Globals.AppStat.CONTINUE);
							ActivityCompat.finishAffinity(AbstractActivity.this);
						}
					}
				}
			};
			AlertDialog.Builder builder = CommonUtils.buildAlertDialog(this);
			builder.setMessage(cs);

			//カスタムタイトル
			View view = View.inflate(this, R.layout.permission_dialog_title, null);
			TextView tv = (TextView) view.findViewById(R.id.dialog_title);
			tv.setText(title);
			tv.setTextColor(Color.BLACK);

			ImageView iv = (ImageView) view.findViewById(R.id.dialog_icon);

			// Each colour channel c becomes 255 - c while alpha is kept, so the title icon is
			// drawn with inverted colours.
			float[] matrix = {
					-1, 0, 0, 0, 255,
					0,-1, 0, 0, 255,
					0, 0,-1, 0, 255,
					0, 0, 0, 1, 0
			};

			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(matrix);

			iv.setColorFilter(cmcf);

			builder.setCustomTitle(view);

			// The dialog cannot be cancelled and has one button, so closing it always goes through
			// the listener's request or settings path.
			builder.setCancelable(false);

			// 同意ボタン
			builder.setPositiveButton(this.getText(R.string.location_permission_agree), listener);
			builder.show();
			// false is returned whenever the dialog is shown, even if the user grants afterwards;
			// a grant only shows up on a later call or in onRequestPermissionsResult.
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		//アクセスを許可しますか結果
		if (requestCode == SettingProperties.getInstance().getInteger("request_external_storage")) {
			// Only the first entry is inspected, so for the combined fine and coarse request only
			// a fine-location refusal is recorded; the map lives in memory and is empty again in a
			// recreated activity.
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				isPermissionDenied.put(permissions[0], true);
			}
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every layout returned by getLayoutId must contain R.id.container, since the fragment is
		// added there.
		super.setContentView(this.getLayoutId());

		if (savedInstanceState != null) {
			// The restored fragment is looked up by the activity's simple class name, the same tag
			// used when it was added.
			final AbstractFragment restored = (AbstractFragment) this.getSupportFragmentManager().findFragmentByTag(this.getClass().getSimpleName());
			boolean flg = restored != null;
			Log.d("onCreate()", this.fragment.toString() + " : " + flg);
			// After a restore the field refers to the restored fragment, which is null when the
			// lookup failed, replacing the instance made by createFragment.
			fragment = restored;

			// フラグメントが復元されていない場合は終了する(MainActivityを除く)
			if (!flg && !(this instanceof MainActivity)) {
				this.finish();
			}

		} else {

			// The tag is the activity's simple class name, the same key the restore branch looks
			// up.
			super.getSupportFragmentManager().beginTransaction().add(R.id.container, this.fragment, this.getClass().getSimpleName()).commit();
		}

		// 設定ファイルの読み込み
		SettingProperties.getInstance().initialize(this.getAssets());
	}

	@Override
	protected void onStart() {
		super.onStart();

		// 終了のステータスの場合は画面をfinishまで進める
		Globals globals = (Globals) this.getApplication();
		// FINISH closes every screen, MainActivity included; any status other than CONTINUE closes
		// every screen except MainActivity.
		if (globals.getStat() == Globals.AppStat.FINISH) {
			this.finish();
			return;
		}
		// ステータスがCONTINUEでない場合はMainActivity以外finishする。
		else if (!(globals.getStat() == Globals.AppStat.CONTINUE) && !(this instanceof MainActivity)) {
			finish();
			return;
		}

		// 切断通知のコールバック登録
		ConnectDR.setDisconnectCallbackHandler(this);

		// 該当画面のイニシャライズ
		this.initialize();

		// 初期化処理（初回のみ通信エラーのダイアログを一度消す）
		if (!this.isInitialize) {
			// initialize runs on every start, but the communication error dialog is dismissed only
			// on the first start of this instance.
			DRCommunicationErrorHandlerUtils.dismissAlertDialog(this);
			this.isInitialize = true;
		}
	}

	@Override
	protected void onResume() {
		// The polling timer and keep-screen-on flag set here are undone in onPause, so they are
		// active only while the screen is in the foreground.
		super.onResume();

		// WiFi-Direct接続チェック開始
		startTimerTask();

		// 画面の自動消灯を防止
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// WiFi-Direct接続チェック
		this.isCheckWiFiDirectConnection = false;
		// The connection check is disabled before the timer stops, and it is enabled again only by
		// a new connection result from initWiFiDirectReceiver.
		stopTimerTask();

		// WiFiのレシーバ解除
		this.unregisterReceiver();

		// 画面の自動消灯防止を解除
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Configuration変更による再生成時の処理
		int changing = this.getChangingConfigurations();
		// For example, a locale change alone sets changing bits without CONFIG_ORIENTATION and
		// throws, while a rotation includes that bit and returns normally.
		if (changing > 0 && (changing & ActivityInfo.CONFIG_ORIENTATION) == 0) {
			throw new FtenCustomException("Configurationが変更された際のアプリ再生成はサポートしていません。");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// getMenuId must return a valid menu resource, since inflation runs for every screen.
		super.getMenuInflater().inflate(getMenuId(), menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Selections are always reported as handled, whatever the hook does.
		this.onOptionsItemSelectedEx(item);
		return true;
	}

	/**
	 * アプリケーションのキャッシュディレクトリを取得する。
	 *
	 * @return アプリケーションのキャッシュディレクトリ<br>
	 *         例 ："/data/data/アプリケーションパッケージ/cache/"
	 */
	public final String getAppRootPath() {
		// The platform cache directory path with a trailing separator appended.
		return this.getCacheDir().getPath() + File.separatorChar;
	}

	/**
	 * Extra値の取得。<br>
	 * Intentからのみ取得可能。
	 *
	 * @param key
	 *            {@link IExtraValue#getName()}
	 * @param classType
	 *            Extra型のClassType
	 * @return Extra型、もしくは指定のExtra型のnull値を取得。
	 */
	public final <T extends IExtraValue> T getExtraValue(String key,Class<T> classType) {

		// StartActivityの時に置いたExtra値を取得。
		Serializable serial = getIntent().getSerializableExtra(key);

		// An absent extra gives null; Class.cast throws ClassCastException when the stored object
		// is not of classType.
		if (serial != null) {

			// 型キャストして返す
			return classType.cast(serial);
		}

		// null返す。
		return null;
	}

	/**
	 * Activityの遷移
	 *
	 * @param targetActivity
	 *            遷移先Actvitiy
	 */
	public final <T extends AbstractActivity> void moveActivity(Class<T> targetActivity) {
		this.moveActivity(targetActivity, null);
	}

	/**
	 * Activityの遷移
	 *
	 * @param targetActivity
	 *            遷移先Actvitiy
	 */
	public final <T extends AbstractActivity> void moveActivity(Class<T> targetActivity, IExtraValue extraValue) {
		// -1 marks a transition that expects no result and uses startActivity.
		this.moveActivity(targetActivity, extraValue, -1);
	}

	/**
	 * Activityの遷移
	 *
	 * @param targetActivity
	 *            遷移先Actvitiy
	 * @param requestCode
	 *            リクエストコード
	 */
	public final <T extends AbstractActivity> void moveActivity(Class<T> targetActivity,
			IExtraValue extraValue, int requestCode) {

		// インテントの生成
		Intent intent = new Intent(this, targetActivity);

		// The extra is stored under its own getName(), the key getExtraValue reads back.
		if (extraValue != null) {

			// Extra値セット
			intent.putExtra(extraValue.getName(), extraValue);
		}

		if (requestCode != -1) {
			// 遷移する
			try {
				// The short cast keeps only the low 16 bits, for example 65537 becomes 1; any
				// exception from the call is logged and the transition is skipped.
				startActivityForResult(intent, (short) requestCode);
			} catch (Exception e) {
				Log.w(this.getClass().getSimpleName(), e.getMessage());
			}

		} else {

			// 遷移する
			startActivity(intent);
		}
	}

	/**
	 * フラグメントの遷移
	 *
	 * @param targetFragment
	 *            遷移先Fragment
	 */
	public final <T extends AbstractFragment> void moveFragment(Class<T> targetFragment) {
		this.moveFragment(targetFragment, null);
	}

	/**
	 * Fragmentの遷移
	 *
	 * @param targetFragment
	 *            遷移先Fragment
	 * @param extraValue
	 *            Extra値
	 */
	public final <T extends AbstractFragment> void moveFragment(Class<T> targetFragment, IExtraValue extraValue) {
		try {
			// Fragmentマネージャ取得
			FragmentManager fm = this.getSupportFragmentManager();

			// トランザクションGet
			FragmentTransaction ft = fm.beginTransaction();

			// newInstance needs an accessible no-argument constructor; the result is a local
			// variable, so the field fragment still refers to the first fragment, which keeps
			// receiving back keys and activity results.
			AbstractFragment fragment = targetFragment.newInstance();
			if (extraValue != null) {
				// Extra値セット
				Bundle bundle = new Bundle();
				bundle.putSerializable(extraValue.getName(), extraValue);
				fragment.setArguments(bundle);
			}

			// The new fragment replaces the container contents without a tag or back-stack entry,
			// so the tag lookup in onCreate does not find it.
			ft.replace(R.id.container, fragment);

			// コミット
			ft.commit();
		} catch (InstantiationException | IllegalAccessException e) {
			Log.e("AbstractActivity", e.getMessage(), e);
		}
	}

	/**
	 * Wi-FIの設定画面を表示する。
	 */
	public final void openSettingsWifi() {
		// An action-only intent for the system Wi-Fi settings screen.
		startIntentActionById("android.settings.WIFI_SETTINGS");
	}

	/**
	 * Intentアクションを呼び出す。
	 *
	 * @param id
	 *            アクションID
	 */
	private final void startIntentActionById(String id) {

		// Intentの作成
		Intent intent = new Intent();

		// アクション定義
		intent.setAction(id);

		// アクション遷移
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When the fragment reports it handled the back key, super is skipped, so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// フラグメントが処理した場合は何もしない
			if (this.fragment != null && this.fragment.onKeyEventBack(event)) {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the field fragment, and super is not called.
		this.fragment.onResult(requestCode, resultCode, data);
	}

	/**
	 * 画面初期化処理。<br>
	 * ライフサイクルの onStart() に呼ばれる想定。<br>
	 */
	protected abstract void initialize();

	/**
	 * フラグメント生成。<br>
	 * 単一画面なのでActivityで1つフラグメントを持つ。<br>
	 *
	 * @return フラグメント
	 */
	protected abstract AbstractFragment createFragment();

	/**
	 * 開発者定義のメニュー選択時の処理<br>
	 *
	 * @param item
	 *            選択されたメニューのアイテム
	 */
	protected void onOptionsItemSelectedEx(MenuItem item) {
	}

	/**
	 * フラグメント取得
	 *
	 * @return フラグメント
	 */
	public final AbstractFragment getFragment() {
		return this.fragment;
	}

	/**
	 * レイアウトID取得。<br>
	 * 表示したいレイアウトIDを取得する。<br>
	 * 全画面の取得対象とするために抽象メソッドとして定義。<br>
	 *
	 * @return レイアウトID
	 */
	protected abstract int getLayoutId();

	/**
	 * メニューID取得。<br>
	 * 表示するメニューのIDを取得する。
	 *
	 * @return メニューID
	 */
	protected abstract int getMenuId();

	// ======================================================================
	// Wi-Fi Direct対応
	// ======================================================================

	@Override
	public void onConnecitonCompleate(String hostName) {};

	/**
	 * WiFi-Direct 接続 Broadcast Receiverの初期化 BroadcastReceiver及びIntentFilterの設定などを行う。
	 */
	protected void initWiFiDirectReceiver() {
		// Android 13以降はフラグを指定して登録
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 a runtime receiver must state whether it is exported; it is
			// registered as not exported, in debug mode too.
			this.registerReceiver(this.receiver, this.receiver.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(this.receiver, this.receiver.getIntentFilter());
		}
		// The flag is set right after registration; unregisterReceiver and the asynchronous
		// connection callback both depend on it.
		this.isRegisted = true;
		// デバッグモード
		if (SettingProperties.getInstance().getBoolean("application.mode.debug")) {
			// In debug mode no P2P query runs: after 3000 ms a connection to the configured local
			// host is reported, unless the activity is already destroyed, and the connection check
			// stays off, so the timer only reschedules.
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// 3秒後に接続完了を呼び出す
					if(!isDestroyed()){
						receiver.setDebugMode(true);
						onConnecitonCompleate(SettingProperties.getInstance().getString("application.localhost"));
					}
				}
			}, 3000);
		} else {
			// Channel Manager、Channelの生成
			WifiP2pManager manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
			// The channel uses the main looper, so the listeners below run on the main thread
			// alongside the lifecycle methods.
			final WifiP2pManager.Channel channel = manager.initialize(this, getMainLooper(), null);

			// BroadcastReceiverの初期化
			this.receiver.initialize(manager, channel, this);

			// Wi-Fi接続状態確認
			manager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
				@Override
				public void onConnectionInfoAvailable(WifiP2pInfo info) {

					// onPause()でレシーバ解除済みの後に呼ばれることがあるためガードする
					if(!isRegisted){
						// The result can arrive after onPause has unregistered the receiver;
						// without this return a paused screen could be finished or marked
						// connected.
						return;
					}

					// Wi-Fi 接続状態になっている
					if (info.groupOwnerAddress != null) {

						// 接続先IPアドレス取得
						String hostName = info.groupOwnerAddress.getHostAddress();
						// The group owner's address is the host used for the connection, and
						// onConnecitonCompleate receives it through the receiver.
						receiver.setHostAddress(hostName);

						// WiFiグループ情報取得
						manager.requestGroupInfo(channel, new WifiP2pManager.GroupInfoListener() {
							@Override
							public void onGroupInfoAvailable(WifiP2pGroup groupInfo) {

								// すでに接続済みのため接続済みフラグ、SSID情報をセット
								if (groupInfo != null) {
									// A non-null group means the device is already connected, so
									// connected state and SSID are stored before subclasses are
									// notified.
									receiver.setConnected(true);

									String ssid = groupInfo.getNetworkName();
									receiver.setSsid(ssid);

									onConnecitonCompleate(receiver.getHostAddress());
								}
								// 未接続の場合
								else {
									receiver.setConnected(false);
									// onDisconneciton, unless overridden, dismisses the error
									// dialog and finishes the screen.
									onDisconneciton(null);
								}

								// Wi-Fi Direct接続チェックを有効化
								isCheckWiFiDirectConnection = true;
							}
						});
					} else {

						// Wi-Fiが接続されていない
						receiver.setConnected(false);
						onDisconneciton(null);
						// In both branches the check is enabled only after a known state, so
						// checkConnection in the timer never runs before the first result.
						isCheckWiFiDirectConnection = true;
					}
				}
			});
		}
	}

	/**
	 * Wi-Fiコネクションのレシーバ登録を解除する．
	 */
	private final void unregisterReceiver() {
		if (this.isRegisted) {
			// The guard keeps a second call from unregistering a receiver that is no longer
			// registered.
			this.unregisterReceiver(this.receiver);
			this.isRegisted = false;
		}
	}

	@Override
	public void onDisconneciton(Object obj) {
		// Default reaction to a lost connection: close any communication error dialog and finish
		// this screen.
		DRCommunicationErrorHandlerUtils.dismissAlertDialog(this);
		finish();
	};

	/**
	 * Wi-Fi Direct接続の確認ダイアログを表示する。
	 */
	protected void openDialogConfirmConnectWiFi() {

		// ダイアログの表示確認
		FragmentManager fragmentManager = this.fragment.getFragmentManager();
		final Dcv001DialogFragment hFrag = Dcv001DialogFragment.getInstance();
		// The dialog instance is shared, so an instance already showing is closed before it is
		// shown again. Removal and show are carried out at once, so a request that follows before
		// the main looper runs finds the instance in a settled state, never added twice.
		if (hFrag.getTargetFragment() != null && hFrag.getDialog() != null) {
			hFrag.dismissAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}

		// ダイアログの表示
		hFrag.setTargetFragment(this.fragment, Dcv001DialogFragment.REQUEST_CODE);
		// The current fragment is set as target under REQUEST_CODE so the dialog's result reaches
		// it; showNow commits immediately.
		hFrag.showNow(fragmentManager, hFrag.getClass().getSimpleName());
	}

	/**
	 * Wi-Fi Direct接続の確認ダイアログを閉じる。
	 */
	public void dismissDialogConfirmConnectWiFi() {
		final Dcv001DialogFragment hFrag = Dcv001DialogFragment.getInstance();
		// A dialog instance that was never shown has no dialog, so nothing is dismissed.
		if (hFrag.getTargetFragment() != null && hFrag.getDialog() != null) {
			hFrag.dismissAllowingStateLoss();
		}
	}

	// ======================================================================
	// 接続切断ハンドラ
	// ======================================================================
	@Override
	public void onResult(DisconnectResult disconnectResult) {

		// アクションコード
		DisconnectResult.ActionCode accode = disconnectResult.getAction();

		// PUSH results carry a keep-alive response and are checked like one; every other action
		// ends the connection through postProc.
		switch (accode) {

		// KEEP Alive
		case PUSH:
			this.callbackKeepAlive.onResult(new ResultInt(disconnectResult.getResult()));
			break;

		// それ以外
		default:
			Log.i(this.getClass().getSimpleName(), "disconnect result=" + disconnectResult.getResult() +
			", action=" + disconnectResult.getAction());

			// 後処理
			this.postProc();
			break;
		}
	}

	@Override
	public void onError(ErrorCode errCode, String msg, Throwable t) {
		Log.w(this.getClass().getSimpleName(), t);
		// Errors from the disconnect handler get the same clean-up as a non-PUSH disconnect.
		this.postProc();
	}

	protected final void postProc() {
		Globals globals = (Globals) this.getApplication();
		// 再接続、再接続(画面遷移なし）ステータスの場合は継続ステータスに変更
		if (globals.getStat() == Globals.AppStat.RESTART || globals.getStat() == Globals.AppStat.RESTART_SIMPLE) {
			// A RESTART or RESTART_SIMPLE status leaves services running: only the status becomes
			// CONTINUE and the connection is destroyed. For example RESTART becomes CONTINUE and
			// returns here, while FINISH stops all services and then becomes CONTINUE.
			globals.setStat(Globals.AppStat.CONTINUE);
			// ConnectDRインスタンスDestroy
			ConnectDR.destroy();
			return;
		}

		// サービス処理停止
		try {
			// サービス全停止
			AbstractServiceManager.stopAll();
		} catch (Exception e) {
			// A failure to stop services is only logged, so the status reset and connection
			// destroy below still run.
			Log.w(AbstractServiceManager.class.getSimpleName(), e);
		}

		// 終了ステータスの場合は継続ステータスに戻す
		if (globals.getStat() == Globals.AppStat.FINISH) {
			globals.setStat(Globals.AppStat.CONTINUE);
		}

		// ConnectDRインスタンスDestroy
		ConnectDR.destroy();
	}
	/**
	 * @return alertDialog
	 */
	public AlertDialog getAlertDialog() {
		return this.alertDialog;
	}
	/**
	 * @param alertDialog セットする alertDialog
	 */
	public void setAlertDialog(AlertDialog alertDialog) {
		this.alertDialog = alertDialog;
	}
	/**
	 * ExternalStorageの下のディレクトリパスを取得
	 *
	 * @param dirName
	 *            ディレクトリ名(例：download）
	 * @return ディレクトリパス
	 */
	public final String getExternalDirPath(String dirName) {
		String sdCardDirPath = ((Globals)this.getApplication()).getExternalStorageDirectory();
		// For example, dirName "download" gives root + separator + "download" + separator, and a
		// null or empty name gives root + separator.
		if (dirName == null || dirName.isEmpty()) {
			return sdCardDirPath + File.separatorChar;
		}
		return sdCardDirPath + File.separatorChar + dirName + File.separatorChar;
	}

	/**
	 * デフォルトブラウザ未設定のダイアログを表示する
	 */
	public void showDialogNotDefaultBrowser(){

		// The single button has no listener, so pressing it only closes the dialog.
		AlertDialog.Builder alertDialog = CommonUtils.buildAlertDialog(this);
        alertDialog.setMessage(R.string.dcv022_rmk_001);
        alertDialog.setPositiveButton(this.getText(R.string.dcv022_rmk_002), null);
        alertDialog.setCancelable(false);
        alertDialog.show();
	}

	/**
	 * <h2>接続状態の常時トレース開始</h2>
	 */
	private void startTimerTask() {

		 // Removing before posting keeps one chain running even if onResume runs twice without
		 // onPause.
		 this.mainHandler.removeCallbacks(this.timerTaskRunner);
		 this.mainHandler.postDelayed(this.timerTaskRunner,TIMER_INTERVAL);
	}
	/**
	 * <h2>接続状態の常時トレース停止</h2>
	 */
	private void stopTimerTask() {
		 this.mainHandler.removeCallbacks(this.timerTaskRunner);
	}
}
