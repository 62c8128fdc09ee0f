/*
 * Builds the header row of an adventure or trips group. It shows the detect date and time, a
 * thumbnail and panel artwork. The thumbnail either comes in through the four-argument constructor
 * or setBmpThumb, or is fetched with GetMovieData. A fetch completes through onResult or onError,
 * which post run to the UI thread; run then draws the bitmap, or no_image, as the background of
 * imgBg. The list code opens or closes the header through setVisibilitySplitter and
 * setVisibilityIndicator, and getElement returns the row data that commitView stored.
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
import android.widget.TextView;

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
 * 動画データ親アドベンチャーレイアウトクラス
 *
 */
public class FtenCustomDcv000RowAdvHeader extends AbstractFtenCustomRowHeader implements GetMovieData.GetMovieDataCallbackHandler,Runnable {

	/**
	 * Holds panel artwork as its image and the thumbnail as its background, so the artwork is
	 * drawn over the thumbnail.
	 */
	private ImageView imgBg = null;
	private ImageView imgIndicator = null;
	private ImageView imgIcon = null;
	private TextView txtDate = null;
	private TextView txtTime = null;
	private ImageView imgTitle = null;
	private final GetMovieData function = new GetMovieData();
	/**
	 * Set once in commitView and returned by getElement.
	 */
	private Dcv000RowData element = null;
	private final boolean isTrips;
	/**
	 * Thumbnail that run draws; the no_image resource is used while it is null.
	 */
	private Bitmap bmpThumb;
	
	public Bitmap getBmpThumb() {
		return bmpThumb;
	}

	/**
	 * Lets a caller supply the bitmap later; run is posted so the view updates on the UI thread.
	 */
	public void setBmpThumb(Bitmap bmpThumb) {
		this.bmpThumb = bmpThumb;
		//ファイルデータを受信してレイアウトを更新
		((AbstractActivity)getContext()).runOnUiThread( this );
	}

	@Override
	public Dcv000RowData getElement() {
		return element;
	}

