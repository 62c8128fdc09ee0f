/*
 * Turns result codes and error events from the DR communication layer into Android dialogs and
 * runs a reconnect cycle. The check methods map a code to a default title and message, return
 * false on failure, and pick either a reconnect/quit dialog (showAlertReconnectDialog) or a
 * warning with a single OK button (showDialogWarn). Both dialogs are built on the main looper
 * under WAITDIALOGLOCK, which also guards the shared spinner waitDialog and the activity's current
 * AlertDialog. Choosing reconnect calls reconnectRequest, which starts ConnectDR.connect and feeds
 * its immediate and callback results back into these checks, so a failure can reopen the reconnect
 * dialog. globalsValue is assigned only when a reconnect dialog is requested, and reconnectRequest
 * and finishApplication read it.
 */
package jp.co.belnonex.ten.display.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.functions.ConnectDR.ConnectCallbackhandler;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.CustomProgressDialog;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.beans.Globals.AppStat;

/**
 * 通信のエラーハンドリングUtils
 * レスポンスの結果コードのチェック、エラー発生等のイベントを受けて、
 * ダイアログを表示する
 */
public final class DRCommunicationErrorHandlerUtils {
    /** 正規表現 */
    private static final String REGXDCV000ACTIVITY = "^Dcv[0-9][0-9][0-9]Activity*";

    /** 正規表現 MainActiviry用*/
    private static final String REGXMAINACTIVITY = "MainActivity";

    /** チェック時の結果コード */
    private final static class RequestResult {
        /** 送信時のUnset呼び出しが行われた場合  */
        public static final int NG_UNSET_CALLBACK = -1;
        /** Androidの送信キューへの追加に失敗した場合 */
        public static final int NG_ADD_TRANSMIT_QUEUE = -3;
        /** 送信時の生成に失敗した場合 */
        public static final int NG_GENERATION_TRANSMIT_MESSAGE = -4;
    }
    /** チェック時の結果コード */
    private final static class ConnectResult {
        /** IPアドレス形式が不正の場合  */
        public static final int NG_IPADDRESS = -1;
        /** ポート番号が不正の場合  */
        public static final int NG_CONNECT_PORT = -2;
        /** メソッド未設定の場合  */
        public static final int NG_UNSET_CALLBACK = -3;
        /** 送信メッセージの生成に失敗した場合  */
        public static final int NG_GENERATION_TRANSMIT_MESSAGE = -4;

    }

    /** ロックオブジェクト */
    private static final ReentrantLock WAITDIALOGLOCK = new ReentrantLock();
    /** 待受ダイアログ */
    private static CustomProgressDialog waitDialog = null;
    /** グローバルクラス */
    private static Globals globalsValue;

    /**
     * private コンストラクタ
     */
    private DRCommunicationErrorHandlerUtils() {
    }

    /**
     * 処理結果コードの判定
     * @param context        コンテキスト
     * @param resultCode     結果コード
     * @param msg            メッセージ
     * @param handler        終了ハンドラ
     * @return checkResult   処理結果
     */
    public synchronized static final boolean checkResultCode(Context context,
            byte resultCode,
            String msg,
            final CallbackHandler handler) {

        // Stays true for 0 and for any code not listed below, including positive values, so only
        // the eight listed negative codes count as failures.
        boolean checkResult = true;

        // Each failure case keeps a caller-supplied msg and uses a string resource only when msg
        // is null. For example, resultCode -14 with a null msg yields str_ng_communication and a
        // false result.
        switch (resultCode) {
        case 0: // OK
            break;

        case -2: // 運転中
            if(msg == null){
                msg = context.getString(R.string.str_ng_drive);
          }
            checkResult = false;
            break;

        case -1: // その他
            if(msg == null){
                msg = context.getString(R.string.str_ng_other);
            }
            checkResult = false;
            break;

        case -11: // カードなし
            if(msg == null){
                msg = context.getString(R.string.str_ng_missing_card);
            }
            checkResult = false;
            break;

        case -10: // SDなし・ファイルなし
            if(msg == null){
                msg = context.getString(R.string.str_ng_no_sd_no_file);
            }
            checkResult = false;
            break;

        case -12: // データ不正
            if(msg == null){
                msg = context.getString(R.string.str_ng_data_wrong);
            }
            checkResult = false;
            break;

        case -14: // 通信エラー
            if(msg == null){
                msg = context.getString(R.string.str_ng_communication);
            }
            checkResult = false;
            break;

        case -15: // 他端末接続中
            if(msg == null){
                msg = context.getString(R.string.str_ng_other_terminal_connect);
            }
            checkResult = false;
            break;

        case -16: // 切断
            if(msg == null){
                msg = context.getString(R.string.str_ng_disconnect);
            }
            checkResult = false;
            break;

        default:
            break;
        }
        // OKの場合はメッセージ出力しない
        if(!checkResult){
            // All failures share the generic str_ng title and use the OK-only warning, whose
            // button calls handler.onContinue when handler is non-null. The dialog appears later
            // on the main thread, after this method has returned.
            showDialogWarn(context,context.getText(R.string.str_ng),msg, handler);
        }
        return checkResult;
    }

