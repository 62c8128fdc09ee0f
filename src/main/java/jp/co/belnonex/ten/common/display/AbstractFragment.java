/*
 * Base fragment that inflates the layout named by getFragmentId and calls initialize on every
 * onStart. It reads Serializable IExtraValue extras from its arguments or the host intent, and it
 * keeps a returned Intent so subclasses can read results by name. It shows a wait dialog, either a
 * spinner or a horizontal bar refreshed by a 500 ms main-thread loop, and a separate save dialog;
 * creating and dismissing either one is guarded by one shared lock. It also reacts to activity
 * results and copies a local file into the shared MediaStore collection that fits its MIME type.
 */
package jp.co.belnonex.ten.common.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.common.beans.IExtraValue;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;

/**
 * Activityに追加される子フラグメント
 */
public abstract class AbstractFragment extends Fragment {

    /**
     * プログレスバー用MAXステップ数
     */
    public static final int PROGRESS_MAX = 100;

    /**
     * 1秒のミリ秒換算
     */
    private static final long MILLIS = 1000;

    /** このフラグメントのレイアウトリソースID */
    public abstract int getFragmentId();

    /** 戻るキーが押されたことを通知 */
    public abstract boolean onKeyEventBack(KeyEvent event);

    /** 戻り情報 */
    private Intent resultValue = null;

    /**
     * Only the low 16 bits are compared, so an id of 0x7f0a0012 matches a request code of 0x0012.
     * When the codes differ, the stored result is left unchanged.
     */
    public void onResult(int requestCode, int resultCode, Intent data) {
        if ((short) getFragmentId() == (short) requestCode) {
            resultValue = data;
        }
    }

    /**
     * IExtraValue型の拡張情報を返す。
     * @param key key
     * @param valueType 継承元のIExtraValue
     * @return 型指定の拡張情報
     */
    public final <T extends IExtraValue> T getExtraValue(String key, Class<T> valueType) {
        Serializable extra;
        T extraInstance = null;

        // Fragment arguments are checked first and the host activity's intent second. The result
        // is null when neither holds the key, and Class.cast throws ClassCastException when the
        // stored object is of another type.
        Bundle args = getArguments();
        if (args != null) {
            extra = args.getSerializable(key);
        } else {
            extra = null;
        }
        if (extra == null) {
            extra = getActivity().getIntent().getSerializableExtra(key);
        }

        if (extra != null) {
            extraInstance = valueType.cast(extra);
        }
        return extraInstance;
    }

