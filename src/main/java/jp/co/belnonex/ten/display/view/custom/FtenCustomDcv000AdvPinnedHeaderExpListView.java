package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * Adventureリスト用の固定ヘッダ付き拡張リストビューです。<br/>
 * ヘッダは FtenCustomDcv000RowAdvHeader で作ります。
 */
public class FtenCustomDcv000AdvPinnedHeaderExpListView extends FtenCustomDcv000PinnedHeaderExpListView {

	public FtenCustomDcv000AdvPinnedHeaderExpListView(Context context) {
		super(context);
	}

	public FtenCustomDcv000AdvPinnedHeaderExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FtenCustomDcv000AdvPinnedHeaderExpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected AbstractFtenCustomRowHeader createHeaderView(Dcv000RowData row) {
		// The group row (built by Dcv004ExpandableListAdapter) lends its thumbnail, so no second
		// download is started; while it has none yet, the header requests its own.
		Bitmap bmp = ((FtenCustomDcv000RowAdvHeader) row.getView()).getBmpThumb();
		FtenCustomDcv000RowAdvHeader header = new FtenCustomDcv000RowAdvHeader(getContext(), row, false, bmp);
		header.setVisibilitySplitter(true);
		header.setVisibilityIndicator(true);
		return header;
	}
}
