/*
 * Non-cancelable password dialog for the Dcv000 screen. onCreateDialog inflates a layout with a
 * password field and adds OK and Cancel buttons that both route to onClick. It also registers a
 * focus listener that shows or hides the soft keyboard. onClick packs the typed text into a
 * Dcv000DialogExtraValue and passes it, with the pressed button as the result code, directly to
 * the target fragment's onActivityResult. The caller must therefore set a target fragment and
 * request code before showing the dialog.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv000DialogExtraValue;

/**
 * Dcv000画面でダイアログ形式の入力を受け付けるための
 * Fragmentクラスです。
 *
 */
public final class Dcv000DialogFragment extends DialogFragment implements DialogInterface.OnClickListener , View.OnFocusChangeListener{

    /** Activity内でのリクエストコード */
    public static final short REQUEST_CODE = 0x800;




    /** パスワード入力用のEditText */
    private EditText txtPass = null;



    /**
     * 参照をnullに設定します。<br>
     */
    @Override
    public void onDestroy(){
        // Releasing the field lets the inflated view go with the fragment; onClick and
        // onFocusChange read txtPass, so they rely on it still being set.
        this.txtPass = null;

        super.onDestroy();
    }

    /**
     * ダイアログを作成して返します。<br>
     * @param savedInstanceState 引数で受け取ったBudle
     * @return 作成したダイアログ
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){

        // ダイアログはキャンセル不可能にする
        this.setCancelable(false);

        // パスワード入力用のテキストフィールドを宣言しているレイアウトをセットする
        Activity activity = this.getActivity();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed because AlertDialog.Builder.setView attaches the view to the dialog
        // itself.
        View view = inflater.inflate(R.layout.fragment_dcv000_dialog, null);

        this.txtPass = (EditText)view.findViewById(R.id.edittxt_dcv000_dialog_password);

        // OKとキャンセルのボタンを配置する
        AlertDialog.Builder dialogBuilder = CommonUtils.buildAlertDialog(activity);
        dialogBuilder.setPositiveButton(this.getText(R.string.str_ok), this);
        dialogBuilder.setNegativeButton(this.getText(R.string.str_cancel), this);
        dialogBuilder.setView(view);

        // ダイアログを作成し、フォーカスリスナーをセットする
        AlertDialog dialog = dialogBuilder.create();

        // Focus changes on the password field drive the keyboard through onFocusChange.
        this.txtPass.setOnFocusChangeListener(this);

        return dialog;
    }

    /**
     * ダイアログボタンでクリックイベントが発生した場合の処理です。<br>
     * @param di ダイアログボタン
     * @param which ボタン種別
     */
    @Override
    public void onClick(DialogInterface di, int which){

        // クリックされたときの処理
        Dcv000DialogExtraValue value = new Dcv000DialogExtraValue();
        // Making the field non-focusable drops its focus, which lets onFocusChange hide the
        // keyboard before the dialog goes away.
        this.txtPass.setFocusable(false);
        value.setPassword(this.txtPass.getText().toString());
        di.dismiss();

        Intent intent = new Intent();
        intent.putExtra(value.getName(), value);
        // which is DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE and is passed as the result
        // code. The password is sent for both buttons, so the receiver must check the code and
        // read the value under value.getName().
        this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), which, intent);
    }

    /**
     * フォーカスが移動した時のイベントを制御します。<br>
     * ここではパスワード入力ボックスを選択したときに、ソフトキーボードを表示するようにします。
     * @param v フォーカスが変化したView
     * @param hasFocus true：フォーカスを得た / false：フォーカスを失った
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus){

        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the else branch
        // does when the field loses focus.
        InputMethodManager manager = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(hasFocus){
            // フォーカスが当たったときはソフトキーボードを表示したい
            manager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }else{
            // フォーカスが外れた時はソフトキーボードを隠す
            manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

}
