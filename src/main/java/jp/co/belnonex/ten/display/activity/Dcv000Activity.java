/*
 * Hosts the video list screen. The base activity takes its layout, menu and Dcv000Fragment from
 * the overrides here, and the menu button toggles the fragment's drawer.
 */
package jp.co.belnonex.ten.display.activity;

import android.view.MenuItem;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv000Fragment;

/**
 * 画面遷移 - 映像一覧アクティビティ
 *
 */
public class Dcv000Activity extends AbstractActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// Back handling is set up again on every resume, after the base onResume has run.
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
		return R.menu.dcv000;
	}

	@Override
	protected AbstractFragment createFragment() {
		return new Dcv000Fragment();
	}

	/**
	 * Only the menu item is handled. The cast throws ClassCastException unless the hosted fragment
	 * is an AbstractDrawerFragment.
	 */
	@Override
	protected void onOptionsItemSelectedEx(MenuItem item) {
		// メニューボタンでDrawerを開閉
		if (item.getItemId() == R.id.action_menu) {
			((AbstractDrawerFragment) getFragment()).pushMenuInfo();
		}
	}
}