    /**
     * 処理結果コードの判定
     * @param context        コンテキスト
     * @param resultCode     結果コード
     * @param title          タイトル
     * @param msg            メッセージ
     * @return checkResult   処理結果
     */
    public synchronized static final boolean checkResponseResultCodeReConnect(Context context, byte resultCode, String title, String msg) {
        // With a null handler the reconnect dialog's buttons still work, but a successful
        // reconnect has no caller flow to continue.
        return checkResponseResultCodeReConnect(context, resultCode, title, msg, null);

    }
    /**
     * 処理結果コードの判定
     * @param context        コンテキスト
     * @param resultCode     結果コード
     * @param title          タイトル
     * @param msg            メッセージ
     * @param handler        終了ハンドラ
     * @return checkResult   処理結果
     */
    public synchronized static final boolean checkResponseResultCodeReConnect(final Context context,
            byte resultCode,
            String title,
            String msg,
            final CallbackHandler handler) {

        // Covers the same codes as checkResultCode, but each failure also supplies a default title
        // and always leads to the reconnect/quit dialog.
        boolean checkResult = true;

        switch (resultCode) {
            case 0: // OK
                break;

            case -2: // 運転中
               if(title == null){
                   title = context.getString(R.string.str_ng_title_driving_car);
               }
               // Unlike the other cases, the driving message replaces msg even when the caller
               // passed one. Only the title is kept if the caller gave one.
               msg = context.getString(R.string.str_ng_drive);
                checkResult = false;
                break;

            case -1: // その他
               if(msg == null){
                   msg = context.getString(R.string.str_ng_other);
               }
               if(title == null){
                   title = context.getString(R.string.str_ng_title_connect_error);
               }
               checkResult = false;
               break;


            case -11: // カードなし
               if(msg == null){
                   msg = context.getString(R.string.str_ng_missing_card);
               }
               if(title == null){
                 title = context.getString(R.string.str_ng_title_connect_error);
               }
               checkResult = false;
               break;

            case -10: // SDなし・ファイルなし
               if(msg == null){
                   msg = context.getString(R.string.str_ng_no_sd_no_file);
               }
               if(title == null){
                 title = context.getString(R.string.str_ng_title_connect_error);
               }
               checkResult = false;
               break;

            case -12: // データ不正
               if(msg == null){
                   msg = context.getString(R.string.str_ng_data_wrong);
               }
               if(title == null){
                   title = context.getString(R.string.str_ng_title_connect_error);
               }
               checkResult = false;
               break;

            case -14: // 通信エラー
                if(msg == null){
                    msg = context.getString(R.string.str_ng_communication);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                break;

            case -15: // 他端末接続中
                if(msg == null){
                    msg = context.getString(R.string.str_ng_other_terminal_connect);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                break;

            case -16: // 切断
                if(msg == null){
                    msg = context.getString(R.string.str_ng_disconnect);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                break;

            default:
                break;
        }
        // On success this closes the spinner left by reconnectRequest. On failure it does not need
        // to, because showAlertReconnectDialog dismisses the spinner itself.
        if(!checkResult){
            showAlertReconnectDialog(context, title, msg, handler);
        }else {
            dismissWaitDialog();
        }
        return checkResult;
    }
    /**
     * 処理結果コードの判定
     * @param context コンテキスト
     * @param resultCode 結果コード
     * @param title タイトル
     * @param msg メッセージ
     * @param flag 再接続の場合はTrue
     * @return checkResult   処理結果
     *
     */
    public synchronized static final boolean checkResponseResultCode(final Context context,
            byte resultCode,
            String title,
            String msg,
            boolean flag) {

        // With a null handler, the warning's OK button only closes the dialog, and a reconnect
        // leads to no continuation.
        return checkResponseResultCode(context, resultCode, title, msg, flag,null);
    }
    /**
     * 処理結果コードの判定
     * @param context コンテキスト
     * @param resultCode 結果コード
     * @param title タイトル
     * @param msg メッセージ
     * @param reconnectFlag 再接続の場合はTrue
     * @param handler ハンドラー
     * @return checkResult   処理結果
     */
    public synchronized static final boolean checkResponseResultCode(final Context context,
            byte resultCode,
            String title,
            String msg,
            boolean reconnectFlag,
            final CallbackHandler handler) {

        // Only 0 and unlisted codes leave this true.
        boolean checkResult = true;

        // The case decides which dialog appears. -2, -1 and -16 force the reconnect/quit dialog,
        // and -11, -10, -14 and -15 force the OK-only warning. Only -12 keeps the caller's
        // reconnectFlag.
        switch (resultCode) {
            case 0: // OK
                break;

            case -2: // 運転中
                if(title == null){
                    title = context.getString(R.string.str_ng_title_driving_car);
                }
                // As in checkResponseResultCodeReConnect, the driving message overrides any msg
                // from the caller.
                msg = context.getString(R.string.str_ng_drive);
                checkResult = false;
                reconnectFlag = true;
                break;

            case -1: // その他
                if(msg == null){
                    msg = context.getString(R.string.str_ng_other);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                reconnectFlag = true;
                break;


            case -11: // カードなし
                if(msg == null){
                    msg = context.getString(R.string.str_ng_missing_card);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                reconnectFlag = false;
                break;

            case -10: // SDなし・ファイルなし
                if(msg == null){
                    msg = context.getString(R.string.str_ng_no_sd_no_file);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                reconnectFlag = false;
                break;

            case -12: // データ不正（再接続フラグは引数のまま）
                if(msg == null){
                    msg = context.getString(R.string.str_ng_data_wrong);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                break;

            case -14: // 通信エラー
                if(msg == null){
                    msg = context.getString(R.string.str_ng_communication);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                reconnectFlag = false;
                break;

            case -15: // 他端末接続中
                if(msg == null){
                    msg = context.getString(R.string.str_ng_other_terminal_connect);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                reconnectFlag = false;
                break;

            case -16: // 切断
                if(msg == null){
                    msg = context.getString(R.string.str_ng_disconnect);
                }
                if(title == null){
                    title = context.getString(R.string.str_ng_title_connect_error);
                }
                checkResult = false;
                reconnectFlag = true;
                break;

            default:
                break;
        }
        // Success does nothing further here. Unlike checkResponseResultCodeReConnect, this method
        // leaves any spinner showing. Only the failure dialogs close it.
        if(!checkResult){
            if(reconnectFlag){
                showAlertReconnectDialog(context, title, msg, handler);
            }else {
                showDialogWarn(context, title, msg, handler);
            }
        }
        return checkResult;
    }

    /**
     * プレイ接続要求
     * @param context コンテキスト
     * @param resultCode 結果コード
     * @param title タイトル
     * @param msg メッセージ
     * @param reconnectFlag 再接続フラグ
     * @param handler ハンドラー
     * @return checkResult   処理結果
     */
    public synchronized static final boolean checkResponseRequsetConnectResultCode(final Context context,
            byte resultCode,
            String title,
            String msg,
            boolean reconnectFlag,
            final CallbackHandler handler) {

        // Only -2, -1 and -15 fail here. Zero and every other code pass as success, including the
        // card, SD and communication codes that the other checks reject.
        boolean checkResult = true;

        switch (resultCode) {

            // This method sets no default title. With a null title the dialog shows only the
            // message, because the custom title view is added only for non-empty titles.
            case -2: // 運転中
                // The driving message overrides any msg from the caller here as well.
                msg = context.getString(R.string.str_ng_drive);
                checkResult = false;
                reconnectFlag = true;
                break;

            case -1: // その他
                if(msg == null){
                    msg = context.getString(R.string.str_ng_other);
                }
                checkResult = false;
                reconnectFlag = true;
                break;

            case -15: // 他端末接続中
                if(msg == null){
                    msg = context.getString(R.string.str_ng_other_terminal_connect);
                }
                checkResult = false;
                reconnectFlag = false;
                break;

            default:
                break;
        }
        // All three failing codes overwrite reconnectFlag: -2 and -1 choose reconnect/quit and -15
        // chooses the OK warning. The caller's flag therefore never changes which dialog a failure
        // shows.
        if(!checkResult){
            if(reconnectFlag){
                showAlertReconnectDialog(context, title, msg, handler);
            }else {
                showDialogWarn(context, title, msg, handler);
            }
        }
        return checkResult;
    }
    /**
     * Requestの処理結果コードの判定
     * @param context コンテキスト
     * @param resultCode 結果コード
     * @param title タイトル
     * @param msg メッセージ
     * @return checkResult   処理結果
     */
    public synchronized static final boolean checkRequestResultCode(final Context context,
            int resultCode,
            String title,
            String msg) {

        return checkRequestResultCode(context,resultCode,title,msg,null);
    }
    /**
     * Requestの処理結果コードの判定
     * @param context コンテキスト
     * @param resultCode 結果コード
     * @param title タイトル
     * @param msg メッセージ
     * @param handler ハンドラー
     * @return checkResult   処理結果
     */
    public synchronized static final boolean checkRequestResultCode(final Context context,
            int resultCode,
            String title,
            String msg,
            final CallbackHandler handler) {

        // Unlike the byte-based checks, codes here are the int constants of RequestResult. The
        // value -2 is not among them, so it counts as success.
        boolean checkResult = true;

        // All three request failures show the reconnect/quit dialog with the caller's title and
        // message as given. No defaults are filled in, so a null title or message leaves that part
        // of the dialog blank.
        switch (resultCode) {
            case RequestResult.NG_UNSET_CALLBACK:
            case RequestResult.NG_ADD_TRANSMIT_QUEUE:
            case RequestResult.NG_GENERATION_TRANSMIT_MESSAGE:
                showAlertReconnectDialog(context, title, msg, handler);
                checkResult = false;
                break;
            default:
                break;
            }
        return checkResult;
    }

    /**
      * 処理結果コードの判定
      * @param context        コンテキスト
      * @param resultCode     結果コード
      * @param title          タイトル
      * @param msg            メッセージ
      * @return checkResult   処理結果
      */
     public synchronized static final boolean checkConnectResultCode(Context context, int resultCode, String title , String msg) {

         return checkConnectResultCode(context, resultCode,title,msg,null );
     }

     /**
      * 処理結果コードの判定
      * @param context        コンテキスト
      * @param resultCode     結果コード
      * @param title          タイトル
      * @param msg            メッセージ
      * @param handler        終了ハンドラ
      * @return checkResult   処理結果
      */
     public synchronized static final boolean checkConnectResultCode(Context context,
             int resultCode,
             String title,
             String msg,
             final CallbackHandler handler) {

         boolean checkResult = true;

         // The four ConnectResult constants (-1 to -4) fail, and so does 255. Because resultCode
         // is an int, 255 is matched as written and differs from a byte -1. Any other value, such
         // as 0, returns true without touching any dialog.
         switch (resultCode) {
            case ConnectResult.NG_IPADDRESS:
            case ConnectResult.NG_CONNECT_PORT:
            case ConnectResult.NG_UNSET_CALLBACK:
            case ConnectResult.NG_GENERATION_TRANSMIT_MESSAGE:
             case 255:
                 // reconnectRequest passes its own callbacks through here, so a refused connect
                 // start leads straight back to a reconnect/quit choice.
                 showAlertReconnectDialog(context, title, msg, handler);
                 checkResult = false;
                 break;
             default:
                 break;
         }

         return checkResult;
     }

     /**
      * エラーを表示します。<br>
      * @param context　コンテキスト
      * @param code　エラーコード
      * @param msg　メッセージ
      * @param e　Exception
      */
      public synchronized  static final void handlingError(final Context context, final ErrorCode code, final String msg, final Throwable e) {

          handlingError(context, code,msg,e ,null);
     }

      /**
       * エラーを表示します。<br>
       * @param context　コンテキスト
       * @param code　エラーコード
       * @param msg　メッセージ
       * @param e　Exception
       * @param handler Handler
       */
       public synchronized  static final void handlingError(final Context context, final ErrorCode code, final String msg, final Throwable e, final CallbackHandler handler) {
        // code.name() is evaluated first, so a null code throws NullPointerException before any
        // dialog work.
        Log.w("DRCommunicationErrorHandlerUtils", "["+code.name()+"]" + msg,e);
        String title = null;
        String message = null;
        // ERR_SAVE_FILE sets only a title and leaves message null. The socket codes and ERR_OTHER
        // share the connect-error title and message. Any other ErrorCode leaves both null, which
        // gives a reconnect dialog that has only its buttons.
        switch (code) {
        case ERR_SAVE_FILE:
            title = context.getString(R.string.str_ng_title_fail_save_file);
            break;
        case ERR_SOCKET_CONNECT:
        case ERR_SOCKET_NOTBLOCKING:
        case ERR_SOCKET_ARGUMENT:
        case ERR_SOCKET_STREAM:
        case ERR_SOCKET_WRITE:
        case ERR_SOCKET_READ:
        case ERR_OTHER:
            title = context.getString(R.string.str_ng_title_connect_error);
            message = context.getString(R.string.str_ng_msg_connect_error);
            break;
        default:
            break;
        }
        // Closes the spinner before the dialog is queued. showAlertReconnectDialog repeats this
        // call, which has no further effect because dismissWaitDialog does nothing when no spinner
        // is showing.
        dismissWaitDialog();
        showAlertReconnectDialog(context, title, message,handler);
    }

    /**
     * 警告ダイアログを表示します。<br>
     * @param context　コンテキスト
     * @param title　タイトル
     * @param message　メッセージ
     * @param callbacks　終了ハンドラ
     */
    private synchronized final static void showAlertReconnectDialog(final Context context,
            final CharSequence title,
            final CharSequence message,
            final CallbackHandler callbacks) {
        // Because of this cast, context must be an AbstractActivity. Any other Context throws
        // ClassCastException here, before anything is posted.
        final AbstractActivity activity =(AbstractActivity)context;
        // Runs on the calling thread before the post, so the spinner is gone even if the dialog is
        // later skipped.
        dismissWaitDialog();
        // globalsValue is assigned only here. reconnectRequest and finishApplication read it, so
        // they depend on a reconnect dialog having been requested earlier in the process.
        globalsValue = (Globals) activity.getApplication();

        // The dialog is built and shown on the main thread. Because of the post, run executes
        // after this synchronized method has released the class monitor, so WAITDIALOGLOCK is what
        // serialises access to the dialog state.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try{
                    // The lock is taken inside try, so the finally releases it on every path,
                    // including the early return below.
                    WAITDIALOGLOCK.lock();

                    AlertDialog dialog = activity.getAlertDialog();

                    // If the activity already shows an alert, the new one is dropped and its
                    // callbacks are never reached. The first dialog wins.
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            return;
                        }
                    }
                    // The positive button reconnects with the same callbacks, so a later success
                    // can resume the caller's flow. The negative button ends the app through
                    // finishApplication.
                    Builder builder = CommonUtils.buildAlertDialog(context)
                    .setPositiveButton(
                     context.getText(R.string.str_reconnect), new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                reconnectRequest(context,callbacks);
                            }
                        }).setNegativeButton(
                         context.getText(R.string.str_quit), new OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishApplication(context);
                            }
                        });

                    // Cancelを許可しない。
                    builder.setCancelable(false);

                    //DialogタイトルをTextViewで生成
                    if (!TextUtils.isEmpty(title)) {
                        // The custom TextView title is used only when the title is non-empty. For
                        // a null or empty title the dialog has no title area. Padding is in
                        // pixels: 60 on the left, top and right, and 10 at the bottom.
                        TextView view = new TextView(activity);
                        view.setPadding(60, 60, 60, 10);
                        view.setTextAppearance(android.R.style.TextAppearance_Medium);
                        view.setTextColor(activity.getResources().getColor(R.color.textColor,activity.getTheme()));
                        view.setText(title);
                        builder.setCustomTitle(view);
                    }
                    builder.setMessage(message);
                    // ここでダイアログを表示する際に同期合わせ
                    final String topActiveName = getTopActiveClass(context);
                    // Strips the package part from the local class name. For example,
                    // "display.Dcv011Activity" gives "Dcv011Activity". A name with no dot is kept
                    // whole, because lastIndexOf returns -1 and the substring starts at 0.
                    final String nowActiveName = activity.getLocalClassName().substring(activity.getLocalClassName().lastIndexOf('.') + 1);;

                    // The dialog is shown only when this activity is the foreground one, or when
                    // getTopActiveClass does not recognise the foreground activity and returns
                    // null. Otherwise the alert already attached to this activity is dismissed and
                    // the new one is not shown.
                    if ((topActiveName == null) || (topActiveName.equals(nowActiveName))) {
                        // Storing the shown dialog on the activity lets the isShowing check above,
                        // dismissAlertDialog and finishApplication find it later.
                        activity.setAlertDialog(builder.show());
                        } else {
                            Log.w(activity.getClass().getSimpleName(), "Dialog ForceClose "
                                    + " topActivity = " + topActiveName + " " + " nowActivity =  " + nowActiveName);
                            // Called while WAITDIALOGLOCK is held. This works because the lock is
                            // reentrant and dismissAlertDialog takes it again.
                            dismissAlertDialog(context);
                        }
                    }catch (Exception e){
                        // Exceptions from building or showing the dialog are logged and swallowed
                        // so they do not escape into the main looper.
                        Log.w("DRCommunicationErrorHandlerUtils", e);
                    }finally {
                        WAITDIALOGLOCK.unlock();
                    }
            }
        });
    }


    /**
     * 警告ダイアログを表示します。<br>
     * @param context　コンテキスト
     * @param title　タイトル
     * @param message　メッセージ
     * @param callbacks　終了ハンドラ
     */
    private synchronized final static void showDialogWarn(final Context context,
            final CharSequence title,
            final CharSequence message,
            final CallbackHandler callbacks) {

        // Only the spinner is closed here, not an existing alert. An alert that is still showing
        // blocks this warning through the isShowing check below.
        dismissWaitDialog();

        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try{
                    WAITDIALOGLOCK.lock();
                    // Same AbstractActivity requirement as showAlertReconnectDialog. Because the
                    // cast happens inside run, a wrong type is caught and logged instead of being
                    // thrown to the caller.
                    final AbstractActivity activity =(AbstractActivity)context;
                    AlertDialog dialog = activity.getAlertDialog();
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            return;
                        }
                    }

                    // The dialog is not cancelable, so the single OK button is the only way to
                    // close it. When callbacks is given, the button continues the caller's flow.
                    Builder builder = CommonUtils.buildAlertDialog(context)
                    .setPositiveButton(R.string.str_ok,
                        new OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                if (callbacks != null) {
                                    callbacks.onContinue();
                                }
                            }
                        });

                    if (!TextUtils.isEmpty(title)) {
                        TextView view = new TextView(activity);
                        view.setPadding(60, 60, 60, 10);
                        view.setTextAppearance(android.R.style.TextAppearance_Medium);
                        view.setTextColor(activity.getResources().getColor(R.color.textColor,activity.getTheme()));
                        view.setText(title);
                        builder.setCustomTitle(view);
                    }
                    builder.setMessage(message);

                    builder.setCancelable(false);

                    final String topActiveName = getTopActiveClass(context);
                    final String nowActiveName = activity.getLocalClassName().substring(activity.getLocalClassName().lastIndexOf('.') + 1);;

                    // Uses the same foreground test as the reconnect dialog, but a mismatch here
                    // is not logged.
                    if ((topActiveName == null) || (topActiveName.equals(nowActiveName))) {
                        activity.setAlertDialog(builder.show());
                    } else {
                        // Runs while the lock is held. Reentrancy lets dismissAlertDialog take the
                        // lock again.
                        dismissAlertDialog(context);
                    }
                }catch (Exception e){
                    Log.w("DRCommunicationErrorHandlerUtils", e);
                }finally {
                    WAITDIALOGLOCK.unlock();
                }
            }
        });
    }

    /**
    * 手前のアクティビティを返します。
    * @param context  コンテキスト
    * @return 手前のAtivityクラス
    */
    private final static String getTopActiveClass(final Context context) {
        // The pattern is compiled on every call. It is anchored with ^ and used with find, so it
        // is tested from the start of the short class name.
        final Pattern pattern = Pattern.compile(REGXDCV000ACTIVITY);
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the top task, and on Android 5.0 and later only the
        // caller's own tasks are reported. get(0) throws if the list is empty. Both callers run
        // this inside a try whose catch logs the exception.
        final RunningTaskInfo topTask = activityManager.getRunningTasks(1).get(0);
        final String topActive = topTask.topActivity.getShortClassName();
        // For example, a top activity ".display.Dcv011Activity" gives "Dcv011Activity", which
        // matches and is returned. "MainActivity" is returned by exact equality. Any other name
        // gives null, which both callers treat as permission to show the dialog.
        final String fullAciveName = topActive.substring(topActive.lastIndexOf('.')+ 1);
        if((pattern.matcher(fullAciveName).find() == true)
                || (fullAciveName.equals(REGXMAINACTIVITY))) {
               return fullAciveName;
        }
        return null;
    }


    /**
     * 通信の再開を行います。
     * @param context コンテキスト
     * @param callbacks コールバック
     */
    public final static synchronized void reconnectRequest(final Context context,final CallbackHandler callbacks){

        // Same AbstractActivity requirement. The spinner is shown at once so the user sees
        // progress while the connect is set up.
        final AbstractActivity activity = (AbstractActivity)context;
        showWaitDialog(activity);
        final SettingProperties properties = SettingProperties.getInstance();

        // Handles the outcome that ConnectDR reports through the callback. Both paths reach the
        // caller's callbacks only through new wrappers that null-check them.
        final ConnectCallbackhandler connectCallbackhandler = new ConnectCallbackhandler() {
            @Override
            public void onResult(ResultInt result) {
                // 0 means connected. The UI work is posted to the main looper so it runs on the
                // main thread, whatever thread delivers the result.
                if(result.byteValue() == 0){
                    new Handler(context.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // When the current fragment is fragment_dcv011, the activity is
                            // finished instead of continuing. Every other fragment resumes through
                            // callbacks. getFragment must return a non-null fragment here.
                            int fragmentId = activity.getFragment().getFragmentId();
                            dismissWaitDialog();
                            if(fragmentId == R.layout.fragment_dcv011){
                                activity.finish();
                            }else {
                                if (callbacks != null) {
                                    callbacks.onContinue();
                                }
                            }
                        }
                    });
                }else {
                    // A non-zero result goes through checkResponseResultCodeReConnect with
                    // connect-error text supplied, so its defaults are unused, except that -2
                    // still swaps in the driving message. A failure reopens the reconnect dialog.
                    // A code that counts as success only dismisses the spinner and runs no
                    // callback.
                    checkResponseResultCodeReConnect(context,
                            result.byteValue(),
                            activity.getString(R.string.str_ng_title_connect_error),
                            activity.getString(R.string.str_ng_msg_connect_error),
                            new CallbackHandler() {
                        @Override
                        public void onContinue() {
                            if (callbacks != null) {
                                callbacks.onContinue();
                            }
                        }
                    });
                }
            }
            @Override
            public void onError(ErrorCode code, String msg, Throwable e) {
                // Connection errors go through handlingError, which closes the spinner and offers
                // reconnect again. Repeated failures therefore loop through the same dialog.
                DRCommunicationErrorHandlerUtils.handlingError(activity,code,msg,e,
                        new CallbackHandler() {
                            @Override
                            public void onContinue() {
                                if (callbacks != null) {
                                    callbacks.onContinue();
                                }
                            }
                        });
            }
        };
            // Clears any alert still attached to the activity, so the isShowing guard will not
            // block a failure dialog from this attempt.
            DRCommunicationErrorHandlerUtils.dismissAlertDialog(context);

            // Does nothing if the spinner from the first call is still showing. A new spinner is
            // created only if that one was closed in between.
            showWaitDialog(activity);

            String address = null;
            //DebugMode
          if(SettingProperties.getInstance().getBoolean("application.mode.debug") ){
              // Debug mode connects to the configured application.localhost address instead of the
              // address from WiFiDirectReceiver.
              address = SettingProperties.getInstance().getString("application.localhost");
          }else{
              address = WiFiDirectReceiver.getInstance().getHostAddress();
          }
            // The callback is registered before connect is called, so the result of this attempt
            // reaches this handler.
            ConnectDR.setConnectCallbackHandler(connectCallbackhandler);
            final ConnectRequest connectRequest = new ConnectRequest();
            connectRequest.setAddress(address);
            connectRequest.setPortNo1(properties.getInteger("socket_port1"));
            connectRequest.setPortNo2(properties.getInteger("socket_port2"));
            connectRequest.setRootPath(activity.getAppRootPath());
            // Depends on globalsValue having been set by showAlertReconnectDialog. If it is still
            // null, this line throws NullPointerException.
            connectRequest.setPassword(globalsValue.getPassword());

            // The int returned here only says whether the connect could start. The later outcome
            // arrives through connectCallbackhandler.
            final int resultNo = ConnectDR.connect(connectRequest);

            // A refused start (a ConnectResult code or 255) shows the reconnect dialog again. For
            // other values the spinner stays until the callback dismisses it.
            checkConnectResultCode(activity, resultNo, activity.getString(R.string.str_ng_title_connect_error), activity.getString(R.string.str_ng_msg_connect_error),
                    new CallbackHandler() {
                        @Override
                        public void onContinue() {
                            if (callbacks != null) {
                                callbacks.onContinue();
                            }
                        }
                    });
    }

    /**
     * アプリケーションを終了させます。
     */
    private final synchronized static void finishApplication(final Context context){
        // Reached from the reconnect dialog's quit button, so globalsValue has been set by then.
        // Context must be an AbstractActivity.
        final AbstractActivity activity =(AbstractActivity)context;
        try{
            // The dialog and the activity's reference are cleared together under the lock, which
            // the other dialog paths also hold while reading them.
            WAITDIALOGLOCK.lock();
            AlertDialog dialog = activity.getAlertDialog();
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    activity.setAlertDialog(null);
                }
            }
        }finally {
            // Because this runs in finally, the lock is released, the app state becomes FINISH and
            // the activity finishes even if dismissing throws. The lock is released before the
            // state changes.
            WAITDIALOGLOCK.unlock();
            globalsValue.setStat(AppStat.FINISH);
            activity.finish();
        }
    }

    /**
     * 待受中ダイアログを表示します。
     */
    private final synchronized static void showWaitDialog(final AbstractActivity activity) {
        // Holding the lock keeps a concurrent dismissWaitDialog from clearing waitDialog between
        // the check and show.
        try{
            WAITDIALOGLOCK.lock();
            // At most one spinner is kept. A new one is built only when none exists or the stored
            // one is no longer showing, so repeated calls, as in reconnectRequest, do not stack
            // spinners.
            if (waitDialog == null || !waitDialog.isShowing()) {
                // The spinner is styled with Const.THEME_DIALOG through a themed wrapper of the
                // activity. setCancelable(false) keeps the back key from closing it, so only
                // dismissWaitDialog removes it.
                ContextThemeWrapper context = new ContextThemeWrapper(activity, Const.THEME_DIALOG);
                waitDialog = new CustomProgressDialog(context);
                waitDialog.setMessage(activity.getText(R.string.str_now_loading));
                waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                waitDialog.setCancelable(false);
                waitDialog.show();
            }
         }finally {
            WAITDIALOGLOCK.unlock();
        }
    }

    /**
     * 待受中ダイアログを非表示にします。
     */
    private final synchronized static void dismissWaitDialog() {
        try{
            WAITDIALOGLOCK.lock();
            // The reference is cleared only after a showing spinner is dismissed. A stored spinner
            // that is no longer showing is left for showWaitDialog to replace.
            if (waitDialog != null && waitDialog.isShowing()) {
                waitDialog.dismiss();
                waitDialog = null;
            }
         }finally {
            WAITDIALOGLOCK.unlock();
        }
    }

    /**
     * AlertDialogの表示を非表示にします。
     * @param context コンテキスト
     */
    public final static void dismissAlertDialog(final Context context) {
        // Only WAITDIALOGLOCK guards this public method; it is not synchronized on the class. The
        // dialog runnables call it while they hold that reentrant lock.
        try {
            WAITDIALOGLOCK.lock();

            // Requires an AbstractActivity context. The reference is cleared only when the dialog
            // was showing. A stored dialog that is already closed keeps its reference, which the
            // isShowing checks elsewhere ignore.
            final AbstractActivity activity =(AbstractActivity)context;
            final AlertDialog dialog = activity.getAlertDialog();
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    activity.setAlertDialog(null);
                }
            }
        } finally {
            WAITDIALOGLOCK.unlock();
        }
    }

    /**
     * コールバックI/F
     */
    public interface CallbackHandler {
        /**
         * 処理の継続.
         */
        void onContinue();
    }
}
