/*
 * Runs the password check and connection handshake for the main screen. The password dialog
 * reports back through onActivityResult, which picks the host address and calls requestConnect.
 * ConnectDR then answers through onResult or onError. A success response moves on to
 * Dcv000Activity, starts keep-alive and stores the password, and a mismatch reopens the dialog.
 * Failures show a reconnect/quit alert whose reconnect button calls requestConnect again with the
 * password kept in Globals. initialize must run before any callback, since every handler goes
 * through the activity field it sets.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.activity.MainActivity;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv000DialogExtraValue;

/**
 * MainActivity.clss 用 Fragment
 *
 */
public final class MainFragment extends AbstractFragment implements ConnectDR.ConnectCallbackhandler {

	//-----------------------------------------------------------
	// インナークラス
	//-----------------------------------------------------------
	/**
	 * ConnectRequest 戻り値
	 */
	private static final class ConnectResult {
		/** IPアドレス不正によるNG：-1 */
		public static final int NG_IPADDRESS = -1;
		/** 接続先ポート番号不正によるNG：-2 */
		public final static int NG_CONNECT_PORT = -2;
		/** 未登録Callbackによるエラー：-3 */
		public final static int NG_UNSET_CALLBACK = -3;
		/** NG_GENERATION_TRANSMIT_MESSAGE：-4 */
		public final static int NG_GENERATION_TRANSMIT_MESSAGE = -4;
	}

	/**
	 * Singleton インスタンス
	 */
	private static final MainFragment INSTANCE = new MainFragment();

	/**
	 * ConfirmPassword の 最大長
	 */
	private static final int MAX_LENGTH = 19;

	/**
	 * 接続パスワード不一致 応答
	 */
	private static final byte RESPONCE_VALUE_PASSWORD_MISMATCH = (byte) 0xF3;

	/** MainActivity */
	private MainActivity activity = null;

	/** 接続パスワード確認Dialog 表示済:true */
	private boolean isOpenConfirmPassword = false;

	/** アラーとダイアログ */
	private AlertDialog alertDialog = null;

	/**
	 * Singleton インスタンスの取得
	 * @return INSTANCE
	 */
	public static final MainFragment getInstance(){
		return INSTANCE;
	}

	@Override
	protected void initialize() {
		activity = (MainActivity)getActivity();
		ConnectDR.setConnectCallbackHandler(this);
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_main;
	}

