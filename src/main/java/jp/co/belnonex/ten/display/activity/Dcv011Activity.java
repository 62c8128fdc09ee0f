/*
 * Hosts the live video screen by supplying a Dcv011Fragment, the shared main layout and the
 * dcv_none menu to the base activity. Initialization is empty, and each resume runs the base back
 * setup after super.onResume().
 */
package jp.co.belnonex.ten.display.activity;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv011Fragment;

/**
 * 画面遷移 - ライブ映像アクティビティ
 *
 */
public class Dcv011Activity extends AbstractActivity {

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
		return new Dcv011Fragment();
	}
}
