/*
 * Supplies a ViewPager with prebuilt FtenCustomVideoView pages, one for each non-empty movie path
 * of the entity. The views are created in the constructor and kept in a list for the adapter's
 * lifetime. instantiateItem adds the stored view to the container and destroyItem only removes it,
 * so the same instance, with its player, returns when that page is shown again.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;

/**
 * 動画ビューのページャーアダプタです。<br/>
 * 動画ファイル1、2（設定されているもの）の順に1ページずつ持ちます。ページ番号 = 動画の番号です。
 */
public final class FtenCustomVideoViewPagerAdapter extends PagerAdapter {
	/** 各ページの動画ビュー（ページャーに載る前から使えるよう、先に作ります） */
	private final List<FtenCustomVideoView> views = new ArrayList<>();

	/**
	 * コンストラクタ
	 * @param context	コンテキスト
	 * @param entity	動画情報
	 */
	public FtenCustomVideoViewPagerAdapter(Context context, MovieInfoEntity entity) {
		super();
		// TextUtils.isEmpty treats null and empty alike, so the page count is 0, 1 or 2.
		if (!TextUtils.isEmpty(entity.getFilePathMovie())) {
			views.add(new FtenCustomVideoView(context));
		}
		if (!TextUtils.isEmpty(entity.getFilePathMovie2())) {
			views.add(new FtenCustomVideoView(context));
		}
	}

	/**
	 * @param position ページ番号
	 * @return そのページの動画ビュー
	 */
	public FtenCustomVideoView getVideoView(int position) {
		return views.get(position);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final FtenCustomVideoView view = views.get(position);
		container.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