	public FtenCustomDcv000RowAdvHeader(Context context,Dcv000RowData data,boolean isTrips){
		// Passes a null bitmap, so this path always fetches the thumbnail.
		this(context, data, isTrips, null);
	}
	
	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param data データ
	 */
	public FtenCustomDcv000RowAdvHeader(Context context,Dcv000RowData data,boolean isTrips, Bitmap bmp) {
		super(context);
		this.isTrips = isTrips;
		// Must be set before the check below; a supplied bitmap skips the fetch.
		bmpThumb = bmp;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ften_custom_dcv000_row_adv_header, this);
		imgBg = findViewById( R.id.img_bg );
		imgIcon = findViewById(R.id.img_icon);
		txtDate = findViewById( R.id.txt_date );
		txtTime = findViewById( R.id.txt_time );
		imgIndicator = findViewById( R.id.img_indicator);
		imgTitle = findViewById( R.id.img_title );
		commitView(data);
		if(bmpThumb==null){
			requestThumbnailFile(Const.DataType.THUMBNAIL, data.getArData().getPictureName());
		}else{
			// A supplied bitmap becomes imgIcon's background, while a fetched one reaches imgBg's
			// background through run.
			imgIcon.setBackground(new BitmapDrawable(getResources(), bmp));
		}
	}

	/**
	 * 画面成型
	 */
	private void commitView(Dcv000RowData data) {
		element = data;
		Resources res = getResources();
		long utcDetectTime = data.getArData().getDetectDate();
		String date;
		// Trips headers hide the comma and leave the date empty, so only the time shows.
		if(isTrips){
			((TextView)findViewById( R.id.txt_camma )).setVisibility(View.INVISIBLE);
			date = "";
		}else{
			date = CommonUtils.getStringDate(getContext(), utcDetectTime);
		}
		txtDate.setText(date);
		String time = res.getString( R.string.format_time );
		time = DateTimeBuilder.getInstance().format(time, utcDetectTime);
		txtTime.setText(time);
		//ARデータならば日付・時刻のどちらも表示しない
		if(data.getTriggerType() == Const.TriggerTypes.AR_REC.getValue()){
			txtDate.setVisibility( View.INVISIBLE );
			txtTime.setVisibility( View.INVISIBLE );
			// For AR recordings imgBg is GONE, so neither the thumbnail nor the panel artwork is
			// visible.
			imgBg.setVisibility(View.GONE);
		}
		if(isTrips){
			// Applied last, so for trips it replaces the icon and background set earlier.
			imgIcon.setImageResource(R.drawable.adventure_icon);
			imgBg.setImageResource(R.drawable.list_bg_eventchapter);
		}
	}

	/**
	 * サムネイルファイル取得要求
	 *
	 * @param dataType リアルタイム撮影データ中データタイプ
	 * @param fileName リアルタイム撮影データ中サムネイルファイル名
	 */
	private void requestThumbnailFile(Const.DataType dataType, String fileName) {
		// The handler is registered before the request, so the result reaches this view.
		function.setGetMovieDataCallbackHandller(this);
		int nRet = function.getMovie(dataType, fileName);
		Log.i( getClass().getSimpleName(), "GetMovieData#getMovie return code="+nRet );
	}

	/**
	 * コールバック 権限などエラー時処理
	 *
	 * @param error エラーコード
	 * @param errorMessage エラーメッセージ
	 * @param detailException エラー発生時の例外
	 */
	@Override
	public void onError(ErrorCode error, String errorMessage,
			Throwable detailException) {
		((AbstractActivity)getContext()).runOnUiThread( this );
	}

	/**
	 * コールバック 処理結果時
	 *
	 * @param info 動画情報
	 */
	@Override
	public void onResult(MovieInfo info) {
		AbstractActivity a = ((AbstractActivity)getContext());
		if(info != null && !TextUtils.isEmpty(info.getSaveFileFullPath())){
	        try {
	            // If decoding throws, bmpThumb keeps its prior value and run still posts, falling
	            // back to no_image while it is null.
	            bmpThumb = BitmapUtils.getThumbnailBitmap(info.getSaveFileFullPath());
	            a.runOnUiThread( this );
	        } catch (Exception e) {
	            Log.w( getClass().getSimpleName(), e);
	            a.runOnUiThread( this );
	        }
		}else{
			a.runOnUiThread( this );
		}
	}

	/**
	 * 受信ファイルデータ更新
	 *
	 */
	@Override
	public void run(){
		BitmapDrawable bd;
		if(bmpThumb == null){
			bd = new BitmapDrawable( getResources(), BitmapFactory.decodeResource(getResources(), R.raw.no_image) );
		}else{
			bd = new BitmapDrawable( getResources(), bmpThumb );
		}
		// Sets the background, not the image, so the panel artwork that setVisibilitySplitter sets
		// stays on top.
		imgBg.setBackground(bd);
	}
	/**
	 * 先頭要素セクションであることを示すスプリッターを可視にする
	 */
	public final void setVisibilitySplitter(final boolean isVisible){
		if (isVisible) {
			// True selects the opened_top artwork that joins the mid and bottom panels of the
			// child rows; false selects the closed artwork.
			imgBg.setImageResource(
					isTrips ? R.drawable.list_bg_eventchapter_opened_top
							: R.drawable.list_bg_adventurechapter_opened_top);
		}
		else{
			imgBg.setImageResource(
					isTrips ? R.drawable.list_bg_eventchapter
							: R.drawable.list_bg_adventurechapter);
		}
	}
	public final void setVisibilityIndicator(final boolean isVisible){
		// GONE rather than INVISIBLE, so the hidden indicator takes no space.
		imgIndicator.setVisibility(isVisible?View.VISIBLE : View.GONE);
	}
}
