/*
 * Builds one child row of the movie list, in one of two forms. When the row data has children, the
 * row hides its own panel, thumbnail and time and instead hosts a nested ExpandableListView with
 * one expanded group for them. Otherwise it shows the detect time and panel artwork chosen by
 * Position, then asks GetMovieData for the thumbnail file. The fetch reports back through onResult
 * or onError. Each callback posts run, which draws bmpThumb, or the no_image resource while
 * bmpThumb is null. The constructor must call initialize before commitView, because commitView
 * uses the views that initialize looks up.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.fragments.Dcv000Fragment;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;


/**
 * 動画データ子1レイアウトクラス
 *
 */
public class FtenCustomDcv000RowAdv extends LinearLayout implements GetMovieData.GetMovieDataCallbackHandler,Runnable {

	/**
	 * Slot the row holds among a group's children; commitDefaultView maps it to panel artwork.
	 */
	public enum Position{
		TOP,MID,BOTTOM;
	}

	/**
	 * Fetches the thumbnail file and reports to this view through onResult or onError.
	 */
	private final GetMovieData function = new GetMovieData();
	/**
	 * Decoded thumbnail. It stays null until onResult decodes a file, and run draws the no_image
	 * resource while it is null.
	 */
	private Bitmap bmpThumb = null;

	private ImageView imgThumb = null;
	private TextView txtTime = null;
	private ExpandableListView elvLayer = null;

	/**
	 * Fixed at construction; picks event or adventure artwork and disables the new-data marker.
	 */
	private final boolean isTrips;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param data データ
	 */
	public FtenCustomDcv000RowAdv(Context context,Dcv000RowData data,Position position,int childCount,final boolean isTrips) {
		super(context);
		this.isTrips = isTrips;
		// コールバックハンドラ設定
		function.setGetMovieDataCallbackHandller(this);
		// initialize comes first because commitView reads imgThumb, txtTime and elvLayer, which
		// initialize fills.
		initialize(context,data,position,childCount);
		commitView(data,position,childCount);
		// A row with children shows a nested list instead of a thumbnail, so only rows without
		// children fetch one.
		if(!data.isExistChild()){
			if(bmpThumb==null){
				// Only starts the fetch; the image appears later, when a callback posts run.
				requestThumbnailFile(Const.DataType.THUMBNAIL, data.getArData().getPictureName());
			}else{
				imgThumb.setImageBitmap(bmpThumb);
			}
		}
	}

