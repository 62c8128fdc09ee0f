/*
 * Wraps a Dcv007Fragment in the shared main layout with the dcv_none menu. The activity holds no
 * state and its initialize() is empty, so screen behavior lives in the fragment or the base class.
 * Each resume calls the base back setup after super.onResume().
 */
package jp.co.belnonex.ten.display.activity;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv007Fragment;

/**
 * 画面遷移 - パスワード変更アクティビティ<br>
 * 設定画面(Dcv008Fragment)から結果待ちで起動され、Dcv007Fragmentの結果を返して閉じる。
 */
public class Dcv007Activity extends AbstractActivity {

	@Override
	protected void onResume() {
		super.onResume();
		super.initBackProcess();
	}

	@Override
	protected void initialize() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected int getMenuId() {
		return R.menu.dcv_none;
	}

	@Override
	protected AbstractFragment createFragment() {
		return new Dcv007Fragment();
	}
}
