/*
 * Hosts full-screen video playback with the shared main layout, a Dcv005FragmentFull and the
 * dcv_none menu. It has no menu-item handling of its own, and it repeats the base back setup after
 * each resume.
 */
package jp.co.belnonex.ten.display.activity;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv005FragmentFull;

/**
 * 画面遷移 - 動画全画面再生アクティビティ
 *
 */
public class Dcv005ActivityFull extends AbstractActivity {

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
		return new Dcv005FragmentFull();
	}
}
