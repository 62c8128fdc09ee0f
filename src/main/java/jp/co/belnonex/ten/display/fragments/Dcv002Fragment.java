/*
 * Fragment that shows the all-videos list of the Dcv000 screen as an expandable list with at most
 * one group open at a time. The parent Dcv000Fragment supplies rows through createList, which
 * filters them in setAllVideoList, binds them to an adapter and hands the result back to the
 * parent for its movie table. The parent reads the rows back through getList and the serchElement
 * methods, which look rows up by id in the tree. initialize must run first, so that activity and
 * parent are set before createList uses them.
 */
package jp.co.belnonex.ten.display.fragments;

import android.view.KeyEvent;
import android.view.View;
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
import jp.co.belnonex.ten.display.view.custom.Dcv000ExpandableListAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomDcv000PinnedHeaderExpListView;

/**
 * ut_DCV002のフラグメントです。<br>
 */
public final class Dcv002Fragment extends AbstractFragment implements IDcv000RowDataElement {

    /** Activity参照 */
    private Dcv000Activity activity = null;
    /** 親画面のFragment */
    private Dcv000Fragment parent = null;
    /** 全動画のリスト */
    private List<Dcv000RowData> allVideoList = new ArrayList<>();
    /** 最後に開いているGroupの位置を持つ変数 */
    private int lastExpandedGroupPosition = -1 ;

    /**
     * 初期化します。<br>
     */
    @Override
    protected void initialize() {

        // A null activity marks the first call; only then are references resolved and the parent
        // notified, and later calls just redraw the existing list.
        if(this.activity == null){
            //初期化直後の場合

            // 画面の参照などを取得しておく
            this.activity = (Dcv000Activity) this.getActivity();
            this.parent = (Dcv000Fragment) this.activity.getFragment();

            this.parent.noticeFinishedInit(this);

        }else{
            // 再初期化の場合はリストを再描画する
            ExpandableListView lv = (ExpandableListView)this.getView().findViewById(R.id.expandablelv_allvideolist);
            if(lv != null){
                // ブランクの場合はスキップする
                lv.invalidateViews();
            }
        }
    }

    /**
     * このフラグメントが表示するビューのIDを返します。<br>
     * @return ビューのID
     */
    @Override
    public int getFragmentId() {

        return R.layout.fragment_dcv002;
    }

    /**
     * 取得した結果の表示を行います<br>
     *  @param listAllVideoList  表示する行要素を持つ１行のリスト
     */
    public void createList(List<Dcv000RowData> listAllVideoList){
        // allVideoList is cleared even for null or empty input; the adapter, listeners and parent
        // notification are rebuilt only when rows arrive.
        allVideoList.clear();
        if(listAllVideoList != null && listAllVideoList.size() != 0){
            // Allリストを設定
            setAllVideoList(listAllVideoList);

            // ExpandableListAdapter生成
            Dcv000ExpandableListAdapter adapter= new Dcv000ExpandableListAdapter(this, this.allVideoList);

            final FtenCustomDcv000PinnedHeaderExpListView lv = this.getView().findViewById(R.id.expandablelv_allvideolist);

            // リストビューにアダプタを割り当てる
            lv.setAdapter(adapter);
            // リスト描画時にキャッシュを無効にする
            lv.setScrollingCacheEnabled(false);
            // Click Listener
            lv.setOnChildClickListener(this.parent);
            // 展開されている不要なグループを閉じる
            lv.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

                @SuppressWarnings("synthetic-access")
                @Override
                public void onGroupExpand(int groupPostion){
                    // Opening a different group closes the one opened before, so at most one group
                    // stays expanded; re-expanding the same position leaves it alone.
                    if((Dcv002Fragment.this.lastExpandedGroupPosition != -1) && (groupPostion != Dcv002Fragment.this.lastExpandedGroupPosition)){
                        lv.collapseGroup(Dcv002Fragment.this.lastExpandedGroupPosition);
                    }
                    Dcv002Fragment.this.lastExpandedGroupPosition = groupPostion;
                }
            });