	/**
	 * 初期化
	 */
	protected void initialize(Context context,Dcv000RowData data,Position position,int childCount) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views to this LinearLayout, so the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.ften_custom_dcv000_row_adv, this);
		imgThumb = findViewById( R.id.img_thumb );
		txtTime = findViewById( R.id.txt_time );
		elvLayer = findViewById( R.id.elv_layer );
		setVisibleImgNewData(data.isNewData());
	}
	/**
	 * 画面成型
	 */
	protected void commitView(Dcv000RowData data,Position position,int childCount) {
		if(data.isExistChild()){
			((ImageView) findViewById(R.id.layout_base)).setVisibility(View.INVISIBLE);
			imgThumb.setVisibility(View.INVISIBLE);
			txtTime.setVisibility(View.INVISIBLE);
			// ExpandableListView Adapter生成
			Dcv000RowData childData = new Dcv000RowData();
			// The copy is flagged as a header with event type AVD and shares this row's elements
			// and AR data, so the adapter's single group renders this row's children.
			childData.setEventType(Const.EventType.AVD);
			childData.setElements(data.getElements());
			childData.setArData(data.getArData());
			childData.setHeader(true);
			// Assumes the context is an AbstractActivity whose current fragment is a
			// Dcv000Fragment; any other host makes the cast throw ClassCastException.
			Dcv000Fragment frag = (Dcv000Fragment)((AbstractActivity)getContext()).getFragment();
			final Dcv000ExpandableListAdapter elvAdapter = new Dcv000ExpandableListAdapter(frag,
					Arrays.asList(childData));
			// 各種設定
			elvLayer.setVisibility(VISIBLE);
			elvLayer.setScrollingCacheEnabled(false);
			// リストのアイテムがクリックされたら呼ばれるリスナーを登録
			elvLayer.setOnChildClickListener(frag);
			elvLayer.setAdapter(elvAdapter);
			//毎回インジケータの位置の同期を取る
			CommonUtils.setIndicatorBoundsRight(getContext(), elvLayer, 50, 30);
			// The adapter was given a one-element list, so group 0 is its only group, and
			// expanding it shows every child at once.
			elvLayer.expandGroup(0);
		}else{
			//イベント・アドベンチャ配下動画
			commitDefaultView(data,position,childCount);
		}
	}
	/**
	 * デフォルト描画
	 *
	 */
	protected final void commitDefaultView(Dcv000RowData data,Position position,int childCount) {
		long utcDetectTime = data.getArData().getDetectDate();
		imgThumb.setVisibility(View.VISIBLE);
		txtTime.setVisibility( View.VISIBLE );
		String time = getResources().getString( R.string.format_time );
		// The time text comes from the detect date formatted with the format_time resource
		// pattern.
		time = DateTimeBuilder.getInstance().format(time, utcDetectTime);
		txtTime.setText(time);
		final ImageView imgPanel = ((ImageView) findViewById(R.id.layout_base));
		// TOP uses the mid panel unless childCount is 1, which takes the bottom panel; BOTTOM
		// takes the bottom panel; MID falls to default. isTrips switches event artwork for
		// adventure artwork. No child row uses an opened_top drawable; the header sets that one in
		// setVisibilitySplitter.
		switch (position) {
		// Example with childCount 3: the TOP row gets the mid panel, the MID row falls to default
		// and also gets mid, and the BOTTOM row gets bottom.
		case TOP:
			if(childCount != 1){
				imgPanel.setImageResource(
						isTrips ? R.drawable.list_bg_eventchapter_opened_mid
								: R.drawable.list_bg_adventurechapter_opened_mid);
			}else{
				imgPanel.setImageResource(
						isTrips ? R.drawable.list_bg_eventchapter_opened_bottom
								: R.drawable.list_bg_adventurechapter_opened_bottom);
			}
			break;
		case BOTTOM:
			imgPanel.setImageResource(
					isTrips ? R.drawable.list_bg_eventchapter_opened_bottom
							: R.drawable.list_bg_adventurechapter_opened_bottom);
			break;
		default:
			imgPanel.setImageResource(
					isTrips ? R.drawable.list_bg_eventchapter_opened_mid
							: R.drawable.list_bg_adventurechapter_opened_mid);
			break;
		}
	}


	/**
	 * サムネイルファイル取得要求
	 *
	 * @param dataType リアルタイム撮影データ中データタイプ
	 * @param fileName リアルタイム撮影データ中サムネイルファイル名
	 */
	private void requestThumbnailFile(Const.DataType dataType, String fileName) {
		// If the request throws, run is called directly on the calling thread and shows no_image,
		// since nothing has set bmpThumb yet.
		try {
			function.setGetMovieDataCallbackHandller(this);
			// The return code is only logged; the image arrives through onResult or onError.
			int nRet = function.getMovie(dataType, fileName);
			Log.i( getClass().getSimpleName(), "GetMovieData#getMovie return code="+nRet );
		} catch (Exception e) {
			// エラー時はデフォルト画像を表示する
			run();
		}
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
	public void onResult(MovieInfo info){
		final AbstractActivity a = ((AbstractActivity)getContext());
		// With a null info or an empty path nothing is decoded, so run draws whatever bmpThumb
		// already holds.
		if(info != null && !TextUtils.isEmpty(info.getSaveFileFullPath())){
	        try {
	            bmpThumb = BitmapUtils.getThumbnailBitmap(info.getSaveFileFullPath());
				// runOnUiThread runs run at once when already on the UI thread and posts it
				// otherwise, so the view changes on the UI thread whichever thread delivers the
				// callback.
				a.runOnUiThread( this );
	        } catch (Exception e) {
	            // A failed decode leaves bmpThumb as it was, so run still draws the placeholder
	            // when no earlier bitmap exists.
	            Log.w( getClass().getSimpleName(),e);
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
			// The placeholder is decoded from the raw resource on every call that finds bmpThumb
			// null.
			bd = new BitmapDrawable( getResources(), BitmapFactory.decodeResource(getResources(), R.raw.no_image) );
		}else{
			bd = new BitmapDrawable( getResources(), bmpThumb );
		}
		imgThumb.setImageDrawable(bd);
	}


	/**
	 * @return imgThumb
	 */
	public ImageView getImgThumb() {
		return imgThumb;
	}


	/**
	 * @param imgThumb セットする imgThumb
	 */
	public void setImgThumb(ImageView imgThumb) {
		// run draws into whichever view is set here when a callback arrives.
		this.imgThumb = imgThumb;
	}


	/**
	 * @return txtTime
	 */
	public TextView getTxtTime() {
		return txtTime;
	}


	/**
	 * @param txtTime セットする txtTime
	 */
	public void setTxtTime(TextView txtTime) {
		this.txtTime = txtTime;
	}


	/**
	 * @return elvLayer
	 */
	public ExpandableListView getElvLayer() {
		return elvLayer;
	}


	/**
	 * @param elvLayer セットする elvLayer
	 */
	public void setElvLayer(ExpandableListView elvLayer) {
		this.elvLayer = elvLayer;
	}

	/**
	 * データ更新フラグセット
	 * @param isNewData 更新データの有無
	 */
	public void setVisibleImgNewData(final boolean isNewData){
		// For trips rows the marker keeps the visibility given in the layout.
		if(!isTrips){
			ImageView imgNewData = findViewById( R.id.img_new_data );
			imgNewData.setVisibility(isNewData ? View.VISIBLE: View.GONE);
		}
	}
}
