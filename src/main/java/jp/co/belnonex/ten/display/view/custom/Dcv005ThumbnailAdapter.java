/*
 * Builds the one or two thumbnail tiles of a recording for a GridView and keeps them in step with
 * a ViewPager. The constructor picks a trigger icon pair and a label from the entity's trigger
 * type. It makes one ThumbnailView per non-empty movie path, then clicks the tile at startPosition
 * to set the first selection. Each tile stores its original slot, 0 or 1. A click uses that slot
 * both to mark the selected tile among all tiles and to move the pager. The adapter returns the
 * prebuilt tiles as they are rather than creating or recycling views.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;

//--------------------------------------------------------------------------
/**
 * ムービーファイルが複数存在するときの、GridViewアダプタです。<br/>
 */
public final class Dcv005ThumbnailAdapter extends BaseAdapter implements View.OnClickListener {
	//--------------------------------------------------------------------------
	/** 表示用Viewのコンテナ */
	private final ArrayList<ThumbnailView> views = new ArrayList<Dcv005ThumbnailAdapter.ThumbnailView>(2);
	/**	コンテクスト */
	private final Context context;
	/** 関連するアイテム */
	private final ViewPager linksItem;
	/** 親オブジェクト */
	private final GridView parent;
	/**
	 * Movie record the tiles are built from; it is read only in the constructor.
	 */
	private final MovieInfoEntity entity;

