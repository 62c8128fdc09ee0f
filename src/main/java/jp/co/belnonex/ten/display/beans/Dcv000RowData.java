/*
 * Holds one row of the Dcv000 list as a tree node: a row carries AR data, an event type, a trigger
 * type and an optional list of child rows, plus GUI flags, movie paths and the row's View. Rows
 * nest through the elements list, and isExistChild decides whether a row is handled as a group or
 * as a leaf. clone copies the child tree recursively and copies the movie path set, but drops the
 * View. searchElementDetectDate walks the tree down to the leaves and matches them by detect date
 * and picture name.
 */
package jp.co.belnonex.ten.display.beans;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.constants.Const;

/**
 *
 *  Dcv000画面の１行のオブジェクトクラスです。
 *
 */
public final class Dcv000RowData implements Cloneable{

    /** リストタイプ。(-1 は何も正式値がセットされていない状態とします。主に無効な値のチェックに使用するようにしてください) */
    private byte listType = -1;

    /** 行Id。(-1 は何も正式値がセットされていない状態とします。主に無効な値のチェックに使用するようにしてください) */
    private int rowId = -1;

    /** イベント種別。 */
    private Const.EventType eventType = Const.EventType.NONE;

    /** ARデータ。 */
    private AR arData = null;

    /** トリガ種別。 */
    private byte triggerType = 0x00;

    /** 子要素のリスト。 */
    private List<Dcv000RowData> elements = null;

    /** ヘッダー場合はtrue。（GUI用） */
    private boolean header = false;

    /** newアイコンを付けたいアイテムはtrue。（GUI用） */
    private boolean newData = false;

    /** getMovieした動画は、true。（GUI用） */
    private boolean getMovie = false;

    /** 動画パスの一覧を持つセット */
    private Set<String> moviePath = new TreeSet<>();

    /** 各行のView */
    private View view = null;


    /**
     * 子要素が存在するかを返します。<br>
     * @return true：存在する / false：存在しない
     */
    public boolean isExistChild(){
        // A row counts as a group only when elements is non-null and non-empty; a row with an
        // empty list is handled as a leaf by the searches.
        return (this.elements != null && !this.elements.isEmpty());
    }

    public void addMoviePath(String file){
        // Null and empty names are skipped. Because moviePath starts as a TreeSet, duplicates
        // collapse and iteration follows sorted string order.
        if(!TextUtils.isEmpty(file)) {
            this.moviePath.add(file);
        }
    }

    public AR getArData() {
        return arData;
    }
    public void setArData(AR arData) {
        this.arData = arData;
    }
    public byte getListType() {
        return listType;
    }
    public void setListType(byte listType) {
        this.listType = listType;
    }
    public int getRowId() {
        return rowId;
    }
    public void setRowId(int rowId) {
        this.rowId = rowId;
    }
    public Const.EventType getEventType() {
        return eventType;
    }
    public void setEventType(Const.EventType eventType) {
        this.eventType = eventType;
    }
    public byte getTriggerType() {
        return triggerType;
    }
    public void setTriggerType(byte triggerType) {
        this.triggerType = triggerType;
    }
    public List<Dcv000RowData> getElements() {
        return elements;
    }
    public void setElements(List<Dcv000RowData> elements) {
        this.elements = elements;
    }
    public boolean isHeader() {
        return header;
    }
    public void setHeader(boolean header) {
        this.header = header;
    }
    public boolean isNewData() {
        return newData;
    }
    public void setNewData(boolean newData) {
        this.newData = newData;
    }
    public boolean isGetMovie() {
        return getMovie;
    }
    public void setGetMovie(boolean getMovie) {
        this.getMovie = getMovie;
    }
    public Set<String> getMoviePath() {
        return moviePath;
    }
    public void setMoviePath(Set<String> moviePath) {
        this.moviePath = moviePath;
    }

    /**
     * Cloneしたオブジェクトを返します。<br>
     * @return 子要素と動画パスを複製したオブジェクト（失敗時はnull）
     */
    @Override
    public final Dcv000RowData clone() {
        try {
            // super.clone gives a shallow copy, so arData is still the same object as in the
            // original; only elements, moviePath and view are replaced below.
            Dcv000RowData obj = (Dcv000RowData)super.clone();
            if(this.elements != null) {
                // Each child is cloned recursively, so the copy's subtree can be rebuilt (as
                // setAllVideoList in Dcv002Fragment does) without touching the source rows.
                obj.elements = new ArrayList<>();
                for(Dcv000RowData dcv000RowData : this.elements) {
                    obj.elements.add(dcv000RowData.clone());
                }
            }
            if(this.moviePath != null) {
                // The copy always gets a TreeSet, even when setMoviePath installed another Set
                // type.
                obj.moviePath = new TreeSet<>();
                for(String file : this.moviePath) {
                    obj.moviePath.add(file);
                }
            }
            // Clone時は、Viewはnullとする
            obj.view = null;
            return obj;
        } catch (CloneNotSupportedException e) {
            Log.w(this.getClass().getSimpleName(), e);
            return null;
        }
    }

    // 各行のView
    public View getView() {
        return view;
    }
    public void setView(View view) {
        this.view = view;
    }

    /**
     * 検知日時、画像名からListを検索します。
     * @param listRoot 行要素のリスト
     * @param arDetectDate  検知日時
     * @param arPictureName 画像名
     * @return result 検知日時と画像名に一致するリスト
     */
    public static List<Dcv000RowData> searchElementDetectDate(List<Dcv000RowData> listRoot, long arDetectDate, String arPictureName) {

        // Group rows are never matched themselves; only leaves are compared, and matches from all
        // depths are collected in tree order. For example, a group holding leaves A and B, where
        // only B has the given date and picture name, yields [B].
        List<Dcv000RowData> result = new ArrayList<>();

        for (Dcv000RowData listParent : listRoot) {

            if (listParent.isExistChild()) {
                result.addAll(searchElementDetectDate(listParent.getElements(), arDetectDate, arPictureName));
            } else {
                // Leaf rows are expected to carry arData with a picture name; a leaf matches only
                // when the date is exactly equal and the name passes String.equals.
                if (listParent != null && listParent.getArData().getDetectDate() == arDetectDate && listParent.getArData().getPictureName().equals(arPictureName)) {
                    result.add(listParent);
                }
            }
        }
        return result;
    }
}
