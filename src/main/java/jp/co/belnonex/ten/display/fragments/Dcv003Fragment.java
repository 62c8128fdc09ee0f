/*
 * Builds and shows the event list tab. A tree of Dcv000RowData rows is flattened to its leaves,
 * and each leaf with a crash, parking or switch trigger type is cloned into the all list and into
 * its own type list. A radio group picks which of the four lists the ExpandableListView shows, and
 * changing it updates the note label and rebuilds the adapter. initialize must run before
 * createList, because createList reads the radio group, the list view and the parent fragment that
 * initialize assigns. After building, createList hands each list to the parent with its ListType,
 * and the neighbour and detect-date lookups read the same four lists.
 */
package jp.co.belnonex.ten.display.fragments;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.display.activity.Dcv000Activity;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.IDcv000RowDataElement;
import jp.co.belnonex.ten.display.view.custom.Dcv003ExpandableListAdapter;

/**
 * This class manage List Tab views.
 */
public final class Dcv003Fragment extends AbstractFragment implements
        IDcv000RowDataElement {

    /**
     * Constructor
     */
    public Dcv003Fragment() {    }

    /**
     * All-TriggerType Event List.
     */
    private List<Dcv000RowData> allEventList       = new ArrayList<Dcv000RowData>();
    /**
     * Crash-TriggerType Event List.
     */
    private List<Dcv000RowData> crashEventList     = new ArrayList<Dcv000RowData>();
    /**
     * Parked-TriggerType Event List.
     */
    private List<Dcv000RowData> parkedEventList    = new ArrayList<Dcv000RowData>();
    /**
     * User-TriggerType Event List.
     */
    private List<Dcv000RowData> userEventList      = new ArrayList<Dcv000RowData>();

    /**
     * Type radio group.
     */
    private RadioGroup          type               = null;

    /**
     * DC View Main Activity.
     */
    private Dcv000Activity      activity           = null;

    /**
     * DC View Main Fragment.
     */
    private Dcv000Fragment      parent             = null;
    /**
     * Event list view.
     */
    private ExpandableListView  lvEvent            = null;

    /* (non Javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#initialize()
     */
    @Override
    protected void initialize() {
        // activity stays null until the first call, so it marks whether the one-time wiring below
        // has run; later calls only redraw the list.
        if (this.activity == null) {
            this.activity = (Dcv000Activity) getActivity();
            // The parent is taken from the hosting activity; it receives group clicks, the init
            // notice and the built lists.
            this.parent = (Dcv000Fragment) this.activity.getFragment();

            // The radio group is looked up in the activity's view hierarchy, while the list view
            // below comes from this fragment's own view.
            this.type = (RadioGroup) this.activity.findViewById(R.id.radio_group_type);
            this.type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // Each radio id maps to the note string for its list; any other id, including
                    // the no-selection id -1, falls to the all-events note, matching the fallback
                    // in getEventList.
                    String note = null;
                    if (id == R.id.radio_crash) {
                        note = getString(R.string.dcv003_note_rmk_incident);
                    } else if (id == R.id.radio_park) {
                        note = getString(R.string.dcv003_note_rmk_parked);
                    } else if (id == R.id.radio_user) {
                        note = getString(R.string.dcv003_note_rmk_flagged);
                    } else {
                        note = getString(R.string.dcv003_note_rmk_all);
                    }
                    ((TextView) activity.findViewById(R.id.lbl_note_remark)).setText(note);
                    // dispEventList reads the checked id again through getEventList, so the shown
                    // list and the note use the same mapping.
                    dispEventList();
                }
            });

            this.lvEvent = (ExpandableListView) this.getView().findViewById(R.id.expandablelst_event);

            // Called only after type and lvEvent are assigned, because createList and
            // dispEventList dereference both.
            this.parent.noticeFinishedInit(this);

        }
        /*
        *リスト再描画
        */
        else{
            // On later calls the list view is looked up again and its rows are redrawn with the
            // current adapter; the null check covers a layout without that view.
            ExpandableListView list = (ExpandableListView) this.getView().findViewById(R.id.expandablelst_event);
            if (list != null) {
                list.invalidateViews();
            }
        }
    }

    /**
     * In Json data,"parent tag" and "child tag" are described. The mothod of the description is different.<br>
     * "List tab" need the child tag data and display the data on the highest level of the tree level.<br>
     *
     * @param parentList
     */
    private void setEventList(List<Dcv000RowData> parentList) {
        // Walks the tree depth first: rows with children are only containers and are not added
        // themselves, and leaves are sorted into the lists in visiting order.
        for (Dcv000RowData obj : parentList) {
            if (obj.isExistChild()) { //parent
                setEventList(obj.getElements());

            } else { //child
                // The raw trigger type value is mapped to the enum so the switch can choose the
                // target list.
                Const.TriggerTypes type = Const.TriggerTypes.search(obj.getTriggerType());
                // Two clones are taken per leaf, one for allEventList and one for the type list.
                // For example, a PARKING_REC leaf ends up in allEventList and parkedEventList,
                // while a leaf of any other trigger type goes into no list, not even allEventList.
                Dcv000RowData obj1 = obj.clone();
                Dcv000RowData obj2 = obj.clone();
                switch (type) {
                case DETECT_G:
                    allEventList.add(obj1);
                    crashEventList.add(obj2);
                    break;
                case PARKING_REC:
                    allEventList.add(obj1);
                    parkedEventList.add(obj2);
                    break;
                case DETECT_SW:
                    allEventList.add(obj1);
                    userEventList.add(obj2);
                    break;
                default:
                    break;
                }
            }
        }

    }

    /**
     * Display Event List.
     */
    private void dispEventList() {
        List<Dcv000RowData> eventList = this.getEventList();
        // An empty selection hides the list view; an adapter set by an earlier call stays attached
        // but is not visible.
        if (eventList == null || eventList.size() == 0) {
            this.lvEvent.setVisibility(View.INVISIBLE);
            return;
        }

        // A new adapter is built on every display, so switching the radio button replaces the
        // whole list content.
        Dcv003ExpandableListAdapter adapter = new Dcv003ExpandableListAdapter(this, eventList);
        this.lvEvent.setAdapter(adapter);
        this.lvEvent.setScrollingCacheEnabled(false);
        // Group clicks are handled by the parent fragment, not here.
        this.lvEvent.setOnGroupClickListener(this.parent);
        this.lvEvent.setVisibility(View.VISIBLE);

        // group expand
        final int groupCnt = adapter.getGroupCount();
        // Every group is expanded after the adapter is set, so the child rows show without tapping
        // a header.
        for (int i = 0; i < groupCnt; i++) {
            this.lvEvent.expandGroup(i);
        }
    }

    /* (non Javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#getFragmentId()
     */
    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv003;
    }

    /**
     * show list view.
     *
     * @param allVideoList
     */
    public void createList(List<Dcv000RowData> allVideoList) {
        // All four lists are cleared first, so a repeated call replaces the previous content
        // instead of appending to it.
        this.allEventList.clear();
        this.crashEventList.clear();
        this.parkedEventList.clear();
        this.userEventList.clear();
        // With no input the lists stay empty and dispEventList hides the list view; otherwise the
        // tree is flattened first.
        if (allVideoList == null || allVideoList.size() == 0) {
            dispEventList();
        } else {
            setEventList(allVideoList);
            dispEventList();
        }
        // Each of the four lists is handed to the parent with its ListType, even when empty, so
        // after an empty input the parent receives the cleared lists.
        parent.insertTableMovieInfo(
                jp.co.belnonex.ten.display.utils.Const.ListType.EVENT_ALL, allEventList);
        parent.insertTableMovieInfo(
                jp.co.belnonex.ten.display.utils.Const.ListType.EVENT_INCIDENT, crashEventList);
        parent.insertTableMovieInfo(
                jp.co.belnonex.ten.display.utils.Const.ListType.EVENT_PARKED, parkedEventList);
        parent.insertTableMovieInfo(
                jp.co.belnonex.ten.display.utils.Const.ListType.EVENT_FLAGGED, userEventList);
    }

    /**
     * Get checked radio.
     *
     * @return Event List
     */
    private List<Dcv000RowData> getEventList() {
        List<Dcv000RowData> list = null;
        // getCheckedRadioButtonId returns -1 when no button is checked, which lands in the final
        // branch and selects allEventList.
        int id = this.type.getCheckedRadioButtonId();
        if (id == R.id.radio_crash) {
            list = this.crashEventList;
        } else if (id == R.id.radio_park) {
            list = this.parkedEventList;
        } else if (id == R.id.radio_user) {
            list = this.userEventList;
        } else {
            list = this.allEventList;
        }
        return list;
    }


    /* (non Javadoc)
     * @see jp.co.belnonex.ten.display.beans.IDcv000RowDataElement#getList()
     */
    @Override
    public final List<Dcv000RowData> getList() {
        // Follows the radio selection, so callers get whichever list is displayed.
        return this.getEventList();
    }

    /* (non Javadoc)
     * @see jp.co.belnonex.ten.display.beans.IDcv000RowDataElement#getList(ListType)
     */
    @Override
    public final List<Dcv000RowData> getList(jp.co.belnonex.ten.display.utils.Const.ListType listType) {
        List<Dcv000RowData> list = null;
        // Only the four event types map to a list; any other ListType yields null, so callers must
        // handle a null result.
        switch (listType) {
        case EVENT_ALL:
            list = this.allEventList;
            break;
        case EVENT_INCIDENT:
            list = this.crashEventList;
            break;
        case EVENT_PARKED:
            list = this.parkedEventList;
            break;
        case EVENT_FLAGGED:
            list = this.userEventList;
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
        // The neighbour lookup runs in the list currently displayed, so previous and next move
        // within the selected trigger type.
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
        // indexOf finds the position of e, the offset is added and the result is range checked. In
        // a list of 3 with e at index 2, offset +1 gives 3, which is not below the size, so the
        // result is null; offset -1 gives the element at index 1.
        return list.indexOf(e) + offset < 0
                || list.indexOf(e) + offset >= list.size() ? null : list.get(list.indexOf(e)
                + offset);
    }

    /**
     * search element in all lists with the detect date and the picture name.<br>
     * @param detectDate date info
     * @param pictureName picture name
     * @return search result
     */
    public List<Dcv000RowData> serchElementDetectDate(long detectDate, String pictureName) {
        // Results are appended in the order all, crash, parked, user, with no removal of
        // duplicates; a leaf in a type list also has a clone in allEventList.
        List<Dcv000RowData> mytList = new ArrayList<Dcv000RowData>();
        mytList.addAll(Dcv000RowData.searchElementDetectDate(allEventList, detectDate, pictureName));
        mytList.addAll(Dcv000RowData.searchElementDetectDate(crashEventList, detectDate, pictureName));
        mytList.addAll(Dcv000RowData.searchElementDetectDate(parkedEventList, detectDate, pictureName));
        mytList.addAll(Dcv000RowData.searchElementDetectDate(userEventList, detectDate, pictureName));
        return mytList;
    }

    /* (non Javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#onKeyEventBack(android.view.KeyEvent)
     * When a back key is pressed,do nothing.
     */
    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        return false;
    }

}
