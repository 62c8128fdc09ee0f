/*
 * Launch activity. It clears temporary files once, checks the permission Wi-Fi Direct needs, and
 * on each resume loads or creates the app settings and sets the display timezone. The next step
 * depends on the application state in Globals: finish the task, run a restart (spinner dialog, DR
 * disconnect, post-processing), clear a simple restart, or, on a normal start, send the user to
 * the license screen and then the usage guide until both are accepted. On the connection-complete
 * callback it moves to the home screen when DR is already connected, or asks the fragment to
 * connect with the saved password.
 */
package jp.co.belnonex.ten.display.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import androidx.core.app.ActivityCompat;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.display.CustomProgressDialog;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.entities.AppSettingEntity;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv012ExtraValue;
import jp.co.belnonex.ten.display.fragments.MainFragment;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;

/**
 * 画面遷移 - ロゴ (起動時起動アクティビティ)
 *
 */
public final class MainActivity extends AbstractActivity {

    /**
     * 初期化済み判定
     */
    private boolean initialized = false;

    /**
     * DAO
     */
    private AppSettingDao dao = null;

    /**
     * パスワード
     */
    private String password = null;

    /**
     * Set by the restart branch of onResume and cleared in onPause or by the next
     * connection-complete callback. While it is set, that callback sends no password connect
     * request.
     */
    private boolean isRestart = false;

	/**
	 * Milliseconds after which the restart dialog is closed if it is still showing.
	 */
	private static final int WAIT_INITIALIZE_TIMER = 13500;

	/**
	 * 再起動待機ダイアログ
	 */
	private CustomProgressDialog restartDialog = null;

	/**
     * 待ち受けダイアログ用ロック
     */
    private final ReentrantLock waitDialogLock = new ReentrantLock();

