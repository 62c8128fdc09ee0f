/*
 * Keeps a copy of the expanded group's row pinned at the top of an ExpandableListView while that
 * group's children scroll past. Layout and scroll events call configureHeaderView. It checks the
 * first visible item to decide whether a header is needed, builds or replaces the header for that
 * group, and positions it, pushing it up as the next group's row arrives. The header is added to
 * the list's parent, drawn over the list in dispatchDraw, and removed when the group changes or a
 * new adapter is set. On group-expand events it keeps at most one group expanded and scrolls the
 * new group into view.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import jp.co.belnonex.ten.display.beans.Dcv000RowData;

//--------------------------------------------------------------------------
/**
 * 通常の拡張リストビューを、展開中のグループ行をヘッダとして上端に固定するビューに変更するものです。<br/>
 */
public class FtenCustomDcv000PinnedHeaderExpListView extends ExpandableListView implements ExpandableListView.OnGroupExpandListener {
	/** ヘッダービューアイテム */
	private int headerViewWidth;
	/**
	 * Width and height are copied from the group row when the header is created.
	 */
	private int headerViewHeight;
	/**
	 * Set by configureHeaderView and read in dispatchDraw to decide whether the header is drawn.
	 */
	private boolean visibleHeaderView = false;
	/**
	 * The header view lives in the list's parent, not in the list, and is null whenever no group
	 * is pinned.
	 */
	private AbstractFtenCustomRowHeader headerView = null;
	/** 現在のグループ位置 */
	private int currExpGroupPos = -1;
	/** アダプタ */
	protected Dcv000ExpandableListAdapter exAdapter;

	/**
	 * コンストラクタ<br/>
	 * @param context
	 */
	public FtenCustomDcv000PinnedHeaderExpListView(Context context) {
		super(context);
	}

	/**
	 * 初期化コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public FtenCustomDcv000PinnedHeaderExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初期化コンストラクタ
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public FtenCustomDcv000PinnedHeaderExpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * @return the headerView
	 */
	protected AbstractFtenCustomRowHeader getHeaderView() {
		return headerView;
	}

