/*
 * Builds the parent row for a single event recording. It shows the detect date and time and an
 * icon chosen by trigger type. Trips rows use event artwork and trips text styles; other rows show
 * a new-data marker. After the layout is built, the constructor asks GetMovieData for the
 * thumbnail. Either callback posts run, which draws the bitmap, or the no_image resource, as the
 * background of imgBg.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;


/**
 * 動画データ親3レイアウトクラス
 *
 */
public class FtenCustomDcv000RowEvent extends LinearLayout implements GetMovieData.GetMovieDataCallbackHandler, Runnable {

	private ImageView imgBg = null;
	private ImageView imgIcon = null;
	private TextView txtDate = null;
	private TextView txtTime = null;
	private ImageView imgTitle = null;
	private final GetMovieData function = new GetMovieData();
	/**
	 * Set only by onResult; run draws no_image while it is null.
	 */
	private Bitmap bmpThumb = null;

	/**
	 * Fixed at construction; it selects the trips styling and disables the new-data marker.
	 */
	private final boolean isTrips;
	
	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 * @param data
	 *            データ
	 */
	public FtenCustomDcv000RowEvent(Context context, Dcv000RowData data, final boolean isTrips) {
		super(context);
		this.isTrips = isTrips;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ften_custom_dcv000_row_event, this);
		imgBg = findViewById(R.id.img_bg);
		imgIcon = findViewById(R.id.img_icon);
		txtDate = findViewById(R.id.txt_date);
		txtTime = findViewById(R.id.txt_time);
		imgTitle = findViewById(R.id.img_title);
		commitView(data);
		// Nothing sets bmpThumb before this check, so construction goes on to request the
		// thumbnail.
		if(bmpThumb==null){
			requestThumbnailFile(Const.DataType.THUMBNAIL, data.getArData().getPictureName());
		}else{
			imgIcon.setBackground(new BitmapDrawable(getResources(), bmpThumb));
		}
	}

	/**
	 * 画面成型
	 */
	private void commitView(Dcv000RowData data) {
		Resources res = getResources();
		long detecTime = data.getArData().getDetectDate();
		String date;
		// Trips rows hide the comma and leave the date empty, so only the time shows.
		if(isTrips){
			((TextView)findViewById( R.id.txt_camma )).setVisibility(View.INVISIBLE);
			date = "";
		}else{
			date = CommonUtils.getStringDate(getContext(), detecTime);
		}
		txtDate.setText(date);
		String time = res.getString(R.string.format_time);
		time = DateTimeBuilder.getInstance().format(time, detecTime);
		txtTime.setText(time);
		// The trigger type is widened to short for the lookup. Only DETECT_G, PARKING_REC and
		// DETECT_SW replace the icon; any other type keeps the layout's default icon.
		Const.TriggerTypes type = Const.TriggerTypes.search(data.getTriggerType());
		switch (type) {
		case DETECT_G:
			imgIcon.setImageResource(R.drawable.incident_icon);
			break;
		case PARKING_REC:
			imgIcon.setImageResource(R.drawable.parked_icon);
			break;
		case DETECT_SW:
			imgIcon.setImageResource(R.drawable.flagged_icon);
			break;
		default:
			break;
		}
		// Trips rows get event background artwork and trips text styles. Other rows show the
		// new-data marker instead, which setVisibleImgNewData ignores for trips anyway.
		if(isTrips){
			imgBg.setImageResource(R.drawable.list_bg_eventchapter);
			TextViewCompat.setTextAppearance(txtDate,
			        R.style.StyleRowTripsEventDate);
			TextViewCompat.setTextAppearance(txtTime,
			        R.style.StyleRowTripsEventTime);
		}
		else{
			setVisibleImgNewData(data.isNewData());
		}
	}

	/**
	 * サムネイルファイル取得要求
	 *
	 * @param dataType
	 *            リアルタイム撮影データ中データタイプ
	 * @param fileName
	 *            リアルタイム撮影データ中サムネイルファイル名
	 */
	private void requestThumbnailFile(Const.DataType dataType, String fileName) {
		// The handler is registered before the request, so the callback reaches this row; the
		// return code is only logged.
		function.setGetMovieDataCallbackHandller(this);
		int nRet = function.getMovie(dataType, fileName);
		Log.i(getClass().getSimpleName(), "GetMovieData#getMovie return code="
				+ nRet);
	}

	/**
	 * コールバック 権限などエラー時処理
	 *
	 * @param error
	 *            エラーコード
	 * @param errorMessage
	 *            エラーメッセージ
	 * @param detailException
	 *            エラー発生時の例外
	 */
	@Override
	public void onError(ErrorCode error, String errorMessage,
			Throwable detailException) {
		((AbstractActivity) getContext()).runOnUiThread(this);
	}

	/**
	 * コールバック 処理結果時
	 *
	 * @param info
	 *            動画情報
	 */
	@Override
	public void onResult(MovieInfo info) {
		AbstractActivity a = ((AbstractActivity) getContext());
		// A null info or an empty path skips decoding, and run draws the current bmpThumb or the
		// placeholder.
		if (info != null && !TextUtils.isEmpty(info.getSaveFileFullPath())) {
			try {
				bmpThumb = BitmapUtils
						.getThumbnailBitmap(info.getSaveFileFullPath());
				a.runOnUiThread(this);
			} catch (Exception e) {
				Log.w(getClass().getSimpleName(), e);
				// A failed decode leaves bmpThumb unchanged, and the placeholder is drawn while it
				// is null.
				a.runOnUiThread(this);
			}
		} else {
			a.runOnUiThread(this);
		}
	}

	/**
	 * 受信ファイルデータ更新
	 *
	 */
	@Override
	public void run() {
		BitmapDrawable bd;
		Resources res = getResources();
		if (bmpThumb == null) {
			// The placeholder is decoded from the raw resource on every call that finds bmpThumb
			// null.
			bd = new BitmapDrawable(res, BitmapFactory.decodeResource(res, R.raw.no_image));
		} else {
			bd = new BitmapDrawable(res, bmpThumb);
		}
		// The thumbnail becomes the background, so imgBg's own image is drawn on top of it.
		imgBg.setBackground(bd);
	}

	/**
	 * データ更新フラグセット
	 *
	 * @param isNewData
	 *            更新データの有無
	 */
	public void setVisibleImgNewData(final boolean isNewData) {
		// For trips rows the marker keeps the visibility given in the layout.
		if(!isTrips){
			ImageView imgNewData = findViewById(R.id.img_new_data);
			imgNewData.setVisibility(isNewData ? View.VISIBLE : View.GONE);
		}
	}
}
