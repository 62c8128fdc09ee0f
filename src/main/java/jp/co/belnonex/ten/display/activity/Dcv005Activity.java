/*
 * Hosts the video playback screen. It supplies the shared main layout, the dcv005 menu and a new
 * Dcv005Fragment to the AbstractActivity hooks, and it routes the share, save and drawer menu taps
 * to that fragment.
 */
package jp.co.belnonex.ten.display.activity;

import android.view.MenuItem;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv009ExtraValue;
import jp.co.belnonex.ten.display.fragments.Dcv005Fragment;

/**
 * 画面遷移 - 動画再生アクティビティ
 *
 */
public class Dcv005Activity extends AbstractActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after super.onResume() on every resume. initialize() is empty, so nothing else is
		// prepared here.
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
		return R.menu.dcv005;
	}

	@Override
	protected AbstractFragment createFragment() {
		return new Dcv005Fragment();
	}

	@Override
	protected void onOptionsItemSelectedEx(MenuItem item) {
		// Share and save open the same options dialog and differ only in the Mode passed. The
		// casts hold only because createFragment() returns a Dcv005Fragment, and the drawer branch
		// also needs that fragment to be an AbstractDrawerFragment. Other item ids do nothing.
		final int id = item.getItemId();
		if (id == R.id.action_share) {
			// 共有
			((Dcv005Fragment) getFragment()).openDialogShareOptions(Dcv009ExtraValue.Mode.SHARE);
		} else if (id == R.id.action_save) {
			// 保存
			((Dcv005Fragment) getFragment()).openDialogShareOptions(Dcv009ExtraValue.Mode.SAVE);
		} else if (id == R.id.action_menu) {
			// Drawerを開閉
			((AbstractDrawerFragment) getFragment()).pushMenuInfo();
		}
	}
}
