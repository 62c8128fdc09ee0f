package jp.co.belnonex.ten.display.fragments;

import android.view.KeyEvent;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.IDcv000RowDataElement;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.view.custom.Dcv004ExpandableListAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomDcv000AdvPinnedHeaderExpListView;

/**
 * This class manage ADV Tab video views.
 */
public final class Dcv004Fragment extends AbstractFragment implements
        IDcv000RowDataElement {

    /**
     * Constructor
     */
    public Dcv004Fragment() {    }


    /**
     * ADV List.
     */
    private List<Dcv000RowData>  adventures = new ArrayList<Dcv000RowData>();

    /**
     * DC View Main Activity.
     */
    private Dcv000Activity     activity    = null;

    /**
     * DC View Main Fragment.
     */
    private Dcv000Fragment     parent      = null;



    /* (non Javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#initialize()
     */
    @Override
    protected void initialize() {
        // Setup runs only on the first call. On later calls only the existing list view is
        // redrawn.
        if (this.activity == null) {
            this.activity = (Dcv000Activity) this.getActivity();
            this.parent = (Dcv000Fragment) this.activity.getFragment();

            // No view is looked up here. createList() looks up the list view again on each call.
            this.parent.noticeFinishedInit(this);
        }
        else {
            ExpandableListView list = (ExpandableListView) this.getView().findViewById(R.id.list_adventure);
            if (list != null) {
                list.invalidateViews();
            }
        }
    }


    /* (non Javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#getFragmentId()
     */
    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv004;
    }

    /**
     * show list view.
     *
     * @param allVideoList
     */
    public void createList(List<Dcv000RowData> allVideoList) {
        this.adventures.clear();
        // With no input, the method returns before any view or parent update. The previous adapter
        // stays on screen, and insertTableMovieInfo is not called.
        if (allVideoList == null || allVideoList.size() == 0) {    // when the data can't get.
            return;
        }else{
            setFilterAdventureVideoList(allVideoList);
        }

        List<Dcv000RowData> list = this.adventures;
        // adventures is never null here. This skips setup when filtering found no ADV rows.
        if(list != null && list.size() != 0){
            //adv videoの情報がない場合は画面作成ができない。

            Dcv004ExpandableListAdapter adapter = new Dcv004ExpandableListAdapter(this, adventures);
            // display list
            FtenCustomDcv000AdvPinnedHeaderExpListView adventureVideoListView = (FtenCustomDcv000AdvPinnedHeaderExpListView) this.getView()
                    .findViewById(R.id.list_adventure);
            adventureVideoListView.setAdapter(adapter);
            adventureVideoListView.setScrollingCacheEnabled(false);
            // set event
            adventureVideoListView.setOnChildClickListener(this.parent);
            // The custom list view acts as its own group-expand listener.
            adventureVideoListView.setOnGroupExpandListener(adventureVideoListView);

            // set arrow position
            CommonUtils.setIndicatorBoundsRight(this.activity, adventureVideoListView, 50.0F, 30.0F);

            this.parent.insertTableMovieInfo(
                    Const.ListType.ADV, adventures);

        }
    }
    /**
     * only adventure video data set;
     * @param parentList
     */
    private void setFilterAdventureVideoList(List<Dcv000RowData> parentList) {
      // Only two levels are examined. Top-level leaves are matched on trigger type ADV, and direct
      // children on event type AVD. Deeper rows are never visited.
      for (Dcv000RowData obj : parentList) {
          //tree parent
          if (obj.getElements() == null) {
              if (obj.getTriggerType() == jp.co.belnonex.ten.api.constants.Const.TriggerTypes.ADV.getValue()) {
                  adventures.add(obj.clone());
              }
          }
          //tree child
          else{
              List<Dcv000RowData> childList = obj.getElements();
              for(Dcv000RowData child : childList){
                  // A null event type is skipped before the enum comparison.
                  if(child.getEventType() != null
                          && child.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.AVD){ //adv video
                      adventures.add(child.clone());
                  }
              }
          }
      }
    }


    /* (non Javadoc)
     * @see jp.co.belnonex.ten.display.beans.IDcv000RowDataElement#getList()
     */
    @Override
    public final List<Dcv000RowData> getList() {
        return this.adventures;
    }

    /* (non Javadoc)
     * @see jp.co.belnonex.ten.display.beans.IDcv000RowDataElement#getList(ListType)
     */
    @Override
    public final List<Dcv000RowData> getList(Const.ListType listType) {
        List<Dcv000RowData> list = null;
        switch (listType) {
        case ADV:
            list = this.adventures;
            break;
        default:
            break;
        }

        return list;
    }

    /* (non Javadoc)
     * @see jp.co.belnonex.ten.display.beans.IDcv000RowDataElement#serchElement(Dcv000RowData, int)
     */
    @Override
    public Dcv000RowData serchElement(Dcv000RowData e, int offset) {
        return serchElement(this.getList(), e, offset);
    }

    /**
     * Search element in the list specified of the element.<br>
     *
     * @param list
     *            list
     * @param e
     *            specified element
     * @param offset
     *            offset index of prev(-1)/next(+1) element
     * @return prev/next element of the element.
     */
    public static Dcv000RowData serchElement(List<Dcv000RowData> list, Dcv000RowData e,
            int offset) {
        // Neighbours are found by row id, not by list position. For example, rowId 5 with offset
        // -1 looks for rowId 4, and returns null if no row has it.
        return serchElement(list, e.getRowId() + offset);
    }

    /**
     * Search element in advent video lists with the unique id.<br>
     *
     * @param list
     * @param rowId
     * @return search element
     */
    private final static Dcv000RowData serchElement(List<Dcv000RowData> list, int rowId) {
        Dcv000RowData ret = null;
        // This is a depth-first search that stops at the first leaf whose rowId matches. A hit
        // inside a child list triggers the break at the start of the next pass.
        for (Dcv000RowData data : list) {
            if (ret != null) {
                break;
            }

            if (data.isExistChild()) {
                ret = serchElement(data.getElements(), rowId);
            } else {
                if (data.getRowId() == rowId) {
                    ret = data;
                    break;
                }
            }
        }

        return ret;
    }
    /**
     * search element in all lists with the date and the picture name.<br>
     * @param detectDate date info
     * @param pictureName picture name
     * @return search result
     */
    public List<Dcv000RowData> serchElementDetectDate(long detectDate, String pictureName) {
        // Only the ADV list is searched.
        return Dcv000RowData.searchElementDetectDate(this.getList(), detectDate, pictureName);
    }

    /* (non Javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#onKeyEventBack(android.view.KeyEvent)
     */
    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        return false;
    }

}
