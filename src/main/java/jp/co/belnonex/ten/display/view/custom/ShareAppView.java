/*
 * One row of the share-target list, inflated from its own layout, with an icon and a title set
 * directly by the caller. It also stores a ComponentName, which stays null until setComponentName
 * is called.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnonex.ten.R;

/**
 * 共有先アプリ選択ダイアログの1行（アプリのアイコン + 名前）です。<br/>
 * 選ばれたときの起動先としてコンポーネント名を持ちます。
 */
public final class ShareAppView extends LinearLayout {
	private final ImageView imgIcon;
	private final TextView lblTitle;
	/** 共有先のコンポーネント */
	private ComponentName componentName = null;

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public ShareAppView(Context context) {
		super(context);
		// Inflating with this as root puts the layout's views inside this row, so the lookups
		// below find them.
		LayoutInflater.from(context).inflate(R.layout.ften_custom_share_app_row, this);
		imgIcon = findViewById(R.id.img_icon);
		lblTitle = findViewById(R.id.lbl_title);
	}

	/**
	 * @param icon アプリのアイコン
	 */
	public void setIcon(Drawable icon) {
		imgIcon.setImageDrawable(icon);
	}

	/**
	 * @param title アプリの名前
	 */
	public void setTitleText(CharSequence title) {
		lblTitle.setText(title);
	}

	public ComponentName getComponentName() {
		return componentName;
	}

	public void setComponentName(ComponentName componentName) {
		this.componentName = componentName;
	}
}
