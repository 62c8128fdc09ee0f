/*
 * Hosts the settings screen: a Dcv008Fragment in the shared main layout with the dcv000 menu. The
 * base back setup runs on every resume, and the only menu item handled is the drawer toggle, which
 * is forwarded to the fragment.
 */
package jp.co.belnonex.ten.display.activity;

import android.view.MenuItem;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.fragments.Dcv008Fragment;

/**
 * 画面遷移 - 設定アクティビティ
 *
 */
public class Dcv008Activity extends AbstractActivity {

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
		// Drawerの開閉ボタンのみ(映像一覧と同じメニュー)
		return R.menu.dcv000;
	}

	@Override
	protected AbstractFragment createFragment() {
		return new Dcv008Fragment();
	}

	/**
	 * Other item ids are ignored. The cast works because createFragment() returns a
	 * Dcv008Fragment, which extends AbstractDrawerFragment.
	 */
	@Override
	protected void onOptionsItemSelectedEx(MenuItem item) {
		// メニューボタンでDrawerを開閉
		if (item.getItemId() == R.id.action_menu) {
			((AbstractDrawerFragment) getFragment()).pushMenuInfo();
		}
	}
}