	/**
	 * Dcv000Dialog の表示
	 */
	public void openDialogConfirmPassword() {
		FragmentManager fm = getFragmentManager();
		Dcv000DialogFragment dialog = new Dcv000DialogFragment();
		if(dialog.getTargetFragment() != null){
			dialog.dismiss();
		}
		isOpenConfirmPassword = true;
		dialog.setTargetFragment(this, Dcv000DialogFragment.REQUEST_CODE);
		dialog.show(fm, dialog.getClass().getSimpleName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result equal to BUTTON_NEGATIVE (-2) is treated as cancel whatever the request code
		// is. The app state is marked FINISH before the activity finishes.
		if (resultCode == DialogInterface.BUTTON_NEGATIVE) {
			// キャンセル時はアプリ終了
			Globals g = (Globals) getActivity().getApplication();
			isOpenConfirmPassword = false;
			g.setStat(Globals.AppStat.FINISH);
			activity.finish();

		} else {
			switch (requestCode) {
			// REQUEST_CODE is the request code given to setTargetFragment in openDialogConfirmPassword.
			case Dcv000DialogFragment.REQUEST_CODE:
				// パスワード確認
				Dcv000DialogExtraValue extraValue = (Dcv000DialogExtraValue)data.getSerializableExtra("EXTRA_VALUE_Dcv000DialogFragment");
				String password = extraValue.getPassword();
				// A password longer than 19 characters is never sent. For example, a 20-character
				// entry simply reopens the dialog.
				if (password.length() > MAX_LENGTH) {
					// 最大桁を超えている場合は再実行
					openDialogConfirmPassword();
				} else {

					// In debug mode the host comes from the "application.localhost" setting;
					// otherwise it is the Wi-Fi Direct host address.
					String localhost = !SettingProperties.getInstance().getBoolean("application.mode.debug") ?
							WiFiDirectReceiver.getInstance().getHostAddress() :
								SettingProperties.getInstance().getString("application.localhost");

					// パスワードチェック
					requestConnect(localhost, password);
				}
				break;
			// Any request code other than the password dialog's falls through to opening the Wi-Fi
			// settings.
			default:
				activity.openSettingsWifi();
			}
		}
	}

	@Override
	public void onResult(ResultInt resultInt) {

		Log.i("ConnectDR", "result = " + resultInt);
		try {
			// Blocks the thread delivering the callback for one second before the wait dialog is
			// closed.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			Log.i("ConnectDR", "wait error...", e);
		}
		dismissWaitDialog();

		isOpenConfirmPassword = false;
		// Failure codes are handled inside the check, which shows the reconnect alert itself. Only
		// 0x00 and the mismatch code act here; any other passing code just leaves the wait dialog
		// closed.
		boolean condition = checkResponseRequsetConnectResultCode(resultInt.byteValue());

		if (condition) {
			if (resultInt.byteValue() == 0x00) {
				// 正常時
				// Drive Command Activity へ遷移
				activity.moveActivity(Dcv000Activity.class);
				activity.startKeepAlive();
				// Stores the password placed in Globals by requestConnect, so only a password that
				// just received 0x00 is saved.
				saveNewPassword();
			} else if (resultInt.byteValue() == RESPONCE_VALUE_PASSWORD_MISMATCH){
				// パスワード不一致
				openDialogConfirmPassword();
			}
		}
	}

	@Override
	public void onError(ErrorCode error, String message, Throwable throwable) {
		dismissWaitDialog();
		handlingError(error, message, throwable);
		// The connection is torn down after the alert is posted; a retry from the alert rebuilds
		// it through requestConnect.
		ConnectDR.destroy();
	}

	/**
	 * ConnectRequest
	 * @param localhost アドレス
	 * @param password パスワード
	 */
	public void requestConnect(String localhost, String password) {

		activity.dismissDialogConfirmConnectWiFi();
		showWaitDialog();
		// Closes an earlier reconnect alert so a new attempt never leaves a stale one on screen.
		dismissAlertDialog();

		SettingProperties sp = SettingProperties.getInstance();

		ConnectRequest request = new ConnectRequest();
		request.setAddress(localhost);
		request.setPortNo1(sp.getInteger("socket_port1"));
		request.setPortNo2(sp.getInteger("socket_port2"));
		request.setRootPath(activity.getAppRootPath());
		request.setPassword(password);

		Globals g = (Globals) getActivity().getApplication();
		// Kept in Globals so the reconnect button and saveNewPassword can reuse the password
		// without the dialog.
		g.setPassword(password);

		ConnectDR.setConnectCallbackHandler(this);

		// The return value of connect only says whether the request could be sent. Negative codes
		// -1 to -4, or 255, close the wait dialog here; otherwise the outcome arrives later
		// through onResult or onError.
		if (!checkConnectResultCode(ConnectDR.connect(request))) {
			// 接続要求に失敗したため待機ダイアログを閉じる
			dismissWaitDialog();
		}
	}

	private void saveNewPassword() {
		Globals g = (Globals) getActivity().getApplication();
		// パスワードを保存する
		AppSettingDao dao = new AppSettingDao(activity);
		dao.updatePassword(g.getPassword());
	}

	public boolean isOpenConfirmPassword() {
		return isOpenConfirmPassword;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(getActivity().getClass().getSimpleName(), "onResume Start ");

		Globals g = (Globals) getActivity().getApplication();
		// Only on RESTART does this block for about 10 seconds in 100 ms sleeps. The state then
		// becomes CONTINUE, so later resumes skip the wait.
		if (g.getStat() == Globals.AppStat.RESTART) {
			// 再開時のみWiFi接続までのWaitを行う
			try {
				long waitTime = System.currentTimeMillis() + 10000L;
				while (waitTime > System.currentTimeMillis()) {
					// 画面表示に遅れが生じないようにしておく
					Thread.sleep(100L);
					Thread.yield();
				}
			} catch (InterruptedException e) {
				Log.w(getClass().getSimpleName(), e);
			}
			Log.i(getActivity().getClass().getSimpleName(), "onResume End ");
			g.setStat(Globals.AppStat.CONTINUE);
		}
	}

	/**
	 * Returns false and shows the reconnect alert for -1, -2, -3, -4 and 255; every other value
	 * returns true. Falling into default after the alert only breaks.
	 */
	private boolean checkConnectResultCode(int result) {

		boolean condition = true;
		String message = activity.getString(R.string.dcv000_dialog_msg_fail_send_password);

		switch (result) {
		case ConnectResult.NG_IPADDRESS: /* no break */
		case ConnectResult.NG_GENERATION_TRANSMIT_MESSAGE: /* no break */
		case ConnectResult.NG_CONNECT_PORT: /* no break */
		case ConnectResult.NG_UNSET_CALLBACK: /* no break */
		case 0xFF:
			showAlertReconnectDialog(null, message);
			condition = false;
		default:
			break;
		}
		return condition;
	}

	/**
	 * Compares signed bytes. -2 (0xFE) uses the drive error message, while -15 (0xF1) and -1
	 * (0xFF) use the password-send message. Every other code, including 0x00 and the mismatch 0xF3
	 * (-13), returns true with no alert.
	 */
	private final boolean checkResponseRequsetConnectResultCode(byte resultCode) {
	    boolean condition = true;
		String message = activity.getString(R.string.dcv000_dialog_msg_fail_send_password);
	    switch (resultCode) {
		case -2:
			message = activity.getString(R.string.str_ng_drive);
			condition = false;
			break;
		case -15: /* no break */
	    case -1:
	    	condition = false;
	        break;
	    default:
	    	break;
	    }

	    if(!condition){
	    	showAlertReconnectDialog(null, message);
	    }

	    return condition;
	}

	/**
	 * 表示中のアラートダイアログを閉じる
	 */
	private void dismissAlertDialog() {
		if(alertDialog != null && alertDialog.isShowing()){
			alertDialog.dismiss();
			alertDialog = null;
		}
	}

	private final void showAlertReconnectDialog(final CharSequence title, final CharSequence message){

		// Posts to the main looper so the dialog is built and shown on the main thread, whatever
		// thread reported the result.
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable(){
			@Override
			public void run() {
				dismissAlertDialog();
				AlertDialog.Builder builder = CommonUtils.buildAlertDialog(activity)
						.setPositiveButton(activity.getText(R.string.str_reconnect), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Globals g = (Globals) activity.getApplication();
								String password = g.getPassword();

								// Recomputes the host the same way as onActivityResult, so a retry
								// follows the current debug setting.
								String localhost = !SettingProperties.getInstance().getBoolean("application.mode.debug") ?
										WiFiDirectReceiver.getInstance().getHostAddress() :
											SettingProperties.getInstance().getString("application.localhost");
								requestConnect(localhost, password);
							}
						})
						.setNegativeButton(activity.getText(R.string.str_quit), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								// アプリ終了
								Globals g = (Globals) activity.getApplication();
								g.setStat(Globals.AppStat.FINISH);
								activity.finish();
							}
						});
				// Not cancelable, so the user must choose reconnect or quit.
				builder.setCancelable(false);

