/*
 * Shows the license text from a raw resource and lets the user agree to it or leave. When the
 * stored setting flag is false, Agree and Cancel are shown, and Agree becomes usable once the text
 * is scrolled near its end. Agreeing stores the flag and the EULA version and finishes. Cancel
 * asks for confirmation, and confirming sets the app state to FINISH before finishing. When the
 * flag is true, only OK is shown and it just closes the screen.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.core.widget.NestedScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.Globals;

/**
 * ライセンス同意画面のフラグメント
 * 
 */
public final class Dcv013Fragment extends AbstractFragment implements View.OnClickListener, DialogInterface.OnClickListener, NestedScrollView.OnScrollChangeListener {
	/**
	 * Pixels short of the bottom that still count as scrolled to the end.
	 */
	private static final int SCROLL_BOTTOM_MARGIN = 50;
	
	private Activity context = null;
	private AppSettingDao dao = null;
	private TextView lblLicense = null;
	private Button btnCancel = null;
	private Button btnAgree = null;
	private Button btnOk = null;
	/**
	 * Builder kept so that each Cancel shows a new confirmation dialog.
	 */
	private AlertDialog.Builder alertDialog = null;
	private NestedScrollView scrollView = null;
	
	@Override
	protected void initialize() {
		this.context = this.getActivity();
		this.dao = new AppSettingDao(this.context);
		
		this.lblLicense = (TextView) this.getView().findViewById(R.id.lbl_license);
		
		this.btnCancel = (Button)this.getView().findViewById(R.id.btn_cancel);
		this.btnAgree = (Button)this.getView().findViewById(R.id.btn_agree);
		this.btnOk = (Button)this.getView().findViewById(R.id.btn_ok);
		
		// Lines are read while the reader reports ready; empty lines are dropped and each kept
		// line gets the platform separator. Because the text is parsed as HTML, those separators
		// act as spaces, so visible breaks come from the markup in the resource.
		BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getResources().openRawResource(R.raw.license)));
		StringBuilder builder = new StringBuilder();
		try {
			while (reader.ready()) {
				String line = reader.readLine();
				if (!TextUtils.isEmpty(line)) {
					builder.append(line).append(System.getProperty("line.separator"));
				}
			}
		} catch (IOException e) {
			// On a read error, the text read so far is still shown.
			Log.wtf(this.getClass().getSimpleName(), e);
		}
		this.lblLicense.setText(HtmlCompat.fromHtml(builder.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
		
		this.btnCancel.setOnClickListener(this);
		this.btnAgree.setOnClickListener(this);
		this.btnOk.setOnClickListener(this);
		
		this.alertDialog = CommonUtils.buildAlertDialog(this.context);
		this.alertDialog.setMessage(this.getText(R.string.dcv013_confirm_agree));
		this.alertDialog.setCancelable(false);
		this.alertDialog.setPositiveButton(this.getText(R.string.str_ok), this);
		this.alertDialog.setNegativeButton(this.getText(R.string.str_cancel), this);
		
		this.scrollView = (NestedScrollView)this.getView().findViewById(R.id.scroll_view);
		this.scrollView.setOnScrollChangeListener(this);
		
		{
			// The flag chooses the mode: true gives the OK-only view, false the Agree and Cancel
			// pair.
			boolean dispLicense = this.dao.select().getUndispLicense();
			this.btnAgree.setVisibility(dispLicense? View.GONE: View.VISIBLE);
			this.btnCancel.setVisibility(dispLicense? View.GONE: View.VISIBLE);
			this.btnOk.setVisibility(dispLicense? View.VISIBLE: View.GONE);
		}
	}
	
	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv013;
	}
	
	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// キャンセル or OKボタンクリック
		if (this.btnCancel.getVisibility() == View.VISIBLE) {
			// Back acts as Cancel, with its confirmation, or as OK, whichever is shown; with
			// neither shown, nothing happens.
			this.onClick(this.btnCancel);
		} else if (this.btnOk.getVisibility() == View.VISIBLE) {
			this.onClick(this.btnOk);
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.context = null;
		this.dao = null;
		this.lblLicense = null;
		this.btnCancel = null;
		this.btnAgree  = null;
		this.btnOk = null;
		this.alertDialog = null;
	}
	
	/**
	 * 処理終了
	 */
	private void finish() {
		this.context.finish();
	}
	
	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_agree) {
			// The agreement and the EULA version are both stored before the screen closes.
			dao.updateDispLicense(true);
			((AbstractActivity)this.getActivity()).saveEULAVersionCode();
			finish();
		} else if (v.getId()==R.id.btn_ok) {
			finish();
		} else {
			// Any other view, which here can only be Cancel, opens the confirmation, which is not
			// cancelable.
			this.alertDialog.show();
		}
	}
	
	/* (非 Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive button acts; the negative one just lets the dialog close and keeps the
		// user on the license.
		if (which == DialogInterface.BUTTON_POSITIVE) { 
			((Globals)this.context.getApplication()).setStat(Globals.AppStat.FINISH);
			// ライセンス画面を終了
			finish();
		} 
	}
	
	@Override
	public void onScrollChange(NestedScrollView nestedScrollView, int sx, int sy, int osx, int osy) {
		// Agree is enabled once the bottom of the viewport is within 50 px of the content's end,
		// and nothing here disables it again. Example: content 2000 px high in an 800 px view
		// enables it from sy 1150, since 1150 + 800 = 1950 = 2000 - 50.
		View view = this.scrollView.getChildAt(0);
		if (sy+nestedScrollView.getHeight() >= view.getHeight()-SCROLL_BOTTOM_MARGIN) {
			this.btnAgree.setEnabled(true);
		}
	}
	
}
