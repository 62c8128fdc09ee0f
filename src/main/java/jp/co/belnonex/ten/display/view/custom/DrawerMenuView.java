/*
 * One drawer-menu row, inflated from its own layout, holding an icon and a title whose contents
 * are set from resource ids.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnonex.ten.R;

/**
 * ドロワーメニューの1行（アイコン + 項目名）です。
 */
public final class DrawerMenuView extends LinearLayout {
	private final ImageView imgIcon;
	private final TextView lblTitle;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public DrawerMenuView(Context context) {
		super(context);
		// Inflating with this as root adds the layout's views into this LinearLayout, so the
		// lookups below find them.
		LayoutInflater.from(context).inflate(R.layout.ften_custom_drawer_menu_row, this);
		imgIcon = findViewById(R.id.img_icon);
		lblTitle = findViewById(R.id.lbl_title);
	}

	/**
	 * @param resId アイコンのリソースID
	 */
	public void setImageResource(int resId) {
		imgIcon.setImageResource(resId);
	}

	/**
	 * @param resId 項目名の文字列リソースID
	 */
	public void setTitleText(int resId) {
		lblTitle.setText(resId);
	}
}