				// A custom title view is used only for a non-empty title. For error codes not
				// listed in handlingError, both title and message are null and only the buttons
				// show.
				if(!TextUtils.isEmpty(title)){
					TextView titleTV = new TextView(activity);
					titleTV.setPadding(60, 60, 60, 10);
					titleTV.setTextAppearance(android.R.style.TextAppearance_Medium);

					titleTV.setTextColor(activity.getResources().getColor(R.color.textColor, activity.getTheme()));
					titleTV.setText(title);
					builder.setCustomTitle(titleTV);
				}
				builder.setMessage(message);
				// The reference is kept so dismissAlertDialog can close this alert before the next
				// attempt or alert.
				alertDialog = builder.show();
			}
		});
	}

	/**
	 * Socket errors and ERR_OTHER get the connect-error title and message. ERR_SAVE_FILE gets only
	 * a title, and any other code gets neither. Every path still shows the reconnect alert.
	 */
	private final void handlingError(ErrorCode error, String message, Throwable throwable){

		Log.w(activity.getClass().getSimpleName(), "[" + error.name() + "]" + message, throwable);

		String title = null;
		String msg = null;

		switch(error){

		case ERR_SOCKET_CONNECT: /* no break */
		case ERR_SOCKET_NOTBLOCKING: /* no break */
		case ERR_SOCKET_ARGUMENT: /* no break */
		case ERR_SOCKET_STREAM: /* no break */
		case ERR_SOCKET_WRITE: /* no break */
		case ERR_SOCKET_READ: /* no break */
		case ERR_OTHER:
			// 接続失敗
			title = activity.getString(R.string.str_ng_title_connect_error);
			msg = activity.getString(R.string.str_ng_msg_connect_error);
			break;
		case ERR_SAVE_FILE:
			title = activity.getString(R.string.str_ng_title_fail_save_file);
			break;
		default:
			break;
		}
		showAlertReconnectDialog(title, msg);
	}

	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		return false;
	}
}