    @Override
    protected void initialize() {
        // The guard is per instance, so the font setup and cleanup run once for each MainActivity.
        if (this.initialized) {
            return;
        }

        // デフォルトフォント設定
        CommonUtils.setDefaultFont(this);

        // 各種一時ファイル削除
        File rootPath = new File(getAppRootPath());
        // Deletes each top-level entry of the app root. A directory is first emptied one level
        // deep, because File.delete does not remove a non-empty directory.
        File[] files = rootPath.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    File[] childFiles = f.listFiles();
                    if (childFiles != null) {
                        for (File childFile : childFiles) {
                            childFile.delete();
                        }
                    }
                }
                f.delete();
            }
        }

        // DAO生成
        this.dao = new AppSettingDao(this);

        this.initialized = true;    // 完了
    }

    @Override
    protected AbstractFragment createFragment() {
        return MainFragment.getInstance();
    }

    @Override
    protected int getMenuId() {
        return R.menu.dcv_none;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onResume() {
        super.onResume();

        boolean permission = false;
        // Wi-Fi Direct needs ACCESS_FINE_LOCATION before Android 13 (TIRAMISU) and
        // NEARBY_WIFI_DEVICES from then on. Without the permission, onResume stops here, before
        // the settings are read or initBackProcess runs.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permission = verifyPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
        }else {
            permission = verifyPermissions(this,Manifest.permission.NEARBY_WIFI_DEVICES);
        }

        if(!permission) {
            return;
        }

        boolean isUndispHowTo = false;
        boolean isUndispLicense = false;

        AppSettingEntity setting = this.dao.select();
        // On first launch the defaults come from setting.properties, so SettingProperties must
        // already be initialized. Both do-not-show flags stay false, which on a normal start leads
        // to the license screen, and no DateTimeBuilder timezone is set in this branch.
        if (setting == null) {    // 初回起動
        	setting = new AppSettingEntity();
        	setting.setPassword(
                SettingProperties.getInstance().getString("default_password"));
        	setting.setSpeedUnit(
                SettingProperties.getInstance().getInteger("default_speed_unit"));
            setting.setRequestListDatetime(
                    SettingProperties.getInstance().getLong("default_req_list_datetime"));

        	setting.setTimezone(SettingProperties.getInstance().getString("default_timezone"));
        	setting.setTimezoneAuto(false);
        	this.dao.insert(setting);
        } else {
            // タイムゾーン確認
            // 自動設定の場合は端末のタイムゾーンでデータベースの値を更新する
            TimeZone timezone = null;
            String defalutTimezone = TimeZone.getDefault().getID();
            // With automatic timezone, the device zone ID is written back to the database and
            // used. Otherwise the stored ID is used, and TimeZone.getTimeZone falls back to GMT
            // for an unknown ID.
            if (setting.getTimezoneAuto()) {
                this.dao.updateTimezone(defalutTimezone);
                timezone = TimeZone.getTimeZone(TimeZone.getDefault().getID());
     			DateTimeBuilder.getInstance().setTimeZone(timezone);
            } else {
                timezone = TimeZone.getTimeZone(setting.getTimezone());
     			DateTimeBuilder.getInstance().setTimeZone(timezone);
            }
            isUndispHowTo = setting.getUndispHowTo();
            isUndispLicense = setting.getUndispLicense();
        }

        // 保存済みのEULAバージョンが無い場合はライセンス合意済みフラグを解除
        if (isUndispLicense) {
            long licenseVersion = getSavedEULAVersionCode();
            // Clearing both the database flag and the local one routes a normal start back to
            // Dcv013Activity below.
            if (licenseVersion < 0) {
                this.dao.updateDispLicense(false);
                isUndispLicense = false;
            }
        }
        this.password = setting.getPassword();
        Globals globals = (Globals) getApplication();
        // Every branch below reaches initBackProcess at the end, even after finishAffinity, except
        // for the license and guide moves that return early.
        if (globals.getStat() == Globals.AppStat.FINISH) {
        	ActivityCompat.finishAffinity(this); // 終了
        } else if (globals.getStat() == Globals.AppStat.RESTART) {
        	// 再起動開始
        	showRestartDialog();

            // Posted on the current looper so the dialog closes after WAIT_INITIALIZE_TIMER even
            // if nothing else dismisses it. dismissRestartDialog does nothing if the dialog is
            // already gone.
            new Handler(Looper.myLooper())
            .postDelayed(new Runnable() {
				@Override
				public void run() {
					// 強制的にダイアログを閉じる(無限待機はしない)
					dismissRestartDialog();
				}
			}, WAIT_INITIALIZE_TIMER);
        	ConnectDR.disconnect(1);

        	stopKeepAlive();
        	super.postProc();
        	// Makes the next connection-complete callback skip the password connect request after
        	// DR has just been disconnected here.
        	this.isRestart = true;
        } else if (globals.getStat() == Globals.AppStat.RESTART_SIMPLE) {
        	// A simple restart only resets the state to CONTINUE and goes straight to
        	// initBackProcess, skipping the license and guide checks on this resume.
        	globals.setStat(Globals.AppStat.CONTINUE);
        } else {
    		// ライセンス表示未同意時、DCV013(LICENSE)へ遷移
    		if (!isUndispLicense) {
    			// 開始時
    			moveActivity(Dcv013Activity.class);
				return;    // 強制return
    		}

            // 使い方ガイド画面の結果取得
            Dcv012ExtraValue extraValue = getFragment().getResultData(
                "EXTRA_VALUE_Dcv012Fragment",
                Dcv012ExtraValue.class
            );
            // The guide result is removed once read, so it is applied only once. When present, its
            // checkbox becomes the new saved do-not-show value.
            getFragment().removeResultData();
        	if (extraValue != null) {
            	isUndispHowTo = extraValue.isChecked();
                this.dao.updateDispHowTo(isUndispHowTo);
            }

        	// 使い方ガイドのチェックボックス状態を判定
    		if (!isUndispHowTo) {
        		// 遷移
        		moveActivity(Dcv012Activity.class, null, this.getFragment().getFragmentId());
				return;    // 強制return
    		}
        }

		super.initBackProcess();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing it here limits the skip to the resume that set it.
        this.isRestart = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // KeepAlive停止
        super.stopKeepAlive();

        // The restart wait dialog goes with the screen; its delayed close then finds none.
        dismissRestartDialog();

        // DR接続切断
        boolean needPostProc = true;
        // postProc is skipped only when DR was connected and disconnect(0) returned 0. In every
        // other case, including when DR was not connected, it runs here.
        if (ConnectDR.isConnected()) {
            if (ConnectDR.disconnect(0) == 0) {
                needPostProc = false;
            }
        }
        if (needPostProc) {
            super.postProc();
        }

        this.password = null;
        this.dao = null;
    }

    @Override
    public final void startKeepAlive() {
        // KeepAliveを開始
    	super.startKeepAlive();
    }

    @Override
    public void onConnecitonCompleate(final String hostAddress) {
        // The callback returns early until isRegisted is set, and also while the password
        // confirmation dialog is open.
        if (!super.isRegisted) {
        	return;
        }

        // 接続完了時
        if (((MainFragment) this.getFragment()).isOpenConfirmPassword()) {
        	return;
        }

        if (ConnectDR.isConnected()) {
            // ホーム画面に遷移
            moveActivity(Dcv000Activity.class);
        } else {
	        // パスワード確認(DRへの接続)
            if (!this.isRestart) {
            	((MainFragment) this.getFragment()).requestConnect(hostAddress, this.password);
            }
            // Cleared on every completion that finds DR not connected, so only the first one after
            // a restart is skipped.
            this.isRestart = false;
        }

    }

    @Override
    public void onDisconneciton(final Object reason) {
        // The reason is not inspected; any disconnection opens the Wi-Fi connect confirmation
        // dialog.
        openDialogConfirmConnectWiFi();
    }

    /**
     * 再起動待機ダイアログを表示します。
     */
    private final void showRestartDialog() {
        // The lock makes the showing check and the replacement atomic with respect to
        // dismissRestartDialog. A dialog that is already showing is kept, so repeated restarts do
        // not stack dialogs.
        waitDialogLock.lock();
        try {
            boolean showing = false;
            if (restartDialog != null) {
                showing = restartDialog.isShowing();
            }
            if (!showing) {
                // ダイアログの生成
                restartDialog = new CustomProgressDialog(
                    new ContextThemeWrapper(
                        MainActivity.this, Const.THEME_DIALOG)
                );
                // メッセージ設定
                restartDialog.setMessage(getText(R.string.str_restating));
                restartDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The dialog is not cancelable, so in this class only dismissRestartDialog closes
                // it, from the delayed runnable or from onDestroy.
                restartDialog.setCancelable(false);

                restartDialog.show();
            }
        } finally {
            waitDialogLock.unlock();
        }
    }

    /**
     * 再起動待機ダイアログを非表示にします。
     */
    private final void dismissRestartDialog() {
    	waitDialogLock.lock();
    	try {
    		// Clearing the reference lets showRestartDialog build a new dialog next time; a second
    		// call finds nothing to close.
    		if (restartDialog != null && restartDialog.isShowing()) {
    			restartDialog.dismiss();
    			restartDialog = null;
    		}
    	} finally {
    		waitDialogLock.unlock();
    	}
    }
}
