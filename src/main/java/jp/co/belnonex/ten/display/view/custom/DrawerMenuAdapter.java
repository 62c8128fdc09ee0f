package jp.co.belnonex.ten.display.view.custom;

import java.util.List;

/**
 * ドロワーメニューのアダプタです（位置 = メニュー項目の順）。
 */
public final class DrawerMenuAdapter extends FtenCustomViewListAdapter<DrawerMenuView> {

	/**
	 * コンストラクタ
	 * @param views メニュー行のリスト
	 */
	public DrawerMenuAdapter(List<DrawerMenuView> views) {
		super(views);
	}
}
