/*
 * An ExpandableListView that always measures its height to fit every row, so the view around it
 * scrolls instead of this one.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * スクロールせず、全行が入る高さに広がる展開リストビューです（一覧の行の中に置くため）。
 */
public class FtenCustomFixedExpandableListView extends ExpandableListView {

	public FtenCustomFixedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets the list measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is shifted right by two because a MeasureSpec keeps its mode in the top two
		// bits.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
