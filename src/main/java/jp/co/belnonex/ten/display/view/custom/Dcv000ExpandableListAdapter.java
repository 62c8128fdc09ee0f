package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;

/**
 * 全動画（Trips）リストのアダプタです。<br/>
 * グループ = 日付（または入れ子の Adventure 見出し）、子 = その要素です。<br/>
 * 行ビューは行データごとに一度だけ作り（サムネイル取得が走るため）、Dcv000RowData#setView で保持します。
 */
public class Dcv000ExpandableListAdapter extends BaseExpandableListAdapter {
	/** 親フラグメント（行ビューはそのアクティビティをコンテキストにします） */
	protected final AbstractFragment fragment;
	/** グループ行のリスト */
	protected final List<Dcv000RowData> groups;

	/**
	 * コンストラクタ
	 * @param fragment	フラグメント
	 * @param groups	グループ行のリスト
	 */
	public Dcv000ExpandableListAdapter(AbstractFragment fragment, List<Dcv000RowData> groups) {
		super();
		this.fragment = fragment;
		this.groups = groups;
	}
	//--------------------------------------------------------------------------
	@Override
	public int getGroupCount() {
		return this.groups.size();
	}
	//--------------------------------------------------------------------------
	@Override
	public int getChildrenCount(int groupPosition) {
		Dcv000RowData group = getGroup(groupPosition);
		return group.isExistChild() ? group.getElements().size() : 0;
	}
	//--------------------------------------------------------------------------
	@Override
	public Dcv000RowData getGroup(int groupPosition) {
		return this.groups.get(groupPosition);
	}
	//--------------------------------------------------------------------------
	@Override
	public Dcv000RowData getChild(int groupPosition, int childPosition) {
		return getGroup(groupPosition).getElements().get(childPosition);
	}
	//--------------------------------------------------------------------------
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	//--------------------------------------------------------------------------
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	//--------------------------------------------------------------------------
	@Override
	public boolean hasStableIds() {
		return false;
	}
	//--------------------------------------------------------------------------
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// convertView is ignored: each row keeps its own view. The pinned header reads it back
		// through getGroup(i).getView().
		Dcv000RowData row = getGroup(groupPosition);
		View view = row.getView();
		if (view == null) {
			view = createGroupView(getContext(), row);
			row.setView(view);
		}
		// An opened group shows its "opened" artwork; the arrow is drawn by the list itself, the
		// row's own indicator only on the pinned header.
		if (view instanceof FtenCustomDcv000RowHeader) {
			((FtenCustomDcv000RowHeader) view).setVisibilitySplitter(isExpanded);
			((FtenCustomDcv000RowHeader) view).setVisibilityIndicator(false);
		} else if (view instanceof FtenCustomDcv000RowAdvHeader) {
			((FtenCustomDcv000RowAdvHeader) view).setVisibilitySplitter(isExpanded);
			((FtenCustomDcv000RowAdvHeader) view).setVisibilityIndicator(false);
		}
		return view;
	}
	//--------------------------------------------------------------------------
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		Dcv000RowData row = getChild(groupPosition, childPosition);
		View view = row.getView();
		if (view == null) {
			view = createChildView(getContext(), row, childPosition, getChildrenCount(groupPosition));
			row.setView(view);
		}
		return view;
	}
	//--------------------------------------------------------------------------
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Needed for OnChildClickListener to be called.
		return true;
	}
	//--------------------------------------------------------------------------
	/**
	 * 行ビューのコンテキスト（アクティビティ。行ビューは AbstractActivity にキャストします）
	 */
	protected final Context getContext() {
		return this.fragment.getActivity();
	}
	//--------------------------------------------------------------------------
	/**
	 * グループ行のビューを生成します。<br/>
	 * 入れ子の Adventure 見出し（isHeader）→ RowAdvHeader、日付 → RowHeader
	 * @param context	コンテキスト
	 * @param row		行データ
	 * @return 行ビュー
	 */
	protected View createGroupView(Context context, Dcv000RowData row) {
		if (row.isHeader()) {
			return new FtenCustomDcv000RowAdvHeader(context, row, true);
		}
		return new FtenCustomDcv000RowHeader(context, row);
	}
	//--------------------------------------------------------------------------
	/**
	 * 子行のビューを生成します。<br/>
	 * Adventure の連続（子あり）→ 入れ子リストの RowAdv、イベント → RowEvent、
	 * ループ録画 → RowHeader（チャプター表示）、それ以外（チャプター）→ RowAdv
	 * @param context		コンテキスト
	 * @param row			行データ
	 * @param childPosition	グループ内の位置
	 * @param childCount	グループ内の子の数
	 * @return 行ビュー
	 */
	protected View createChildView(Context context, Dcv000RowData row, int childPosition, int childCount) {
		if (row.isExistChild()) {
			return new FtenCustomDcv000RowAdv(context, row, getPosition(childPosition, childCount), childCount, true);
		}
		if (row.getEventType() == Const.EventType.DETECT) {
			return new FtenCustomDcv000RowEvent(context, row, true);
		}
		if (row.getTriggerType() == Const.TriggerTypes.AR_REC.getValue()) {
			// A loop-record chapter is a leaf: no splitter, no arrow.
			FtenCustomDcv000RowHeader header = new FtenCustomDcv000RowHeader(context, row);
			header.setVisibilitySplitter(false);
			header.setVisibilityIndicator(false);
			return header;
		}
		return new FtenCustomDcv000RowAdv(context, row, getPosition(childPosition, childCount), childCount, true);
	}
	//--------------------------------------------------------------------------
	/**
	 * グループ内の位置（先頭・中間・末尾）を返します。
	 * @param childPosition	グループ内の位置
	 * @param childCount	グループ内の子の数
	 * @return 位置
	 */
	protected static FtenCustomDcv000RowAdv.Position getPosition(int childPosition, int childCount) {
		if (childPosition == 0) return FtenCustomDcv000RowAdv.Position.TOP;
		if (childPosition == childCount - 1) return FtenCustomDcv000RowAdv.Position.BOTTOM;
		return FtenCustomDcv000RowAdv.Position.MID;
	}
}
