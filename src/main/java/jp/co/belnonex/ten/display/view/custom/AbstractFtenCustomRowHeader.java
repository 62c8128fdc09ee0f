/*
 * Base for group-header rows: a LinearLayout whose subclasses must report, through getElement, the
 * Dcv000RowData they display.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.widget.LinearLayout;

import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * グループ行（ヘッダ行）レイアウトの基底クラスです。<br/>
 * 固定ヘッダ（FtenCustomDcv000PinnedHeaderExpListView）としても使われます。
 */
public abstract class AbstractFtenCustomRowHeader extends LinearLayout {

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public AbstractFtenCustomRowHeader(Context context) {
		super(context);
	}

	/**
	 * この行が表示しているデータを返します。
	 * @return 行データ
	 */
	public abstract Dcv000RowData getElement();
}
