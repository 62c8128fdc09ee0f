/*
 * Lists prebuilt ShareAppView rows, each returned as-is for its position by the shared base
 * adapter.
 */
package jp.co.belnonex.ten.display.view.custom;

import java.util.List;

/**
 * 共有先アプリ選択ダイアログのアダプタです。
 */
public final class ShareAppAdapter extends FtenCustomViewListAdapter<ShareAppView> {

	/**
	 * コンストラクタ
	 * @param views 共有先アプリ行のリスト
	 */
	public ShareAppAdapter(List<ShareAppView> views) {
		super(views);
	}
}
