/*
 * Shows the app's usage instructions as four images in a ViewPager with a page indicator and Prev,
 * Next and Got it buttons. initialize wires everything once, guarded by context still being null.
 * The indicator's page-selected callback keeps the buttons in step with the current page. Both Got
 * it and the back key end the screen through finish, which returns a result marked as checked.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv012ExtraValue;
import jp.co.belnonex.ten.display.view.custom.FtenCustomIndicatorView;

/**
 * アプリ使い方説明画面のフラグメント
 * 
 */
public final class Dcv012Fragment extends AbstractFragment {
	
	/**
	 * Also serves as the once-only flag for initialize: it stays null until the first call sets
	 * it.
	 */
	private Activity context = null;
	private ViewPager viewPager = null;
	private FtenCustomIndicatorView indicator = null;
	private Button btnPrev = null;
	private Button btnNext = null;
	private Button btnGotit = null;
	
	@Override
	protected void initialize() {
		if (this.context == null) {
			this.context = this.getActivity();
			
			this.viewPager = (ViewPager) this.getView().findViewById(R.id.pager);
			this.viewPager.setAdapter(new ViewPagerAdapter(this.context));
			
			this.indicator = (FtenCustomIndicatorView) this.getView().findViewById(R.id.indicator);
			this.indicator.setViewPager(this.viewPager);
			// On the last page Got it replaces Next, and Prev keeps whatever visibility it had. On
			// other pages Next shows, and Prev is hidden only on page 0. With four pages, page 3
			// shows Got it and page 0 shows only Next.
			this.indicator.setOnPageSelectedListener(new FtenCustomIndicatorView.OnPageSelectedListener() {
				@Override
				public void onPageSelected(int position) {
					int current = Dcv012Fragment.this.viewPager.getCurrentItem();
					int maxCount = Dcv012Fragment.this.viewPager.getAdapter().getCount() - 1;
					if (current == maxCount) {
						Dcv012Fragment.this.btnGotit.setVisibility(View.VISIBLE);
						Dcv012Fragment.this.btnNext.setVisibility(View.GONE);
					} else {
						Dcv012Fragment.this.btnGotit.setVisibility(View.GONE);
						Dcv012Fragment.this.btnNext.setVisibility(View.VISIBLE);
						Dcv012Fragment.this.btnPrev.setVisibility((current == 0) ? View.GONE : View.VISIBLE);
					}
				}
			});
			
			this.btnPrev = (Button) this.getView().findViewById(R.id.btn_prev);
			this.btnPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Going back from page 0 gives -1, which is ignored.
					int current = Dcv012Fragment.this.viewPager.getCurrentItem() - 1;
					if (current == -1) {
						return;
					}
					Dcv012Fragment.this.viewPager.setCurrentItem(current, true);
				}
			});
			
			this.btnNext = (Button) this.getView().findViewById(R.id.btn_next);
			this.btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Example: with four pages, Next on page 3 gives 4, equal to the count, so
					// nothing happens.
					int current = Dcv012Fragment.this.viewPager.getCurrentItem() + 1;
					if (current == Dcv012Fragment.this.viewPager.getAdapter().getCount()) {
						return;
					}
					Dcv012Fragment.this.viewPager.setCurrentItem(current, true);
				}
			});
			
			this.btnGotit = (Button) this.getView().findViewById(R.id.btn_got_it);
			this.btnGotit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Dcv012Fragment.this.finish();
				}
			});
		}
	}
	
	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv012;
	}
	
	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		// Back counts the same as Got it: the result is marked checked, and returning true
		// consumes the key.
		this.finish();
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.indicator != null) {
			// Detaching releases the indicator's link to the pager once the screen is destroyed.
			this.indicator.setViewPager(null);
			this.indicator = null;
		}
	}
	
	/**
	 * 処理終了
	 */
	private void finish() {
		// The result is checked true whatever page the user stopped on, so leaving early still
		// counts.
		Dcv012ExtraValue extraValue = new Dcv012ExtraValue();
		extraValue.setChecked(true);
		this.setResultData(extraValue);
		this.context.finish();
	}
	
	/**
	 * ビューページャーアダプタ
	 * 
	 */
	private final class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Each page's ImageView is created once in the constructor and reused: instantiateItem
		 * adds the same view back and destroyItem removes it from the container.
		 */
		private final ArrayList<ImageView> views = new ArrayList<ImageView>();
		
		/**
		 * コンストラクタ
		 */
		public ViewPagerAdapter(Activity activity) {
			// Page order follows this array; adding an id adds a page and moves the Got it page to
			// the new end.
			int[] resources = new int[] {
					R.drawable.instruction_1,
					R.drawable.instruction_2,
					R.drawable.instruction_3,
					R.drawable.instruction_4,
			};
			for (int id : resources) {
				ImageView view = new ImageView(activity);
				view.setImageResource(id);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Full width with height taken from the image; FIT_CENTER scales each image to fit
				// without cropping.
				view.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				this.views.add(view);
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView view = this.views.get(position);
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Items are the page views themselves, so an identity comparison matches a page to its
			// object.
			return view == object;
		}
		
		@Override
		public int getCount() {
			return this.views.size();
		}
	}
	
}
