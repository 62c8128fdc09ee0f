/*
 * Builds the header row of a plain movie group. It shows the detect time, plus the date unless the
 * row is an AR recording, which gets chapter artwork and extra top spacing instead. The row
 * background marks whether the movie path is empty. Callers toggle the splitter and indicator
 * views, and getElement returns the row data stored in commitView.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;

/**
 * 動画データ親1レイアウトクラス
 *
 */
public class FtenCustomDcv000RowHeader extends AbstractFtenCustomRowHeader {

	/** 日付を除去した場合にセルの上部にpaddingを追加する */
	private static final int PAD_TOP = 10;
	private ImageView imgBg = null;
	private ImageView imgSplitter = null;
	private ImageView imgIndicator = null;
	private TextView txtTime = null;
	private TextView txtDate = null;
	/**
	 * Set once in commitView and returned by getElement.
	 */
	private Dcv000RowData element = null;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param data データ
	 */
	public FtenCustomDcv000RowHeader(Context context,Dcv000RowData data) {
		super(context);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ften_custom_dcv000_row_header, this);
		imgBg = findViewById( R.id.img_bg );
		txtTime = findViewById( R.id.txt_time );
		txtDate = findViewById( R.id.txt_date );
		imgSplitter = findViewById( R.id.img_splitter_open );
		imgIndicator = findViewById( R.id.img_indicator );
		commitView(data);
	}

	@Override
	public Dcv000RowData getElement() {
		return element;
	}

	/**
	 * 画面成型
	 */
	private void commitView(Dcv000RowData data) {
		element = data;
		long utcDetectTime = data.getArData().getDetectDate();
		//ARデータならば日付を表示しない
		if(data.getTriggerType() == Const.TriggerTypes.AR_REC.getValue()){
			// AR rows drop the date and comma, switch to chapter artwork and icon, and use the AR
			// time style.
			txtDate.setVisibility( View.GONE );
			((TextView)findViewById(R.id.txt_comma)).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.img_bg)).setImageResource(R.drawable.list_bg_chapter);
			((ImageView)findViewById(R.id.img_icon)).setImageResource(R.drawable.icon_chapter);
			TextViewCompat.setTextAppearance(txtTime,
			        R.style.StyleRowAr);
			//日付領域が消えたのでpaddingを追加する
			LinearLayout layout = findViewById(R.id.layout_item);
			// setPadding takes pixels, so PAD_TOP adds 10 px at the top, not 10 dp.
			layout.setPadding(0, PAD_TOP, 0, 0);
			((Space)findViewById(R.id.space)).setVisibility(View.VISIBLE);
			((Space)findViewById(R.id.space2)).setVisibility(View.VISIBLE);
		}else{
			String date = CommonUtils.getStringDate(getContext(), utcDetectTime);
			txtDate.setText(date);
		}
		// An empty movie path gives the unconfirmed_line_bg_color setting as the background; any
		// other path gives white.
		this.setBackgroundColor(
				element.getMoviePath().isEmpty()
				? SettingProperties.getInstance().getHexInteger("unconfirmed_line_bg_color")
				:Color.WHITE);
		String time = getResources().getString( R.string.format_time );
		time = DateTimeBuilder.getInstance().format(time, utcDetectTime);
		txtTime.setText(time);
	}
	public final void setVisibilitySplitter(final boolean isVisible){
		// GONE rather than INVISIBLE, so the hidden splitter takes no space in the layout.
		imgSplitter.setVisibility(isVisible?View.VISIBLE : View.GONE);
	}
	public final void setVisibilityIndicator(final boolean isVisible){
		imgIndicator.setVisibility(isVisible?View.VISIBLE : View.GONE);
	}
}
