/*
 * Application subclass that keeps app-wide state, the current AppStat and a password, for screens
 * to share through the application object. On creation it initializes the Maps SDK with the latest
 * renderer. It also installs a default uncaught-exception handler that logs the crash, schedules
 * MainActivity to start again, and ends the process. It also resolves the app-specific external
 * files directory as a path string.
 */
package jp.co.belnonex.ten.display.beans;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import java.io.File;

import jp.co.belnonex.ten.display.activity.MainActivity;

/**
 * アプリケーション全体で共有する情報を保持するクラスです。<br>
 */
public final class Globals extends Application {

    /**
     * Tells screens how the app should proceed after the current step; CONTINUE is the initial
     * value of stat.
     */
    public enum AppStat{
        FINISH,                             // アプリを完全に終了します。
        CONTINUE,                           // 通常時の挙動です。
        RESTART,                            // アプリをリブートします。
        RESTART_SIMPLE,                     // アプリをリブートします。（接続前で使用）
    }

    /** アプリケーション共通状態 */
    private AppStat    stat = AppStat.CONTINUE;

    /** パスワード値 */
    private String     password = null;



    /**
     * @return state
     */
    public AppStat getStat() {
        return this.stat;
    }

    /**
     * @param state セットする state
     */
    public void setStat(AppStat state) {
        this.stat = state;
    }

    /**
     * @return password
     */
    public String getPassword() {
        return this.password;
    }

    /**
     * @param password セットする password
     */
    public void setPassword(String password) {
        this.password = password;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // 最新のレンダラーでMaps SDKを初期化する
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST,
                new OnMapsSdkInitializedCallback() {
                    @Override
                    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
                        Log.i("Globals", "Map Renderer is [" + renderer.name() + "].");
                    }
                });

        // クラッシュ時にアプリを再起動させるための実装

        // デフォルトのUncaughtExceptionHandlerを保持
        final Thread.UncaughtExceptionHandler savedUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

        // The earlier default handler is captured before this one is installed, so it can still be
        // handed the exception afterwards.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            /** クラッシュかどうかのチェックフラグ */
            private volatile boolean mCrashing = false;

            // The volatile flag makes any later uncaught exception, including one thrown while
            // this handler runs, return at once instead of scheduling another restart.
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                // クラッシュ処理中？
                if (this.mCrashing) return;

                // クラッシュ処理中状態に変更
                this.mCrashing = true;

                // Failures while logging are swallowed so they cannot stop the restart from being
                // scheduled below.
                try {
                    // エラーログ出力
                    Log.e(Globals.this.getClass().getSimpleName(), e.getMessage());
                    for (StackTraceElement stack : e.getStackTrace()) {
                        Log.e(Globals.this.getClass().getSimpleName(), stack.toString());
                    }
                } catch (Exception ex) {
                    // 何もしない
                }

                // MainActivityを起動するインテント
                Intent intent = new Intent(Globals.this, MainActivity.class);

                int mPendingIntentId = 1;
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 1.
                // Apps targeting Android 12 and later must give either FLAG_IMMUTABLE or
                // FLAG_MUTABLE.
                int mPendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                PendingIntent pendingIntent = PendingIntent.getActivity(Globals.this, mPendingIntentId, intent, mPendingIntentFlags);

                // AlarmManagerで0.1秒後にMainActivityを起動
                AlarmManager alarmManager = (AlarmManager) Globals.this.getSystemService(Context.ALARM_SERVICE);
                // The RTC alarm is set 100 ms after the current wall-clock time, so MainActivity
                // is launched after this process has been killed.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);

                // 終了処理
                Process.killProcess(Process.myPid());
                savedUncaughtExceptionHandler.uncaughtException(thread, e);
            }
        });
    }

    /**
     * 外部ストレージディレクトリを取得します。
     * @return 外部ストレージディレクトリ
     */
    public String getExternalStorageDirectory(){

        // getExternalFilesDir returns null when shared storage is unavailable; callers then
        // receive an empty string instead of null.
        File file = getExternalFilesDir(null);
        if (file != null) {
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }
}
