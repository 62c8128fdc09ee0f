/*
 * A GridView that ignores the height limit from its parent and asks for a height that holds every
 * row, so it never needs to scroll itself.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * スクロールせず、全項目が入る高さに広がるグリッドビューです。
 */
public class FtenCustomFixedGridView extends GridView {

	public FtenCustomFixedGridView(Context context) {
		super(context);
	}

	public FtenCustomFixedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FtenCustomFixedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets GridView measure every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, since its mode sits
		// in the top two bits; the width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