    /**
     * IExtraValueを継承した型をセットする。
     * @param result セットする情報
     */
    public final void setResultData(IExtraValue result) {
        // The value is stored under its own getName() with RESULT_OK on the host activity; the
        // activity is not finished here.
        Intent intent = new Intent();
        intent.putExtra(result.getName(), result);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    /**
     * setResultDataでセットした戻り値を取得する<br>
     * 戻り値が存在しない場合はnullを戻す
     * @param name 結果dataの拡張情報名称
     * @param valueType 拡張情報の型
     * @return 戻り値が存在すればdataのname値
     */
    public final <T extends IExtraValue> T getResultData(String name, Class<T> valueType) {
        // Returns null until onResult has stored matching data, or after removeResultData. A
        // missing name also yields null, because Class.cast passes null through.
        Intent result = resultValue;
        T extraInstance = null;
        if (result != null) {
            Object extra = result.getSerializableExtra(name);
            extraInstance = valueType.cast(extra);
        }
        return extraInstance;
    }

    /**
     * 戻値を参照したことを識別させる
     */
    public final void removeResultData() {
        resultValue = null;
    }

    /** ダイアログ表示の排他ロック */
    private final ReentrantLock waitDialogLock = new ReentrantLock();
    /** 待機ダイアログ */
    private CustomProgressDialog waitDialog = null;
    /** 保存ダイアログ */
    private CustomProgressDialog saveDialog = null;

    /**
     * プログレス更新の周期実行ハンドラ
     */
    private final Handler waitProgressUpdatehandler = new Handler(Looper.getMainLooper());

    /**
     * Fragment初期化<br>
     * onStart内で呼び出される
     */
    protected abstract void initialize();

    /**
     * The view is inflated without attaching it to the container; AbstractDrawerFragment relies on
     * this returned root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getFragmentId(), container, false);
    }

    /**
     * Being final and calling initialize on each start, setup runs again every time the fragment
     * becomes visible, not only once.
     */
    @Override
    public final void onStart() {
        super.onStart();
        // 初期化
        initialize();
    }

    /**
     * (インスタンス破棄時)リソースリンク解除
     */
    @Override
    public void onDestroy() {
        // Removing all callbacks also stops the self-reposting progress loop, so
        // runWaitProgressUpdate is not called after destruction.
        resultValue = null;
        waitDialog = null;

        // プログレス更新ハンドラは全て停止
        waitProgressUpdatehandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * 待機プログレス更新を指定間隔毎に実行する<br>
     * ※呼び出し元はUIスレッド
     */
    protected void runWaitProgressUpdate() {
    }

    /**
     * 待機ダイアログ表示(ベース処理)
     * @param positiveListener positiveButtonクリックイベント
     * @param negativeListener negativeButtonクリックイベント
     * @param progressStyle プログレススタイル
     */
    private final void showWaitDialog(DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener, int progressStyle) {

        waitDialogLock.lock();
        try {
            // A new dialog is built only when none is showing. If one is already up, the call does
            // nothing and keeps its style and buttons. The lock is reentrant, so the same thread
            // can lock it again.
            if (waitDialog == null || !waitDialog.isShowing()) {
                // 同じハンドラを重複定期実行しないようにクリア
                waitProgressUpdatehandler.removeCallbacksAndMessages(null);

                // The activity context is wrapped in the dialog theme, so getActivity must not be
                // null here.
                waitDialog = new CustomProgressDialog(new ContextThemeWrapper(getActivity(), Const.THEME_DIALOG));
                waitDialog.setMessage(getText(R.string.str_now_loading));
                waitDialog.setProgressStyle(progressStyle);
                waitDialog.setCancelable(false);

                if (positiveListener != null) {
                    // positiveクリックイベント設定
                    waitDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.str_ok), positiveListener);
                }
                if (negativeListener != null) {
                    // negativeクリックイベント設定
                    waitDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.str_cancel), negativeListener);
                }

                waitDialog.show();

                // 0%で初期化
                setWaitProgressValue(0, 0);
            }
        } finally {
            waitDialogLock.unlock();
        }
    }

    /**
     * 待機ダイアログ表示(プログレスバータイプ)<br>
     * 表示中は0.5秒毎にrunWaitProgressUpdateを呼び出す
     * @param positiveListener positiveButtonクリックイベント
     * @param negativeListener negativeButtonクリックイベント
     */
    protected final void showWaitProgressBarDialog(DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // ダイアログ表示
        showWaitDialog(positiveListener, negativeListener, CustomProgressDialog.STYLE_HORIZONTAL);

        // The loop starts only if a dialog is really showing. Its first run is immediate, and it
        // then repeats every 500 ms until dismissWaitDialog or onDestroy removes it.
        if (waitDialog != null && waitDialog.isShowing()) {
            // A loop left from an earlier call is removed, so only one runs.
            waitProgressUpdatehandler.removeCallbacksAndMessages(null);
            // 0.5秒毎に進捗更新
            waitProgressUpdatehandler.post(new Runnable() {
                @Override
                public void run() {
                    // （継承先の）プログレス更新
                    runWaitProgressUpdate();
                    // 再度自分をポスト
                    waitProgressUpdatehandler.postDelayed(this, 500);
                }
            });
        }
    }

    /**
     * 待機ダイアログ表示(通常スピナー)
     */
    protected final void showWaitDialog() {
        // The spinner style hides the bar, but runWaitProgressUpdate is not scheduled for it.
        showWaitDialog(null, null, CustomProgressDialog.STYLE_SPINNER);
    }

    /**
     * 待機ダイアログ削除
     */
    protected final void dismissWaitDialog() {

        waitDialogLock.lock();
        try {
            // A dialog that exists but is no longer showing is neither dismissed nor cleared here;
            // the next show call replaces it.
            if (waitDialog != null && waitDialog.isShowing()) {
                // プログレス更新ハンドラ解除
                waitProgressUpdatehandler.removeCallbacksAndMessages(null);

                // ダイアログ削除
                waitDialog.dismiss();
                waitDialog = null;
            }
        } finally {
            waitDialogLock.unlock();
        }
    }

    /**
     * 待機ダイアログに表示される進捗値を設定する
     * @param totalCount 進捗最大値
     * @param progress 進捗値
     */
    protected final void setWaitProgressValue(int totalCount, int progress) {
        // Does nothing when no wait dialog exists. Otherwise max is clamped to at least 1: (0, 0)
        // sets max 1 and progress 0, and (200, 50) shows a quarter.
        if (waitDialog != null) {
            // 進捗最大値を確定
            int max = Math.max(totalCount, 1);
            waitDialog.setMax(max);
            // 進捗値表示
            waitDialog.setProgress(progress);
        }
    }

    /**
     * 保存ダイアログ表示
     * @param positiveListener positiveButtonクリックイベント
     * @param negativeListener negativeButtonクリックイベント
     */
    protected final void showSaveDialog(DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {

        // Shares the wait dialog's lock but has its own field, so a save spinner and a wait dialog
        // can be shown at the same time.
        waitDialogLock.lock();
        try {
            if (saveDialog == null || !saveDialog.isShowing()) {
                saveDialog = new CustomProgressDialog(new ContextThemeWrapper(getActivity(), Const.THEME_DIALOG));
                saveDialog.setMessage(getText(R.string.str_saving_setting));
                saveDialog.setProgressStyle(CustomProgressDialog.STYLE_SPINNER);
                saveDialog.setCancelable(false);

                if (positiveListener != null) {
                    // positiveクリックイベント設定
                    saveDialog.setButton(AlertDialog.BUTTON_POSITIVE, getText(R.string.str_ok), positiveListener);
                }
                if (negativeListener != null) {
                    // negativeクリックイベント設定
                    saveDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(R.string.str_cancel), negativeListener);
                }

                saveDialog.show();
            }
        } finally {
            waitDialogLock.unlock();
        }
    }

    /**
     * 保存ダイアログ表示
     */
    protected final void showSaveDialog() {
        showSaveDialog(null, null);
    }

    /**
     * 保存ダイアログ削除
     */
    protected final void dismissSaveDialog() {
        // 同期を取るロック
        waitDialogLock.lock();
        try {
            // The reference is cleared only when the dialog was still showing.
            if (saveDialog != null) {
                if (saveDialog.isShowing()) {
                    // ダイアログ削除
                    saveDialog.dismiss();
                    saveDialog = null;
                }
            }
        } finally {
            waitDialogLock.unlock();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result code of -2 marks the application state FINISH and closes the activity. Every
        // other code, including RESULT_OK and RESULT_CANCELED, calls openSettingsWifi. These casts
        // require the application to be Globals and the host to be an AbstractActivity.
        if (resultCode == -2) {

            // Global変数取得
            Globals globals = (Globals) getActivity().getApplication();
            // 終了状態に変更
            globals.setStat(Globals.AppStat.FINISH);

            // アプリ終了
            getActivity().finish();

        } else {
            ((AbstractActivity) getActivity()).openSettingsWifi();
        }

    }

    /**
     * MIMEタイプに応じた共有領域の保存先ディレクトリ名取得
     * @param mimeType ファイルのMIMEタイプ
     * @return 保存先ディレクトリ名
     */
    protected String getSaveDirectoryByMimeType(String mimeType) {
        // Matches by substring and tests "image" before "video": "image/png" gives Pictures,
        // "video/mp4" gives Movies, and anything else gives Downloads. mimeType must not be null.
        String subDirPath = Environment.DIRECTORY_DOWNLOADS;
        if (mimeType.contains("image")) {
            subDirPath = Environment.DIRECTORY_PICTURES;
        } else if (mimeType.contains("video")) {
            subDirPath = Environment.DIRECTORY_MOVIES;
        }
        return subDirPath;
    }

    /**
     * ファイルをContentResolverへ保存する<br>
     * ※注意※<br>
     * メインスレッドから実行したらカクつく可能性あり<br>
     * 
     * @param srcPath 元保存先パス
     * @param dspName 表示ファイル名
     * @param mimeType ファイルのMIMEタイプ
     * @return 書き込み先URI 失敗時はnull
     */
    protected Uri saveToContentResolver(String srcPath, String dspName, String mimeType) {

        // The MediaStore collection is chosen by the same substring test used for the directory,
        // so the relative path and the collection agree. The MediaStore.Downloads columns used
        // here need API 29 or later.
        ContentValues dest = new ContentValues();
        ContentResolver resolver = this.getActivity().getBaseContext().getContentResolver();
        String subDirPath = getSaveDirectoryByMimeType(mimeType);
        Uri destUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        if (mimeType.contains("image")) {
            destUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.contains("video")) {
            destUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        // 登録日時(秒)
        dest.put(MediaStore.Downloads.DATE_ADDED, DateTimeBuilder.getInstance().now().getTime() / MILLIS);
        // 表示ファイル名設定
        dest.put(MediaStore.Downloads.DISPLAY_NAME, dspName);
        // ファイルのMIMEタイプ
        dest.put(MediaStore.Downloads.MIME_TYPE, mimeType);
        // 保存先ディレクトリ名 MIMEタイプに応じて指定
        dest.put(MediaStore.Downloads.RELATIVE_PATH, subDirPath);
        // 登録前書き込み状態
        dest.put(MediaStore.Downloads.IS_PENDING, 1);

        // 登録実行
        Uri uri = resolver.insert(destUri, dest);

        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // If opening or copying fails, the inserted entry is deleted and null is returned, so
            // no pending entry is left behind.
            outputStream = resolver.openOutputStream(uri);
            inputStream = new FileInputStream(srcPath);

            // A 1 MiB zero-filled byte array serves as the copy buffer.
            byte[] buf = ByteBuffer.allocate(1024 * 1024).array();
            // コピー
            CardFileIoUtils.copy(inputStream, outputStream, buf);
        } catch (IOException e) {
            e.printStackTrace();
            resolver.delete(uri, null, null);
            return null;
        } finally {
            // Streams are closed whether the copy succeeded or failed; errors from closing are
            // ignored.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                outputStream = null;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
                inputStream = null;
            }
        }

        // Clearing first makes the update send only IS_PENDING=0, which releases the entry that
        // was marked pending at insert time.
        dest.clear();
        // 書き込み状態を完了にする
        dest.put(MediaStore.Downloads.IS_PENDING, 0);
        // 状態を更新
        resolver.update(uri, dest, null, null);

        return uri;
    }
}
