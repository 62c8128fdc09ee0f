/*
 * Collects share or save options in a dialog and hands them to the fragment that opened it.
 * onCreateDialog inflates the layout and keeps the radio group and four check boxes in fields. The
 * OK button routes to onClick, which reads the "mode" argument and those views into a
 * Dcv009ExtraValue, dismisses the dialog and calls the target fragment's onActivityResult directly
 * with an intent carrying the value. Callers must set a target fragment and a "mode" argument
 * before showing it, and onClick relies on the view fields that onDestroy later clears.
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
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv009ExtraValue;

/**
 * Dcv005画面の共有・保存オプションを選択するダイアログです。<br>
 * 引数"mode"に{@link Dcv009ExtraValue.Mode}を受け取り、OKで選択内容を
 * ターゲットフラグメントのonActivityResultへ返します。キャンセル時は何も返しません。
 */
public final class Dcv009DialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

	/** コンテンツ選択 */
	private RadioGroup radioContents = null;
	/** 時刻 */
	private CheckBox chkTime = null;
	/** 速度 */
	private CheckBox chkSpeed = null;
	/** 加速度 */
	private CheckBox chkAccel = null;
	/** GPS */
	private CheckBox chkGps = null;

	/**
	 * 参照をnullに設定します。<br>
	 */
	@Override
	public void onDestroy() {
		// Cleared before the superclass call; onClick dereferences these fields, so it can only
		// work while the dialog's views are still held.
		this.radioContents = null;
		this.chkTime = null;
		this.chkSpeed = null;
		this.chkAccel = null;
		this.chkGps = null;

		super.onDestroy();
	}

	/**
	 * ダイアログを作成して返します。<br>
	 * @param savedInstanceState 引数で受け取ったBudle
	 * @return 作成したダイアログ
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Activity activity = this.getActivity();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent because AlertDialog.setView below supplies the container; the
		// findViewById calls then search only this detached tree.
		View view = inflater.inflate(R.layout.fragment_dcv009_dialog, null);

		this.radioContents = (RadioGroup) view.findViewById(R.id.radio_group_contents);
		this.chkTime = (CheckBox) view.findViewById(R.id.chk_time);
		this.chkSpeed = (CheckBox) view.findViewById(R.id.chk_speed);
		this.chkAccel = (CheckBox) view.findViewById(R.id.chk_accel);
		this.chkGps = (CheckBox) view.findViewById(R.id.chk_gps);

		// OKのみ結果を返す。キャンセルはダイアログを閉じるだけ
		AlertDialog.Builder dialogBuilder = CommonUtils.buildAlertDialog(activity);
		dialogBuilder.setTitle(R.string.dcv009_title);
		// Passing this routes the OK press to onClick, and the which value it receives becomes the
		// result code.
		dialogBuilder.setPositiveButton(this.getText(R.string.str_ok), this);
		dialogBuilder.setNegativeButton(this.getText(R.string.str_cancel), null);
		dialogBuilder.setView(view);

		return dialogBuilder.create();
	}

	/**
	 * OKボタン押下時の処理です。<br>
	 * @param di ダイアログ
	 * @param which ボタン種別(DialogInterface.BUTTON_POSITIVE)
	 */
	@Override
	public void onClick(DialogInterface di, int which) {

		Dcv009ExtraValue value = new Dcv009ExtraValue();
		// The argument is cast straight to Mode: a missing "mode" key gives a null mode, and a
		// fragment with no arguments at all throws here.
		value.setMode((Dcv009ExtraValue.Mode) this.getArguments().getSerializable("mode"));

		// 選択されたコンテンツ(未選択は写真)
		int checkedId = this.radioContents.getCheckedRadioButtonId();
		// Example: with the map button checked, checkedId equals R.id.radio_map and the value gets
		// MAP; with nothing checked, getCheckedRadioButtonId returns -1 and falls through to
		// PHOTO.
		if (checkedId == R.id.radio_map) {
			value.setContents(Dcv009ExtraValue.ContentType.MAP);
		} else if (checkedId == R.id.radio_video) {
			value.setContents(Dcv009ExtraValue.ContentType.VIDEO);
		} else {
			value.setContents(Dcv009ExtraValue.ContentType.PHOTO);
		}

		value.setTime(this.chkTime.isChecked());
		value.setSpeed(this.chkSpeed.isChecked());
		value.setAccel(this.chkAccel.isChecked());
		value.setGps(this.chkGps.isChecked());
		// The dialog is dismissed before the result is delivered, so the target fragment handles
		// it with the dialog already closing.
		di.dismiss();

		Intent intent = new Intent();
		// The extra key is the value's own getName(), so the receiver must read it back under that
		// same name.
		intent.putExtra(value.getName(), value);
		// Dcv005Fragmentはリクエストコードのみで判定する(結果コードはBUTTON_POSITIVE=-1)
		this.getTargetFragment().onActivityResult(this.getTargetRequestCode(), which, intent);
	}
}