	// データをセットする。
	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		// Any other adapter type fails this cast, so only a Dcv000ExpandableListAdapter can be
		// set. The old header is cleared because its row belongs to the previous data.
		this.exAdapter = (Dcv000ExpandableListAdapter)adapter;
		clearHeaderView();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only an existing header is repositioned here; a header is created from the scroll path
		// instead.
		if (headerView != null) {
			configureHeaderView(getFirstVisiblePosition());
		}
	}


	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// This runs on every scroll change, so header creation, replacement and push-up all happen
		// here.
		configureHeaderView(getFirstVisiblePosition());
	}

	/** ヘッダビューを描画します */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// super draws the list rows first, so the header drawn afterwards lies on top of them.
		if(headerView == null) return;

		// A header that has not been measured yet has height 0 and is hidden rather than drawn.
		if(visibleHeaderView && headerView.getHeight() != 0) {
			drawChild(canvas, headerView, getDrawingTime());
		} else {	// 存在しないアイテムとみなし非表示にします。
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// 展開中の別グループを閉じる
		if(currExpGroupPos != -1 && (currExpGroupPos != groupPosition)) collapseGroup(currExpGroupPos);
		// The previous group is collapsed first, which keeps at most one group expanded; the new
		// index then replaces it.
		currExpGroupPos = groupPosition;
		// The scroll runs 400 ms later and reads currExpGroupPos at that time. If another group
		// was expanded in the meantime, that later group becomes the target.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if(currExpGroupPos != -1) {
					boolean visible = false;
					// The group's flat position is compared with the visible range. If its row is
					// on screen, the list scrolls smoothly; otherwise setSelectedGroup jumps to
					// the group directly.
					int position = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(currExpGroupPos));
					if((getFirstVisiblePosition() <= position) && (getLastVisiblePosition() >= position)) {  // View範囲内のとき
						visible = true;
					}
					if(visible) {
						FtenCustomDcv000PinnedHeaderExpListView.this.
							smoothScrollToPosition(currExpGroupPos);
					} else {
						FtenCustomDcv000PinnedHeaderExpListView.this.
							setSelectedGroup(currExpGroupPos);
					}
				}   // end if
			}
		}, 400);
	}

	/**
	 * 指定したFirstVisibleItemの次のグループアイテムでヘッダーを押し出します。
	 * @param firstVisibleItem
	 */
	private void configureHeaderView(int firstVisibleItem) {
		// This is the group of the first visible flat item. A negative value means that item
		// belongs to no group.
		int groupPos = ExpandableListView.getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
		visibleHeaderView = true;
		// 該当なし
		if (groupPos < 0) {
			visibleHeaderView = false;
		} else if (! isGroupExpanded(groupPos)) {	// not expand group
			visibleHeaderView = false;
		} else {
			boolean headvisible = true;
			View targetView = exAdapter.getGroup(groupPos).getView();
			Rect hitRect = new Rect();
			targetView.getHitRect(hitRect);
			// A group row whose top is 0 sits at the top edge itself, so the pinned copy is not
			// needed.
			if(hitRect.top == 0) headvisible = false;
			visibleHeaderView = headvisible;
		}
		//---------------------------------------------------------
		// 表示位置がないのでなにもしない。
		//---------------------------------------------------------
		if(visibleHeaderView == false) {
			// invisible
			hideHeaderView();
			return;
		}

		//---------------------------------------------------------
		// ヘッダアイテムのレイアウトを変更します。<br/>
		//---------------------------------------------------------
		Dcv000RowData row = exAdapter.getGroup(groupPos);
		// When the first visible group changes, the old header is detached and dropped so that a
		// header for the new group's row is built below.
		if(headerView != null && (headerView.getElement()) != row) {
			hideHeaderView();
			headerView.removeAllViews();
			// The header was added to the parent in createHeaderView, so it leaves it here.
			((ViewGroup)getParent()).removeView(headerView);
			headerView = null;
		}
		if(headerView == null) createHeaderView(groupPos);
		// 次のグループ行に押し上げられる量
		int pushedUp = 0;
		int nextGroupPos = groupPos + 1;
		// Push-up applies only when a next group exists and its row is on screen. Example: header
		// height 60 and next row top 40 give pushedUp -20. The header is then laid out from -20 to
		// 40, so its bottom meets the next row.
		if (exAdapter.getGroupCount() > nextGroupPos) {
			int nextGroupViewPos = getFlatListPosition(ExpandableListView.getPackedPositionForGroup(nextGroupPos));

			if ((getFirstVisiblePosition() <= nextGroupViewPos) && (getLastVisiblePosition() >= nextGroupViewPos)) {  // View範囲内のとき
				View targetView = exAdapter.getGroup(nextGroupPos).getView();
				Rect hitRect = new Rect();
				targetView.getHitRect(hitRect);
				if (headerView.getHeight() > hitRect.top) pushedUp = hitRect.top - headerView.getHeight();
			}
		}
		headerView.setVisibility(View.VISIBLE);
		// The header keeps its own width and height and is only shifted vertically.
		headerView.layout(0, pushedUp, headerView.getWidth(), pushedUp + headerView.getHeight());
	}

	/**
	 * ヘッダアイテムを生成して、このビューへ配置します
	 * @param groupPos	選択されたグループ位置
	 */
	private void createHeaderView(final int groupPos) {
		Dcv000RowData row = exAdapter.getGroup(groupPos);
		// The header is sized from the group row at this moment and added to the list's parent,
		// which must be a ViewGroup.
		headerView = createHeaderView(row);
		headerViewWidth = row.getView().getWidth();
		headerViewHeight = row.getView().getHeight();
		((ViewGroup)getParent()).addView(headerView, headerViewWidth, headerViewHeight);
		headerView.requestLayout();
		// expandGroup returns false when the group is already expanded, so the click toggles: it
		// expands a collapsed group and otherwise collapses it.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 展開済みなら閉じる
				if (!FtenCustomDcv000PinnedHeaderExpListView.this.expandGroup(groupPos))
					FtenCustomDcv000PinnedHeaderExpListView.this.collapseGroup(groupPos);
			}
		});
	}
	/**
	 * ヘッダビューを生成します。
	 * @param row
	 * @return
	 */
	protected AbstractFtenCustomRowHeader createHeaderView(Dcv000RowData row) {
		// Subclasses may override this to supply a different header; the default header shows both
		// the splitter and the indicator.
		FtenCustomDcv000RowHeader header = new FtenCustomDcv000RowHeader(getContext(), row);
		header.setVisibilitySplitter(true);
		header.setVisibilityIndicator(true);
		return header;
	}
	/**
	 * ヘッダアイテムを非表示にします。
	 */
	protected void hideHeaderView() {
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
		}
	}
	/**
	 * 追加されたリストヘッダをクリアします。<br/>
	 */
	private void clearHeaderView() {
		// Resets the tracked expanded group so that the next expand does not collapse a group
		// index from the old data.
		currExpGroupPos = -1;
		visibleHeaderView = false;
		if (headerView != null) {
			headerView.setVisibility(View.GONE);
			headerView.removeAllViews();
			((ViewGroup)getParent()).removeView(headerView);
			headerView = null;
		}
	}

}
