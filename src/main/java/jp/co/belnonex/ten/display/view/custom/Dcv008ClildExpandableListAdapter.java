/*
 * Supplies an ExpandableListView with a single settings section: one group row holding a title and
 * one child row holding the controls for that setting. Both rows are built once in the constructor
 * from the SettingType and are then returned for every request, with convertView ignored. The
 * group row inflates its layout, fixes the title label's height and picks the title text from the
 * type. The child row inflates a layout chosen by type; APP_SET and PASSWORD inflate none, which
 * leaves an empty row. The fragment passed in must already have an activity, because both rows are
 * created with it as their context.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;

/**
 * Each instance covers exactly one SettingType, so getGroupCount always returns 1 and the
 * groupPosition arguments below are not used.
 */
public final class Dcv008ClildExpandableListAdapter extends BaseExpandableListAdapter {
	//--------------------------------------------------------------------------
	/** 表示変数 */
	private final static int GROUPNAME_HEIGHT = 80; //pixel
	/** 親フラグメント */
	private final AbstractFragment fragment;
	/** グループと子要素の視聴形タイプ */
	private final SettingType type;
	/** 設定値ビュー */
	private final FtenCustomDcv008RowGroup group;
	/** 設定値ビュー */
	private final FtenCustomDcv008RowChild child;

