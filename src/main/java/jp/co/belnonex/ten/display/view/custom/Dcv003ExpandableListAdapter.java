/*
 * Shows every group as an event row built with the false flag, in place of the base adapter's date
 * or Adventure header. Children, when a row reports any, still come from the base createChildView,
 * and each row's view is built once and then reused.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * イベント動画リストのアダプタです。<br/>
 * グループ = イベント1件（子なし）。クリックはグループクリックで受けます。
 */
public final class Dcv003ExpandableListAdapter extends Dcv000ExpandableListAdapter {

	/**
	 * コンストラクタ
	 * @param fragment	フラグメント
	 * @param groups	イベント行のリスト
	 */
	public Dcv003ExpandableListAdapter(AbstractFragment fragment, List<Dcv000RowData> groups) {
		super(fragment, groups);
	}

	@Override
	protected View createGroupView(Context context, Dcv000RowData row) {
		return new FtenCustomDcv000RowEvent(context, row, false);
	}
}
