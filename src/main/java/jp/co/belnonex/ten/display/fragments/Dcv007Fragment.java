/*
 * Runs the password change screen, where the user enters the current password, a new password and
 * its confirmation. The Done button is enabled only while all three pass the checks. Any focus
 * change or text change in the three fields reruns isCheckPassword. That method compares the
 * current entry with the password stored in app settings, requires the new password to be longer
 * than seven characters and to equal its confirmation, and shows or hides the two error labels.
 * Pressing Done hides the keyboard and asks for confirmation; on OK the new password is set as
 * result data in a Dcv007ExtraValue and the activity finishes.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv007ExtraValue;
import jp.co.belnonex.ten.display.view.custom.Dcv008ClildExpandableListAdapter;

/**
 * One instance serves as the click listener for Done and as the focus listener and text watcher
 * for all three fields.
 */
public final class Dcv007Fragment extends AbstractFragment implements
        View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    /** 最小パスワード桁 **/
    private static final int PASSWORD_INPUT_MIN_LENGTH        = 7;

    /**Activity*/
    private AbstractActivity activity                     = null;

    /**設定ウィンドウに設定値を返却するためのもの*/
    private Dcv007ExtraValue exValue                       = null;

    /**現在のパスワード入力域**/
    private EditText                edttxtCurrentPass   = null;

    /**新しいパスワード入力域**/
    private EditText                edttxtNewPass          = null;

    /**新しいパスワード確認入力域**/
    private EditText                edttxtConfNewPass      = null;

    /**完了ボタン**/
    private Button                  btnDone               = null;

    /**現在のパスワードエラー表示域*/
    private TextView                txtErrorPwdMisMatch       = null;

    /**新しいパスワードエラー表示域*/
    private TextView                txtErrorNewPwdMisMatch   = null;

    /*
    * (非 Javadoc)
    * @see jp.co.belnonex.ten.common.display.AbstractFragment#initialize()
    * 初期処理
    */
    @Override
    protected void initialize() {
        //FragmentがBackground状態から復帰した時、
        //再度初期処理が動作してしまうのを防ぐ
        if (this.activity == null) {
            // All views below are looked up in the activity's view hierarchy, not in this
            // fragment's view.
            this.activity = (AbstractActivity) this.getActivity();
            //完了ボタンにクリックリスナー登録
            this.btnDone = (Button) this.getActivity().findViewById(R.id.dcv007_btn_done);
            this.btnDone.setOnClickListener(this);
            //現在のパスワード入力域取得
            this.edttxtCurrentPass = (EditText) this.getActivity().findViewById(
                    R.id.edttxt_current_password);
            //新しいパスワード入力域取得
            this.edttxtNewPass = (EditText) this.getActivity().findViewById(
                    R.id.edttxt_new_password);
            //パスワード確認入力域取得
            this.edttxtConfNewPass = (EditText) this.getActivity().findViewById(
                    R.id.edttxt_confirm_new_password);
            //現在のパスワードエラー表示域取得
            this.txtErrorPwdMisMatch = (TextView) this.getActivity().findViewById(
                    R.id.txt_current_password_mismatch);
            //パスワードエラー表示域取得
            this.txtErrorNewPwdMisMatch = (TextView) this.getActivity().findViewById(
                    R.id.txt_current_new_password_mismatch);
            //エラー表示域を非表示にする
            this.txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
            // Both error labels start hidden and are shown only by isCheckPassword.
            this.txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);
            //Edittextにテキスト追加時の動作をセット
            this.setCallBackHandler();
        }
    }

    /**setCallBackHandler
     * パスワード入力域にイベントリスナーを登録する
     *
     * TextViewに入力したときにフォーカスが外れた時と、テキストの変化をシステムが検知したときにのみ動作させる
     *
     * **/
    private void setCallBackHandler() {
        //フォーカスイベント変化用
        this.edttxtCurrentPass.setOnFocusChangeListener(this);
        // The same listener instance is attached to all three fields, so a change in any field
        // re-checks the whole form.
        this.edttxtNewPass.setOnFocusChangeListener(this);
        this.edttxtConfNewPass.setOnFocusChangeListener(this);
        //テキストが変化したとき(リアルタイム検知)
        this.edttxtCurrentPass.addTextChangedListener(this);
        this.edttxtNewPass.addTextChangedListener(this);
        this.edttxtConfNewPass.addTextChangedListener(this);
    }


    /**
    * (非 Javadoc)
    * @see jp.co.belnonex.ten.common.display.AbstractFragment#getFragmentId()
    * パスワード変更フラグメント表示
    */

    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv007;
    }

    /**
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(View)
     * 完了ボタン押下時コールバック
     */
    @Override
    public void onClick(View v) {
        //キーボードを非表示にする
        InputMethodManager imm = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before the dialog opens.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

      //保存確認ダイアログを表示する。
        AlertDialog.Builder b = CommonUtils.buildAlertDialog(this.getActivity());
        b.setMessage(R.string.dcv008_msg_confirm_save);
        // Only OK saves, and the result is set before finish so it is in place when the activity
        // ends.
        b.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                setPassword();
                activity.finish();
            }
        });
        // Cancel only dismisses the dialog and leaves the entries unchanged.
        b.setNegativeButton(R.string.str_cancel, null);
        // The dialog is not cancelable, so back or an outside tap cannot dismiss it; one of the
        // two buttons must be chosen.
        b.setCancelable(false);
        b.show();

    }

    /**
     * 現在のパスワード、新しいパスワードが条件を満たすかチェックする
     *
     * @return 入力域チェック結果
     */
    private final boolean isCheckPassword() {
        // retVal becomes true in only one branch: the new password and its confirmation are equal
        // and longer than seven characters, and the current password matched.
        boolean retVal = false;

        //現在のパスワード入力域より文字列取得
        final SpannableStringBuilder strCurrentPwd = (SpannableStringBuilder) this.edttxtCurrentPass
                .getText();

        // A blank current field shows no error but leaves canPass false, so Done stays disabled.
        boolean canPass = TextUtils.isEmpty(strCurrentPwd.toString()) ? false : true;
        if (!canPass) { //文字列が含まれていなかったとき
            this.txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
        } else {//文字列が含まれている状態の時
            // The stored password is read from settings on each check, that is on each keystroke
            // while the current field is filled.
            String strPwd = this.getCurrentSettingPassword();
            // 一致を確認
            if (strCurrentPwd.toString().equals(strPwd)) {
                canPass = true;
                this.txtErrorPwdMisMatch.setVisibility(View.INVISIBLE);
            } else {
                canPass = false;
                //エラー文表示
                this.txtErrorPwdMisMatch.setVisibility(View.VISIBLE);
            }
        }
        // 変更用のEidt Textチェック
        final SpannableStringBuilder strPwd = (SpannableStringBuilder) this.edttxtNewPass.getText();
        final SpannableStringBuilder strConfPwd = (SpannableStringBuilder) this.edttxtConfNewPass
                .getText();

        // While either new field is blank, no error is shown and the result stays false.
        if (TextUtils.isEmpty(strPwd.toString())
                || TextUtils.isEmpty(strConfPwd.toString())) {
            this.txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);
        } else {
            // The length must exceed PASSWORD_INPUT_MIN_LENGTH: 7 characters shows the length
            // error, while 8 passes on to the match check. Only the new field is measured; the
            // confirmation is covered by the equality check.
            if (strPwd.toString().length() <= PASSWORD_INPUT_MIN_LENGTH) {
                this.txtErrorNewPwdMisMatch.setText(this.activity.getResources().getString(
                        R.string.dcv007_msg_must_input_password_length));
                this.txtErrorNewPwdMisMatch.setVisibility(View.VISIBLE);
            } else {
                 // The length message and the mismatch message share one label, so its text is
                 // replaced before it is shown.
                 if (!strPwd.toString().equals(strConfPwd.toString())) {
                    this.txtErrorNewPwdMisMatch.setText(this.activity.getResources().getString(
                            R.string.dcv007_msg_unmatch_new_password));
                    this.txtErrorNewPwdMisMatch.setVisibility(View.VISIBLE);
                } else {
                    this.txtErrorNewPwdMisMatch.setVisibility(View.INVISIBLE);
                    // At this point the new entries pass, and the result is whatever the
                    // current-password check gave. For example, a matching 8-character pair with a
                    // wrong current password still returns false.
                    retVal = canPass;
                }
            }
        }
        return retVal;
    }


    private void setPassword() {
        // The new password is not checked again here; Done is enabled only when isCheckPassword
        // returned true at the last focus or text change.
        String strPassword = this.edttxtNewPass.getText().toString();
        this.exValue = new Dcv007ExtraValue();
        // The type marks the result as a password setting.
        this.exValue.setType(Dcv008ClildExpandableListAdapter.SettingType.PASSWORD);
        this.exValue.setPassWord(strPassword);

        this.setResultData(this.exValue);

    }

    /**
     * 設定されたパスワードを取得
     *
     * @return パスワード
     */
    private String getCurrentSettingPassword() {
        // Reads the password from the settings row returned by AppSettingDao.select.
        AppSettingDao appDao = new AppSettingDao(this.activity);
        return appDao.select().getPassword();
    }

    /**
     * 終処理
     * 各フラグメントで定義されたメンバの初期化を行う
     */
    @Override
    public void onDestroy() {
        // Field references are released before the superclass destroy runs.
        this.edttxtCurrentPass = null;
        this.edttxtNewPass = null;
        this.edttxtConfNewPass = null;
        this.btnDone = null;
        this.activity = null;
        this.exValue = null;
        super.onDestroy();
    }

    /**
     *  (非 Javadoc)
     * @see android.view.View.OnFocusChangeListener#onFocusChange(View, boolean)
     * 入力域がフォーカスを失ったとき、また取得したときに動作
     */
    @Override
    public void onFocusChange(View v, boolean isFocus) {
          InputMethodManager imm = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

          if(isFocus){ // 入力域にフォーカスが当たった時、キーボード表示
              // SHOW_FORCED asks the input method to show the keyboard for the field that gained
              // focus.
              imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
          }else{ //入力域からフォーカスがはずれたとき、キーボード非表示
              imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          }
          // Validation also runs on focus changes, not only on typing, so the Done state is
          // refreshed when the user moves between fields.
          boolean canComplete = this.isCheckPassword();
          //チェック結果によってボタンのenabledを変更
          if (canComplete) {
              this.btnDone.setEnabled(true);
          } else {
              this.btnDone.setEnabled(false);
          }
    }


    /**
    *  (非 Javadoc)
    * @see android.text.TextWatcher#onTextChanged(CharSequence, int, int, int)
    * テキスト変化時(確定動作ではない)に動作
    */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Runs on every text change in any of the three fields, so the Done state follows each
        // keystroke.
        boolean canComplete = this.isCheckPassword();

        if (canComplete) {
            this.btnDone.setEnabled(true);
        } else {
            this.btnDone.setEnabled(false);
        }
    }



    @Override
    public void afterTextChanged(Editable s) {
        // 未使用
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // 未使用
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        // Back is not intercepted and no result data is set here.
        return false;
    }

}
