package jp.co.belnonex.ten.display.view.custom;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 作成済みのビューをそのまま並べるリストアダプタです（DrawerMenuAdapter, ShareAppAdapter の共通部）。
 * @param <V> 行ビューの型
 */
public abstract class FtenCustomViewListAdapter<V extends View> extends BaseAdapter {
	/** 行ビュー（位置順） */
	private final List<V> views;

	/**
	 * コンストラクタ
	 * @param views 行ビューのリスト
	 */
	protected FtenCustomViewListAdapter(List<V> views) {
		super();
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public V getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The prebuilt view is returned and convertView ignored.
		return views.get(position);
	}
}