	//--------------------------------------------------------------------------
	/**
	 * コンストラクタ<br/>・・・Viewにデータを詰めます
	 * @param context			コンテクスト
	 * @param entity			動画情報
	 * @param parent			このアダプタを利用しているビュー
	 * @param linksItem		このアダプタのアイテムに関連するViewPagerのアイテム
	 * @param startPosition	ギャラリー表示開始時のポジション
	 */
	public Dcv005ThumbnailAdapter(Context context, MovieInfoEntity entity, GridView parent, ViewPager linksItem, int startPosition) {
		super();

		this.context = context;
		this.entity = entity;
		this.parent = parent;
		// The pager is moved on every click, including the initial click at the end of this
		// constructor, so it must already be usable when the adapter is created.
		this.linksItem = linksItem;

		//------------------------------------------------------------------------------------------
		// 画像は1～2枚ある。
		//------------------------------------------------------------------------------------------
		int triggerImgId = 0;			int triggerImgOffId = 0;			int triggerName = 0;
		// byteValue() keeps the low 8 bits and the widening to short sign-extends them, so a stored
		// 200 is searched as -56. Any type other than ADV, DETECT_G, PARKING_REC or DETECT_SW gets
		// the normal-trip icon and label.
		switch(Const.TriggerTypes.search(entity.getTriggerType().byteValue())) {
		// Each case sets an on image and a dimmed off image for the tiles. DETECT_G, PARKING_REC
		// and DETECT_SW each get their own icons but share the event label, while ADV has a label
		// of its own.
		case ADV:		// アドベンチャー
			triggerImgId = R.drawable.icon_event_adventure;						triggerImgOffId = R.drawable.icon_event_adventure_off;
			triggerName = R.string.dcv005_lbl_thumb_adv;
			break;
		case DETECT_G:	//	盗難
			triggerImgId = R.drawable.icon_event_incident;							triggerImgOffId = R.drawable.icon_event_incident_off;
			triggerName = R.string.dcv005_lbl_thumb_event;
			break;
		case PARKING_REC:
			triggerImgId = R.drawable.icon_event_parked;							triggerImgOffId = R.drawable.icon_event_parked_off;
			triggerName = R.string.dcv005_lbl_thumb_event;
			break;
		case DETECT_SW:	// イベント
			triggerImgId = R.drawable.icon_event_flagged;							triggerImgOffId = R.drawable.icon_event_flagged_off;
			triggerName = R.string.dcv005_lbl_thumb_event;
			break;
		default:
			triggerImgId = R.drawable.icon_event_normal;							triggerImgOffId = R.drawable.icon_event_normal_off;
			triggerName = R.string.dcv005_lbl_thumb_trips;
			break;
		}
		// A tile exists only when its movie path is non-empty, but its picture comes from the
		// matching thumbnail path; an empty thumbnail path shows the no_image placeholder.
		// startPosition must index one of the tiles added here, because the constructor's last
		// step clicks views.get(startPosition).
		if(!TextUtils.isEmpty(entity.getFilePathMovie())) {
			views.add(createImageView(entity.getFilePathThumb(), triggerImgId, triggerImgOffId, triggerName, 0));
		}
		// When only the second movie exists, the list holds one tile at list index 0 whose stored
		// slot is 1, so grid positions and slots differ.
		if(!TextUtils.isEmpty(entity.getFilePathMovie2())) {
			views.add(createImageView(entity.getFilePathThumb2(), triggerImgId, triggerImgOffId, triggerName, 1));
		}

		//------------------------------------------------------------------------------------------
		// 既定
		//------------------------------------------------------------------------------------------
		onClick(views.get(startPosition));
	}
	//--------------------------------------------------------------------------
	@Override
	public int getCount() {
		// The count is 0, 1 or 2 and does not change after construction.
		return this.views.size();
	}
	//--------------------------------------------------------------------------
	@Override
	public Object getItem(int position) {
		return this.views.get(position);
	}
	//--------------------------------------------------------------------------
	@Override
	public long getItemId(int position) {
		// The list index serves as the id; tiles never move, so the id stays the same.
		return position;
	}
	//--------------------------------------------------------------------------
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored. The same prebuilt tile object is returned for a position every
		// time, so the selection state set by onClick survives redraws.
		return this.views.get(position);
	}
	//--------------------------------------------------------------------------
	/**
	 * イメージビューを生成します<br/>
	 * 1)サムネイル画像<br/>
	 * 2)カメラアイコン<br/>
	 * 3)カメラ名メッセージ<br/>
	 * を含むレイアウトを作成し、このアダプタの要素としています
	 * @param imageuri		サムネイルイメージをLoad出来るURI
	 * @param iconId			トリガーアイコンの画像ID
	 * @param iconOffId		トリガーアイコン（オフ）の画像ID
	 * @param labelId			Labelにつけるリソースの文字列ID
	 * @param index				元のポジション
	 * @return サムネイルのView
	 */
	private final ThumbnailView createImageView(String imageuri, int iconId, int iconOffId, int labelId, int index) {
		// The slot is fixed at creation and is the value onClick compares and sends to the pager.
		ThumbnailView item = new ThumbnailView(this.context, index);

		//------------------------------------------------------------------------------------------
		// サムネイル画像を設定します。（オンロード）
		//------------------------------------------------------------------------------------------
		if(TextUtils.isEmpty(imageuri)) {
			// An empty thumbnail path shows the bundled no_image resource instead of parsing an
			// empty string as a URI.
			item.setImageResource(R.raw.no_image);
		} else {
			// ImageView.setImageURI decodes the image on the calling thread when it is set.
			item.setImageURI(Uri.parse(imageuri));
		}

		//------------------------------------------------------------------------------------------
		// サムネイル画像をオーバレイするアイコンを設定し
		//------------------------------------------------------------------------------------------
		if(iconId != -1 && iconOffId != -1) {
			// Icons are replaced only when neither id is -1; otherwise the images from the
			// inflated layout stay.
			item.setIconResource(iconId, iconOffId);
		}
		//------------------------------------------------------------------------------------------
		// サムネイル画像をオーバレイするラベルを設定します。<br/>
		//------------------------------------------------------------------------------------------
		item.setLabelResource(labelId);
		//------------------------------------------------------------------------------------------
		// クリックハンドラを追加します。<br/>
		//------------------------------------------------------------------------------------------
		item.setOnClickListener(this);

		return item;
	}
	//--------------------------------------------------------------------------
	/**
	 * ラベルの表示、非表示を制御します。<br/>
	 * Adapterの各要素のうち、selectedと一致するViewのラベルを表示し<br/>
	 * 一致しないViewのラベルを非表示にします。<br/>
	 * @param selected	プレビュー状態のViewアイテムの位置
	 */
	private final void visiblePlayIcon(int selected) {
		// Passes true to every entry except the selected one, so only the selected thumbnail shows
		// its label. selected is compared with each entry's stored slot.
		for(int i = 0; i < views.size(); i++) {
			(views.get(i)).visibleIcon(selected != views.get(i).getPosition());
		}
		// The tiles only changed visibility and alpha, so the grid is told to redraw itself and
		// its child views.
		parent.invalidate();
		parent.invalidateViews();
	}
	//--------------------------------------------------------------------------
	/**
	 * プレビュー制御アイコンの表示、非表示を制御します。<br/>
	 * Adapterの各要素のうち、selectedと一致するViewが表示し（有効）<br/>
	 * 一致しないViewが非表示（無効）になります。<br/>
	 * @param selected	プレビュー状態のViewアイテムの位置
	 */
	private final void visibleImgIcon(int selected) {
		// Only the tile whose stored slot equals selected gets false, which shows its trigger icon
		// at full opacity. Every other tile gets true, which shows its off icon over a
		// half-transparent thumbnail. Example: with slots 0 and 1 and selected 1, tile 0 is dimmed
		// and tile 1 is shown normally.
		for(int i = 0; i < views.size(); i++) {
			(views.get(i)).visibleImgIcon(selected != views.get(i).getPosition());
		}
		// The grid is invalidated a second time because this pass is separate from the label pass.
		parent.invalidate();
		parent.invalidateViews();
	}
	//--------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
		ThumbnailView view = (ThumbnailView)v;
		// The cast holds for views registered by createImageView and for the constructor's own
		// call. position is the stored slot, not the grid index. With only the second movie, the
		// pager is therefore sent to item 1 even though the tile sits at grid position 0.
		int position = view.getPosition();
		//------------------------------------------------------------------------------------------
		// Viewの有効、無効を切り替える
		//------------------------------------------------------------------------------------------
		visiblePlayIcon(position);
		visibleImgIcon(position);
		//------------------------------------------------------------------------------------------
		// 関連するViewPagerを動かします
		//------------------------------------------------------------------------------------------
		linksItem.setCurrentItem(position, true);
	}
	//--------------------------------------------------------------------------
	private final static class ThumbnailView extends LinearLayout {
		/** サムネイルビュー */
		private ImageView imgTumb = null;
		/** トリガータイプアイコン */
		private ImageView imgIcon = null;
		/** トリガータイプアイコン（オフ） */
		private ImageView imgIconPlay = null;
		/**	サムネイル */
		private RelativeLayout layoutThumb = null;
		/** カメラタイプラベル */
		private TextView lblCurrent = null;
		/** 元のポジション */
		private final int position;

		/**
		 * コンストラクタ
		 */
		public ThumbnailView(Context context, int position) {
			super(context);
			// Every constructor stores the slot and then calls init, so all four build the same
			// child views; only the arguments passed to LinearLayout differ.
			this.position = position;
			init(context);
		}
		/**
		 * コンストラクタ
		 */
		public ThumbnailView(Context context, AttributeSet attrs, int position) {
			super(context, attrs);
			this.position = position;
			init(context);
		}
		/**
		 * コンストラクタ
		 * @param context
		 * @param attrs
		 * @param defStyleAttr
		 */
		public ThumbnailView(Context context, AttributeSet attrs, int defStyleAttr, int position) {
			super(context, attrs, defStyleAttr);
			this.position = position;
			init(context);
		}
		//--------------------------------------------------------------------------
		/**
		 * コンストラクタ
		 */
		public ThumbnailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, int position) {
			super(context, attrs, defStyleAttr, defStyleRes);
			this.position = position;
			init(context);
		}
		//--------------------------------------------------------------------------
		/**
		 * アイテム配置
		 */
		private final void init(Context context) {
			// レイアウトインフレータ構築
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			//  レイアウトを構築
			inflater.inflate(R.layout.ften_custom_dcv005_thumbnail_view, this);

			//------------------------------------------------------------------------------------------
			// 1)サムネイル画像<br/>
			// 2)カメラアイコン<br/>
			// 3)カメラ名メッセージ<br/>
			//------------------------------------------------------------------------------------------
			this.imgTumb = (ImageView) findViewById(R.id.img_thumb);		/// サムネイル
			// Children are looked up after inflation into this LinearLayout. The setters below
			// assume these ids exist in the layout; only layoutThumb is checked for null before
			// use.
			this.layoutThumb = (RelativeLayout) findViewById(R.id.layout_thumb);		/// サムネイル
			this.imgIcon = (ImageView) findViewById(R.id.img_icon);				/// アイコン
			this.imgIconPlay = (ImageView) findViewById(R.id.img_icon_play);				/// アイコン
			this.lblCurrent = (TextView) findViewById(R.id.lbl_current);		/// ラベル
		}
		//--------------------------------------------------------------------------
		/**
		 * イメージリソースを設定します。
		 * @param rawId
		 */
		public final void setImageResource(int rawId) {
			// Used for the placeholder; the raw resource id is passed to ImageView as an image
			// resource.
			this.imgTumb.setImageResource(rawId);
		}
		//--------------------------------------------------------------------------
		/**
		 * イメージビューのビットマップを指定のイメージURIで初期化します<br/>
		 * @param uri	イメージURI
		 */
		public final void setImageURI(Uri uri) {
			this.imgTumb.setImageURI(uri);
		}
		//--------------------------------------------------------------------------
		/**
		 * イメージビュー上オーバレイするラベルを指定します
		 * @param labelId ラベルの文字列ID
		 */
		public final void setLabelResource(int labelId) {
			lblCurrent.setText(labelId);
		}
		//--------------------------------------------------------------------------
		/**
		 * イメージビュー上オーバレイするアイコン
		 * @param iconid
		 * @param iconidOff
		 */
		public final void setIconResource(int iconid, int iconidOff) {
			// The off image goes to imgIconPlay and the on image to imgIcon, and visibleImgIcon
			// later shows one of the two.
			imgIconPlay.setImageResource(iconidOff);
			imgIcon.setImageResource(iconid);
		}
		//--------------------------------------------------------------------------
		/**
		 * このアイテムの画像アイコンの表示、非表示を制御します。
		 * @param visible 表示指定
		 * trueの場合オフ状態のアイコンが表示されサムネイルが半透明になり、falseのときトリガーアイコンが表示されます。<br/>
		 */
		public final void visibleImgIcon(boolean visible) {
			// The two icons are always set opposite to each other, so after any call exactly one
			// of them is visible.
			imgIconPlay.setVisibility(visible ? VISIBLE : GONE);
			imgIcon.setVisibility(visible ? GONE : VISIBLE);
			if(layoutThumb != null) layoutThumb.setAlpha(visible ? 0.5f : 1f);
			this.invalidate();
		}
		//--------------------------------------------------------------------------
		/**
		 * このアイテムのラベルの表示、非表示を制御します。
		 * @param visible 表示指定
		 * falseの場合そのアイテムのラベルが表示され、trueのときラベルが非表示になります。<br/>
		 */
		public final void visibleIcon(boolean visible) {
			lblCurrent.setVisibility(visible ? GONE : VISIBLE);
			this.invalidate();
		}
		//--------------------------------------------------------------------------
		/**
		 * @return the position
		 */
		public int getPosition() {
			// Returns the stored slot given at creation, not the tile's current grid position.
			return position;
		}
	}
}