            // クリックでグループの開閉を切り替えるListener
            lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){
                @Override
                public boolean onGroupClick(ExpandableListView parent, View view, int pos, long id){
                    // Returning true consumes the click, so the list's own toggle does not also
                    // run; the expand listener above closes the previously open group.
                    if(parent.isGroupExpanded(pos)){
                        parent.collapseGroup(pos);
                    }else{
                        parent.collapseGroup(-1);
                        parent.expandGroup(pos);
                    }
                    return true;
                }
            });

            // グループ矢印のポジションを行幅によって変える
            CommonUtils.setIndicatorBoundsRight(this.activity, lv, 35.0F, 15.0F);

            // The filtered list, not the input, is handed to the parent under the TRIPS list type.
            this.parent.insertTableMovieInfo(Const.ListType.TRIPS, this.allVideoList);
        }
    }

    /**
     * AllVideoListを設定<br>
     * @param listAllVideoList　表示する行要素のリスト
     */
    private void setAllVideoList(List<Dcv000RowData> listAllVideoList){

        // Each group is either kept as is or replaced by a filtered deep clone. listEventAdv is
        // never cleared, so names found in one group also filter later groups, and once it is
        // non-empty every following group is cloned.
        Dcv000RowData listElementG = null;//cloned group
        List<Dcv000RowData> listElements = null;//G Element
        List<Dcv000RowData> listElementA = null;//A1 Element
        List<String> listEventAdv = new ArrayList<>();

        for(Dcv000RowData listParent : listAllVideoList){
            listEventAdv.addAll(this.getEventAdvenDataFile(listParent.getElements()));
            if(listEventAdv.size() == 0){
                this.allVideoList.add(listParent);
            }else{
                // Filtering works on a deep clone, so the caller's rows keep their original
                // children.
                listElementG = listParent.clone();

                listElements = new ArrayList<>();
                for(Dcv000RowData listChild : listElementG.getElements()){

                    // A DETECT row is dropped when its picture name is in the shared list. For
                    // example, DETECT children p1 and p2 with an AVD child p1 keep only DETECT p2,
                    // leaving p1 under the AVD row.
                    if(listChild.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.DETECT){
                        boolean chk = false;
                        for(String s : listEventAdv){
                            if(s.equals(listChild.getArData().getPictureName())){
                                chk = true;
                                break;
                            }
                        }
                        if(!chk){
                            listElements.add(listChild);
                        }
                    }else if(listChild.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.AVD){
                        // Collapses each run of adjacent AVD children with the same picture name
                        // to the run's last row. For example, names p1, p1, p2, p1 become the
                        // second p1, then p2, then the last p1; equal names that are not adjacent
                        // stay separate.
                        String preDetectDate = null;
                        Dcv000RowData temp = null;
                        listElementA = new ArrayList<>();
                        for(Dcv000RowData listA : listChild.getElements()){
                            if(preDetectDate == null){
                                preDetectDate = listA.getArData().getPictureName();
                                temp = listA;
                            }else{
                                if(!preDetectDate.equals(listA.getArData().getPictureName())){
                                    listElementA.add(temp);
                                    preDetectDate = listA.getArData().getPictureName();
                                }
                                temp = listA;
                            }
                        }
                        // Adds the last child of the final run, if the row has children at all.
                        if (temp != null) listElementA.add(temp);
                        listChild.getElements().clear();
                        listChild.setElements(listElementA);
                        listElements.add(listChild);
                    }else{
                        listElements.add(listChild);
                    }
                }
                listElementG.getElements().clear();
                listElementG.setElements(listElements);
                this.allVideoList.add(listElementG);
            }
        }
    }

    /**
     * イベント種別AVDとDETECTの両方に含まれる画像名のリストを返します。<br>
     * @param listRoot 行要素のリスト
     * @return 両方に含まれる画像名のリスト
     */
    private List<String> getEventAdvenDataFile(List<Dcv000RowData> listRoot){

        // Collects the picture names of all children of AVD rows and of all DETECT rows on this
        // level, then keeps each DETECT name also found among the AVD names. A name is added once
        // per matching pair, so two DETECT p1 rows and one AVD p1 give [p1, p1].
        List<String> listAdFile = new ArrayList<>();        //Advance file list
        List<String> listDtFile = new ArrayList<>();        //Detect file list
        List<String> listDiff   = new ArrayList<>();        //common in 2 lists

        for(Dcv000RowData listParent : listRoot){

            if(listParent.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.AVD){
                for(Dcv000RowData listChild : listParent.getElements()){
                    listAdFile.add(listChild.getArData().getPictureName());
                }
            }else if(listParent.getEventType() == jp.co.belnonex.ten.api.constants.Const.EventType.DETECT){
                listDtFile.add(listParent.getArData().getPictureName());
            }
        }
        if((listDtFile.size() != 0) && (listAdFile.size() != 0)){
            for(String dtFile : listDtFile){
                for(String adFile : listAdFile){
                    if(dtFile.equals(adFile)){
                        listDiff.add(dtFile);
                    }
                }
            }
        }
        return listDiff;
    }

    @Override
    public final List<Dcv000RowData> getList(){
        return this.allVideoList;
    }

    @Override
    public final List<Dcv000RowData> getList(Const.ListType type) {

        // Only TRIPS maps to a list; any other type returns null.
        List<Dcv000RowData> result = null;

        switch(type){
        case TRIPS:
            result = this.allVideoList;
            break;
        default:
            // 何もしない
            break;
        }

        return result;
    }

    @Override
    public Dcv000RowData serchElement(Dcv000RowData base, int offset){
        // The target row id is the base id plus offset. For example, a rowId of 5 with an
        // offset of 100 searches for 105.
        return Dcv002Fragment.serchElement(this.getList(), base.getRowId() + offset);
    }

    /**
     * AllVideoListを検索し、要素を返します。<br>
     * @param listRoot      行要素のリスト
     * @param base 基準の行要素
     * @param offset 行IDに加算する値
     * @return  検索した要素
     */
    public static Dcv000RowData serchElement(List<Dcv000RowData> listRoot, Dcv000RowData base, int offset){
        return Dcv002Fragment.serchElement(listRoot, base.getRowId() + offset);
    }

    /**
     * AllVideoListを検索し、要素を返します。<br>
     * @param listRoot      行要素のリスト
     * @param rowId 行要素ID
     * @return  検索した要素
     */
    private static final Dcv000RowData serchElement(List<Dcv000RowData> listRoot, int rowId){

        // Depth-first search for the first leaf whose rowId matches. Group rows are never returned
        // even if their own rowId matches, and null comes back when nothing matches or the list is
        // empty.
        Dcv000RowData result = null;

        for(Dcv000RowData listParent : listRoot){

            // After a recursive call has found a match, the next iteration stops here.
            if(result != null){
                // 見つかった時点で処理を打ち切る
                break;
            }

            if(listParent.isExistChild()){
                result = Dcv002Fragment.serchElement(listParent.getElements(), rowId);
            }else if(listParent.getRowId() == rowId){
                result = listParent;
                break;
            }
        }
        return result;
    }

    /**
     * 検知日時、画像名からAllVideoListを検索します。
     * @param arDetectDate  検知日時
     * @param arPictureName 画像名
     * @return result 検知日時と画像名に一致するリスト
     */
    public List<Dcv000RowData> serchElementDetectDate(long arDetectDate, String arPictureName) {

        // Only the leaves of the filtered allVideoList are searched, so rows removed by
        // setAllVideoList are not found.
        return Dcv000RowData.searchElementDetectDate(getList(), arDetectDate, arPictureName);
    }

    @Override
    public boolean onKeyEventBack(KeyEvent event){
        // Returns false, reporting the back key as not handled by this fragment.
        return false;
    }
}
