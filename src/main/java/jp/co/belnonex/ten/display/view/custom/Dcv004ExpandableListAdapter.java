/*
 * Builds every group as an Adventure header and every child as an Adventure row, both with the
 * false flag, so the base adapter's checks for nested children, events and loop recordings are
 * skipped.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.view.View;

import java.util.List;

import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * Adventure動画リストのアダプタです。<br/>
 * グループ = Adventure の連続1件、子 = そのチャプターです。
 */
public final class Dcv004ExpandableListAdapter extends Dcv000ExpandableListAdapter {

	/**
	 * コンストラクタ
	 * @param fragment	フラグメント
	 * @param groups	Adventure行のリスト
	 */
	public Dcv004ExpandableListAdapter(AbstractFragment fragment, List<Dcv000RowData> groups) {
		super(fragment, groups);
	}

	@Override
	protected View createGroupView(Context context, Dcv000RowData row) {
		return new FtenCustomDcv000RowAdvHeader(context, row, false);
	}

	@Override
	protected View createChildView(Context context, Dcv000RowData row, int childPosition, int childCount) {
		// Example: three chapters get TOP, MID and BOTTOM; a single chapter gets TOP, since
		// position 0 is tested first.
		return new FtenCustomDcv000RowAdv(context, row, getPosition(childPosition, childCount), childCount, false);
	}
}
