/*
 * Non-cancelable confirmation dialog for the Dcv001 screen, showing a styled custom title, a fixed
 * message and OK/Cancel buttons. Both buttons call onClick, which forwards the pressed button code
 * to the target fragment's onActivityResult with no data and then dismisses the dialog.
 * getInstance hands out one shared static instance instead of creating a new fragment.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.CommonUtils;

/**
 * Dcv001画面に表示するダイアログフラグメントです。<br>
 * ダイアログで選択した結果を呼び出し元のフラグメントに送信します。<br>
 * インスタンスは、getInstanceによって取得してください。
 *
 */
public final class Dcv001DialogFragment extends DialogFragment implements DialogInterface.OnClickListener{

    /** 結果を送信するためのリクエストコード */
    public static final short REQUEST_CODE = 0xF0F;


    /** フラグメントのインスタンス */
    private static final Dcv001DialogFragment INSTANCE = new Dcv001DialogFragment();

    /**
     * フラグメントのインスタンスを返します。<br>
     * @return フラグメントのインスタンス
     */
    public static final Dcv001DialogFragment getInstance(){

        // Every caller receives the same object, so its target fragment and request code are
        // whatever the latest caller set before showing it.
        return INSTANCE;
    }




    /**
     * ダイアログ表示を初期化します。<br>
     * ここでは、タイトルとメッセージ、OK/キャンセルボタンだけを
     * ダイアログ内に実装します。<br>
     * @param savedInstanceState 引数で渡されたBundle
     * @return 初期化したダイアログ
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        this.setCancelable(false);
        // ダイアログを構築する
        Activity activity = this.getActivity();
        AlertDialog.Builder builder = CommonUtils.buildAlertDialog(activity);

        // ダイアログのタイトルを設定する
        TextView chkDesc = new TextView(activity);
        // Padding is in pixels: 60 on the left, top and right and 10 at the bottom, which keeps
        // the title close to the message.
        chkDesc.setPadding(60, 60, 60, 10);
        chkDesc.setTextAppearance(android.R.style.TextAppearance_Medium);
        // The color is resolved against the activity's theme, so theme-dependent color resources
        // resolve as they do in the activity.
        chkDesc.setTextColor(this.getResources().getColor(R.color.textColor, activity.getTheme()));
        chkDesc.setText(R.string.dcv001_rmk_001);
        builder.setCustomTitle(chkDesc);

        // ダイアログのメッセージを設定する
        builder.setMessage(R.string.dcv001_rmk_002);

        // ボタンを設定して、ダイアログを作成して返す
        builder.setPositiveButton(this.getText(R.string.str_ok), this);
        builder.setNegativeButton(this.getText(R.string.str_cancel), this);

        return builder.create();
    }

    /**
     * ダイアログのボタンがクリックされた時に呼び出されます。<br>
     * 押されたボタンの種別を呼び出し元のフラグメントに通知します。
     * @param di クリックイベントを受け取ったダイアログ
     * @param which クリックされたボタンの種別
     */
    @Override
    public void onClick(DialogInterface di, int which){

        // The result goes out before dismissal; which is BUTTON_POSITIVE or BUTTON_NEGATIVE and
        // the intent is null, so the receiver can use only the code.
        this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), which, null);
        di.dismiss();
    }
}
