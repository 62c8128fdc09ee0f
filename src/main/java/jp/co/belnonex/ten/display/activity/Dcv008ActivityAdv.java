/*
 * Wraps a Dcv008FragmentAdv in the shared main layout with the dcv_none menu. The activity has no
 * fields and an empty initialize(), so input and result handling belong to the fragment or the
 * base class. The base back setup runs after every resume.
 */
package jp.co.belnonex.ten.display.activity;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv008FragmentAdv;

/**
 * 画面遷移 - 冒険録画設定アクティビティ<br>
 * 設定画面(Dcv008Fragment)から結果待ちで起動され、Dcv008FragmentAdvの結果を返して閉じる。
 */
public class Dcv008ActivityAdv extends AbstractActivity {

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
		return new Dcv008FragmentAdv();
	}
}
