/*
 * Draws one dot per page of an attached ViewPager in a single centred row, dark grey for the
 * current page and light grey for the rest. setViewPager moves a page-change listener from the old
 * pager to the new one, and each page selection redraws the dots and forwards the position to an
 * optional listener. Size follows the page count at measure time; without a pager or adapter
 * nothing is drawn.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ビューページャーのページ位置を点で表示するビューです。
 */
public class FtenCustomIndicatorView extends View {

	/** ページ選択の通知先 */
	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}

	/** 点の半径（dp） */
	private static final float DOT_RADIUS_DP = 4f;
	/** 点の間隔（中心間, dp） */
	private static final float DOT_SPACING_DP = 16f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixels per dp, read once so the dp constants can be converted in both measure and draw.
	 */
	private final float density;
	private ViewPager viewPager = null;
	private OnPageSelectedListener onPageSelectedListener = null;

	/** ページャーのページ変更を受けて再描画し、通知します */
	private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			invalidate();
			if (onPageSelectedListener != null) onPageSelectedListener.onPageSelected(position);
		}
	};

	public FtenCustomIndicatorView(Context context) {
		this(context, null);
	}

	public FtenCustomIndicatorView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FtenCustomIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		density = getResources().getDisplayMetrics().density;
	}

	/**
	 * 表示対象のページャーを設定します。null で解除します。
	 * @param viewPager ページャー
	 */
	public void setViewPager(ViewPager viewPager) {
		// Detaching from the previous pager first stops it from driving this view once it has been
		// replaced.
		if (this.viewPager != null) this.viewPager.removeOnPageChangeListener(pageChangeListener);
		this.viewPager = viewPager;
		if (viewPager != null) viewPager.addOnPageChangeListener(pageChangeListener);
		// A new pager can have a different page count, so the width is measured again as well as
		// redrawn.
		requestLayout();
		invalidate();
	}

	/**
	 * ページ選択の通知先を設定します。
	 * @param listener 通知先
	 */
	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		this.onPageSelectedListener = listener;
	}

	/** @return ページ数（ページャー・アダプタがなければ 0） */
	private int getPageCount() {
		return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float spacing = DOT_SPACING_DP * density;
		// Example: density 2 and three pages give spacing 32 px, a width of 96 px plus horizontal
		// padding and a height of 32 px plus vertical padding; resolveSize then applies the
		// parent's limits.
		int width = (int) (getPageCount() * spacing) + getPaddingLeft() + getPaddingRight();
		int height = (int) spacing + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) return;
		float radius = DOT_RADIUS_DP * density;
		float spacing = DOT_SPACING_DP * density;
		int current = viewPager.getCurrentItem();
		// The row of dots is centred in the view.
		float x = (getWidth() - (count - 1) * spacing) / 2f;
		// Example: width 200 px, three dots, spacing 32 px: x = (200 - 64) / 2 = 68, so the
		// centres fall at 68, 100 and 132, symmetric about 100.
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(x + i * spacing, y, radius, paint);
		}
	}
}
