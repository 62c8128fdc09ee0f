/*
 * A ViewPager subclass that adds nothing beyond the two standard constructors, so layouts and code
 * can name this type.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 動画再生画面のビューページャーです。
 */
public class FtenCustomViewPager extends ViewPager {

	public FtenCustomViewPager(Context context) {
		super(context);
	}

	public FtenCustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