	//--------------------------------------------------------------------------
	/**
	 * コンストラクタ<br/>・・・Viewにデータを詰めます
	 * @param fragment	フラグメント
	 * @param type		設定タイプ
	 */
	public Dcv008ClildExpandableListAdapter(AbstractFragment fragment, SettingType type) {
		super();

		//------------------------------------------------------------------------------------------
		// members
		//------------------------------------------------------------------------------------------
		this.fragment = fragment;
		// type is kept for getGroupId; the two rows receive it separately when they are created.
		this.type = type;

		// グループ行
		this.group = new FtenCustomDcv008RowGroup(fragment.getActivity(), type);

		// 子行
		this.child = new FtenCustomDcv008RowChild(fragment.getActivity(), type);
	}
	//--------------------------------------------------------------------------
	@Override
	public int getChildrenCount(int groupPosition) {
		// child is assigned a new row in the constructor, so this returns 1 for any group.
		return this.child == null ? 0 : 1;
	}
	//--------------------------------------------------------------------------
	@Override
	public FtenCustomDcv008RowGroup getGroup(int groupPosition) {
		return this.group;
	}
	//--------------------------------------------------------------------------
	@Override
	public FtenCustomDcv008RowChild getChild(int groupPosition, int childPosition) {
		return this.child;
	}
	//--------------------------------------------------------------------------
	@Override
	public long getGroupId(int groupPosition) {
		// The enum ordinal serves as the id; for example, SENSOR gives 2. Reordering the enum
		// therefore changes the ids.
		return this.type.ordinal();
	}
	//--------------------------------------------------------------------------
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id comes from the single child object, so it is the same on every call for this
		// adapter.
		return this.child.hashCode();
	}
	//--------------------------------------------------------------------------
	@Override
	public boolean hasStableIds() {
		// This holds because the ids above come from fixed row objects and a fixed enum value.
		return true;
	}
	//--------------------------------------------------------------------------
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The prebuilt group row is returned every time; convertView is never used, so the row
		// keeps any state set on it.
		return this.group;
	}
	//--------------------------------------------------------------------------
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		return this.child;
	}
	//--------------------------------------------------------------------------
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report themselves as selectable, so the list delivers child clicks on the
		// settings row.
		return true;
	}
	//--------------------------------------------------------------------------
	@Override
	public int getGroupCount() {
		return 1;
	}
	//----------------------------------------------------------------------------
	/**
	 * 設定値オブジェクト用のインターフェイスです。
	 */
	public static interface ISettingValue {
	}
	//--------------------------------------------------------------------------
	/**
	 * 要素タイプを表す列挙型
	 */
	public static enum SettingType {
		/** ビデオ画質 */
		VIDEO_QTY,
		/** ブザー音量 */
		BUZZER,
		/** センサー */
		SENSOR,
		/** 駐車監視 */
		PARK_OBS,
		/** アドベンチャー */
		ADV_MODE,
		/** アプリ設定 */
		APP_SET,
		/** パスワード */
		PASSWORD,
	}
	//--------------------------------------------------------------------------
	public final static class FtenCustomDcv008RowGroup extends LinearLayout {
		/** グループ名ラベル */
		private TextView lblGrougName = null;

		//--------------------------------------------------------------------------
		public FtenCustomDcv008RowGroup(Context context, SettingType settingType) {
			super(context);

			// インフレータカスタムを生成
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// インフレータを設定
			inflater.inflate(R.layout.ften_custom_dcv008_row_group, this);

			//------------------------------------------------------------------------------------------
			// Bind
			//------------------------------------------------------------------------------------------
			lblGrougName = (TextView)findViewById(R.id.lbl_group_name);
			// TextView.setHeight takes pixels, so 80 is a raw pixel height whose physical size
			// varies with screen density.
			lblGrougName.setHeight(Dcv008ClildExpandableListAdapter.GROUPNAME_HEIGHT);
			lblGrougName.setGravity(Gravity.CENTER_VERTICAL);

			//------------------------------------------------------------------------------------------
			// グループ名
			//------------------------------------------------------------------------------------------
			int groupNameId = 0;
			// The switch names every SettingType, so groupNameId is always set to a string
			// resource before setText runs.
			switch(settingType) {
			case VIDEO_QTY:
				groupNameId = R.string.dcv008_lbl_video_qty_title;
				break;
			case BUZZER:
				groupNameId = R.string.dcv008_lbl_buzz_vol_title;
				break;
			case SENSOR:
				groupNameId = R.string.dcv008_lbl_sensor_title;
				break;
			case APP_SET:
				groupNameId = R.string.dcv008_lbl_app_set_title;
				break;
			case PARK_OBS:
				groupNameId = R.string.dcv008_lbl_park_surv_title;
				break;
			case ADV_MODE:
				groupNameId = R.string.dcv008_lbl_adv_title;
				break;
			case PASSWORD:
				groupNameId = R.string.dcv008_lbl_password_title;
				break;
			}
			this.lblGrougName.setText(groupNameId);
			// The light gray background is set on the whole row, not only on the label.
			this.setBackgroundColor(Color.LTGRAY);
		}
		//--------------------------------------------------------------------------
	}
	//--------------------------------------------------------------------------
	/**
	 * 子要素のビュー
	 */
	public final static class FtenCustomDcv008RowChild extends LinearLayout {
		/** タイプ */
		private final SettingType type;

		/**
		 * @return the type
		 */
		public SettingType getType() {
			return type;
		}
		//--------------------------------------------------------------------------
		public FtenCustomDcv008RowChild(Context context, SettingType settingType) {
			super(context);

			// インフレータカスタムを生成
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//------------------------------------------------------------------------------------------
			// 設定タイプごとのレイアウト
			//------------------------------------------------------------------------------------------
			switch(settingType) {
			// Each case inflates its layout with this row as root, so the layout's views become
			// children of this LinearLayout. APP_SET and PASSWORD leave the row with no children.
			case VIDEO_QTY:
				this.createChildViewVideoQty(inflater);
				break;
			case BUZZER:
				this.createChildViewBuzzerVol(inflater);
				break;
			case SENSOR:
				this.createChildViewSensor(inflater);
				break;
			case PARK_OBS:
				this.createChildViewPark(inflater);
				break;
			case ADV_MODE:
				this.createChildViewAdventure(inflater);
				break;
			case APP_SET:
				break;
			case PASSWORD:
				break;
			}

			// type is stored after the layout is built and can be read through getType.
			this.type = settingType;
		}
		//--------------------------------------------------------------------------
		/**
		 * ビデオ画質設定を表示します
		 * @param inflater インフレータ
		 */
		private final void createChildViewVideoQty(LayoutInflater inflater) {
			inflater.inflate(R.layout.ften_custom_dcv008_row_child_video_qty, this);

		}
		//--------------------------------------------------------------------------
		/**
		 * ブザー音量設定を表示します<br/>
		 * @param inflater インフレータ
		 */
		private final void createChildViewBuzzerVol(LayoutInflater inflater) {
			inflater.inflate(R.layout.ften_custom_dcv008_row_child_buzz, this);
		}
		//--------------------------------------------------------------------------
		/**
		 * センサー設定を表示します
		 * @param inflater インフレータ
		 */
		private final void createChildViewSensor(LayoutInflater inflater) {
			inflater.inflate(R.layout.ften_custom_dcv008_row_child_sensor, this);
		}
		//--------------------------------------------------------------------------
		/**
		 * 駐車監視人感センサー感度
		 * @param inflater インフレータ
		 */
		private final void createChildViewPark(LayoutInflater inflater) {
			inflater.inflate(R.layout.ften_custom_dcv008_row_child_park, this);
		}
		//--------------------------------------------------------------------------
		/**
		 * アドベンチャー設定を表示します
		 * @param inflater インフレータ
		 */
		private final void createChildViewAdventure(LayoutInflater inflater) {
			inflater.inflate(R.layout.ften_custom_dcv008_row_child_adventure, this);
		}
	}
}
