/*
 * Start screen with three tabs: trip, event and adventure clip lists. Each tab is filled by a
 * child fragment that registers through noticeFinishedInit. Once all three have registered, the
 * screen requests the always-record list, then the event list, then the adventure list, each only
 * after the previous one succeeds. It then builds one grouped row tree, restoring download and
 * checked state from the MovieInfo table, and hands that tree to every child list on the main
 * thread. Tapping a leaf row downloads its movie through GetMovieData, fetching an adjacent clip
 * too for some events, saves the file paths and opens Dcv005Activity. The static arList and
 * currentRowData are visible to other classes through the static getters.
 */
package jp.co.belnonex.ten.display.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.AdvListHolder;
import jp.co.belnonex.ten.api.beans.Adventure;
import jp.co.belnonex.ten.api.beans.ArListHolder;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.beans.EventListHolder;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.constants.Const.DataType;
import jp.co.belnonex.ten.api.constants.Const.EventType;
import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.AdventureList;
import jp.co.belnonex.ten.api.functions.AlwaysRecordList;
import jp.co.belnonex.ten.api.functions.EventList;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.display.utils.Const;
import jp.co.belnonex.ten.display.utils.Const.GetMovieStatus;
import jp.co.belnonex.ten.display.utils.Const.ListPosType;
import jp.co.belnonex.ten.display.utils.Const.ListType;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.display.view.custom.Dcv000ExpandableListAdapter;

/**
 * DCV000 画面用Fragment
 * 
 * アプリ初期画面
 * 
 */
public final class Dcv000Fragment extends AbstractDrawerFragment
		implements OnChildClickListener, OnGroupClickListener, OnTabChangeListener, Runnable {

	/**
	 * Event後動画も取得すると判定される時間
	 */
	private static final long EVENT_AFTER_TIME = 8 * 1000;

	/**
	 * Event前動画も取得すると判定される時間
	 */
	private static final long EVENT_BEFORE_TIME = 12 * 1000;

	/**
	 * 動画取得の最大回数
	 */
	private static final int GET_MOVIE_MAX_COUNT = 2;

	/**
	 * 駐車録画Eventで後続動画も取得すると判定される時間
	 */
	private static final long EVENT_PARK_AFTER_TIME = 60 * 1000;

	/**
	 * Listクリック制御用の遅延時間
	 */
	private static final int LIST_CLICK_DELAYED = 1000;

	/**
	 * TabHostの名前定義
	 */
	private final class TabName {

		/**
		 * ALL Tab Name
		 */
		private final static String ALL = "tab_all";

		/**
		 * Event Tab Name
		 */
		private final static String EVENT = "tab_events";

		/**
		 * Adv Tab Name
		 */
		private final static String ADVENTURE = "tab_adv";

	}

	/**
	 * PictureName内の連番の開始位置
	 */
	private final static int PICTURENAME_CHAPTER_START = 13;

	/**
	 * PictureName内の連番の終了位置
	 */
	private final static int PICTURENAME_CHAPTER_END = PICTURENAME_CHAPTER_START + 4;

	/**
	 * PictureNameの区切り文字
	 */
	private static final String PICTURENAME_SEPARATE_CHAR = "_";

	/**
	 * TabHeaderのデータ転送中Text非表示遅延時間
	 */
	private static final int DISP_DATA_TRANSFERRING_TIME = 5000;

	/**
	 * 映像リストを新しい順に並べるComparator
	 */
	private static final Dcv000RowDataComparator COMPARATOR = new Dcv000RowDataComparator();
	
	/**
	 * AlwaysRecord映像Data
	 */
	private static List<AR> arList;

	/**
	 * 前回のリスト要求日時
	 */
	private long requestListTime = 0;

	/**
	 * Event情報
	 */
	private List<Event> eventList = null;

	/**
	 * Advenuter情報
	 */
	private List<Adventure> advList = null;

	/**
	 * SQLite操作DAO
	 */
	private MovieInfoDao movieInfoDao = null;

	/**
	 * TripListのRowDataリスト
	 */
	private List<Dcv000RowData> allVideoList = null;

	/**
	 * List選択時のイベント排他用
	 */
	private boolean isClickList = false;

	/**
	 * スレッド同期用ハンドラ
	 */
	private Handler mainLopper = null;

	/** [DCV002]TripList動画クラス */
	private Dcv002Fragment dcv002Fragment = null;

	/** [DCV003]EventList動画クラス */
	private Dcv003Fragment dcv003Fragment = null;

	/** [DCV004]AdventureList動画クラス */
	private Dcv004Fragment dcv004Fragment = null;

	/**
	 * Host activity cached by initialize(). A null value makes initialize() run its one-time
	 * setup, so onDestroy clearing it means the next initialize rebuilds the tabs and handlers.
	 */
	private AbstractActivity activity = null;

	/**
	 * データ転送中表示Text非表示操作用
	 */
	private Handler delayHandler = null;

	/**
	 * Holds the three tabs added in initialize(); the TabName ids of those tabs are what
	 * onTabChanged switches on.
	 */
	private TabHost tabHost = null;

	/**
	 * EventTabのIndicator View
	 */
	private View tabDcv003 = null;

	/**
	 * Indicator view of the adventure tab; invalidateCountDisp writes the adventure badge count
	 * into its txt_row_count child.
	 */
	private View tabDcv004 = null;

	/**
	 * Screen title text, rewritten by onTabChanged to match the selected tab.
	 */
	private TextView txtTitle = null;

	/**
	 * データ転送中表示Text
	 */
	private TextView textDataTransfer = null;

	/**
	 * 操作中の動画情報
	 */
	private DownloadMovieInfo dlMovieInfo = null;

	/**
	 * 選択位置情報
	 */
	private static SelectRowData currentRowData = null;

	/**
	 * 取得動画管理関数
	 */
	private final GetMovieData funcGetMovie = new GetMovieData();

	/**
	 * Returns the selection stored by moveActivityDcv005 or setSelectRowData. The field is static,
	 * so every instance and caller shares it, and it is null after initialize() or onDestroy.
	 */
	public static SelectRowData getSelectRowData() {
		return currentRowData;
	}

	/**
	 * 選択位置の設定
	 * 
	 * @param rowData 選択位置
	 */
	public static void setSelectRowData(SelectRowData rowData) {
		currentRowData = rowData;
	}

	/**
	 * ARデータを取得
	 * 
	 * @return ARデータ
	 */
	public static List<AR> getArList() {
		// Static list set when the always-record request succeeds; null before the first
		// successful load and again after onDestroy.
		return arList;
	}

	/**
	 * Back with the drawer open calls pushMenuInfo; otherwise the application state is set to
	 * FINISH and the activity is finished. Returning true consumes the key in both cases.
	 */
	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		if (isDrawerOpen()) {
			pushMenuInfo();
		} else {
			((Globals) getActivity().getApplication()).setStat(Globals.AppStat.FINISH);
			getActivity().finish();
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops every reference, including the static arList and currentRowData, so any caller of
		// getArList or getSelectRowData sees null after this.
		super.onDestroy();

		requestListTime = 0;
		arList = null;
		eventList = null;
		advList = null;
		movieInfoDao = null;
		allVideoList = null;
		currentRowData = null;
		mainLopper = null;
		dcv002Fragment = null;
		dcv003Fragment = null;
		dcv004Fragment = null;
		activity = null;
		tabHost = null;
		tabDcv003 = null;
		tabDcv004 = null;
		txtTitle = null;

		// Pending delayed callbacks are removed before the handler and label are dropped;
		// otherwise run() could still fire later and call hideTransferLabel on a nulled
		// textDataTransfer.
		if (delayHandler != null) {
			delayHandler.removeCallbacksAndMessages(null);
		}

		textDataTransfer = null;
		delayHandler = null;
		dlMovieInfo = null;

	}

	@Override
	public int getFragmentId() {
		// The layout id doubles as the fragment's identity: noticeFinishedInit tells the three
		// child fragments apart by this value.
		return R.layout.fragment_dcv000;
	}

	/**
	 * SSIDとrowIdをセットしてMovieInfoテーブルへ登録する。
	 * 
	 * @param listType リストタイプ
	 * @param list リスト表示の映像リスト
	 */
	public final void insertTableMovieInfo(ListType listType,List<Dcv000RowData> list) {
		// Flattens the row tree depth-first and gives only leaf rows an entity, numbered from 0 in
		// visit order, then inserts them in one batch. For example, a list [group{A, B}, C] yields
		// row ids A=0, B=1, C=2.
		final String ssid = WiFiDirectReceiver.getInstance().getSsid();

		int listIndex = 0;
		final List<MovieInfoEntity> entities = new ArrayList<>();
		for (Dcv000RowData rowData : list) {
			listIndex = addEntities(listType, entities, rowData, listIndex, ssid);
		}
		movieInfoDao.insert(entities);
	}

	/**
	 * Recursive helper: it returns the next free index so numbering continues across sibling
	 * groups, and rows with children add no entity themselves.
	 */
	private final int addEntities(ListType listType, List<MovieInfoEntity> entities,
			Dcv000RowData rowData, int listIndex, String ssid) {
		if (rowData.isExistChild()) {
			for (Dcv000RowData row : rowData.getElements()) {
				listIndex = addEntities(listType, entities, row, listIndex, ssid);
			}
		} else {
			entities.add(createMovieInfoEntity(listType, rowData, listIndex, ssid));
			listIndex++;
		}
		return listIndex;
	}

	private final MovieInfoEntity createMovieInfoEntity(ListType listType,
			Dcv000RowData rowData, int index, String ssid) {
		final AR ar = rowData.getArData();

		// The list type is stored as its enum ordinal cast to a byte, and the other queries in
		// this class compare list_type against this same ordinal form.
		final byte listTypeId = (byte) listType.ordinal();
		final MovieInfoEntity entity = new MovieInfoEntity();
		entity.setSsid(ssid);
		entity.setListType(listTypeId);
		entity.setRowId(index);
		entity.setDetectDate(ar.getDetectDate());
		entity.setEventType(rowData.getEventType().getValue());
		entity.setTriggerType(ar.getTriggerType().getValue());
		entity.setPictureId((byte) ar.getPictureNo());
		entity.setPictureName(ar.getPictureName());
		entity.setEventTimestamp(ar.getTimestamp());
		entity.setFrameNo((int) ar.getFrameNo());

		// Only Event rows carry a protect value; it is kept in fileIndex, and every other clip
		// stores 0.
		if (ar instanceof Event) {
			final Event event = (Event) ar;
			entity.setFileIndex((int) event.getProtect());
		} else {
			entity.setFileIndex(0);
		}
		// check_state 0 marks an unchecked (new) clip and 1 a checked one; invalidateCountDisp
		// counts the 0 rows and updateCheckState writes 1.
		entity.setCheckState((rowData.isNewData()) ? 0 : 1);
		// The list type and row id are written back onto the row. updateCheckState,
		// moveActivityDcv005 and SelectRowData locate the table row and the owning list through
		// these two values.
		rowData.setListType(listTypeId);
		rowData.setRowId(index);
		return entity;
	}

	@Override
	protected void initialize() {

		if (activity == null) {
			// Main-thread handler used to post the list rebuild and follow-up downloads from
			// communication callbacks.
			mainLopper = new Handler(Looper.getMainLooper());
			activity = (AbstractActivity) getActivity();

			movieInfoDao = new MovieInfoDao(activity);

			txtTitle = (TextView) activity.findViewById(R.id.txt_title);

			tabHost = (TabHost) activity.findViewById(R.id.tab_host);
			// setup() must run before addTab when the TabHost is not hosted by a TabActivity.
			tabHost.setup();
			TabSpec tabSpec1 = tabHost.newTabSpec(TabName.ALL);
			tabSpec1.setIndicator(null, ContextCompat.getDrawable(activity, android.R.drawable.btn_radio));
			tabSpec1.setIndicator(createTabIndicator(R.drawable.tab_indicator_ar, R.string.dcv000_lbl_trips));
			tabSpec1.setContent(R.id.content_layout_1);
			tabHost.addTab(tabSpec1);

			TabSpec tabSpec2 = tabHost
					.newTabSpec(TabName.EVENT);
			tabDcv003 = createTabIndicator(R.drawable.tab_indicator_event, R.string.dcv000_lbl_event);
			tabSpec2.setIndicator(tabDcv003);
			tabSpec2.setContent(R.id.content_layout_2);
			tabHost.addTab(tabSpec2);
			
			TabSpec tabSpec3 = tabHost
					.newTabSpec(TabName.ADVENTURE);
			tabDcv004 = createTabIndicator(R.drawable.tab_indicator_adv, R.string.dcv000_lbl_adv);
			tabSpec3.setIndicator(tabDcv004);
			tabSpec3.setContent(R.id.content_layout_3);
			tabHost.addTab(tabSpec3);
			
			tabHost
					.setOnTabChangedListener(this);
			
			textDataTransfer = (TextView) activity.findViewById(R.id.txt_data_transfer);
			// Main-thread handler that later runs this fragment's run() to hide the transfer
			// label.
			delayHandler = new Handler(Looper.getMainLooper());

			// 画面のインスタンス完了
			noticeFinishedInit(this);
		}

		// Each (re)initialization forgets the previous selection, so getSelectRowData returns null
		// until a clip is opened again.
		currentRowData = null;
		// Does nothing until all three child fragments have registered, because it searches their
		// lists.
		updateCheckState();
		invalidateCountDisp();

	}

	/**
	 * 確認済のTrip映像に対応する新規(未確認)状態の映像を確認済に更新する。
	 */
	private void updateCheckState() {
		// All three child lists are searched below, so the method quits while any of them is still
		// unregistered.
		if (dcv002Fragment == null || dcv003Fragment == null || dcv004Fragment == null) {
			return;
		}

		final String ssid = WiFiDirectReceiver.getInstance()
				.getSsid();

		// Reads the checked trip entries for the current SSID. Each entry is matched to a trip row
		// by detect date and picture name, and if that row is still new, the checked state is
		// spread to every list that shows the same clip.
		final List<MovieInfoEntity> items = movieInfoDao.select(
				"ssid = ? and list_type = ? and check_state = ?",
				new String[] {
						ssid,
						String.valueOf(ListType.TRIPS.getValue()),
						String.valueOf(1)
				}
		);

		for (MovieInfoEntity item : items) {
			List<Dcv000RowData> list = dcv002Fragment.serchElementDetectDate(
					item.getDetectDate(),
					item.getPictureName()
			);

			// Only the first matching trip row is used.
			if (list.size() > 0) {
				Dcv000RowData rowData = list.get(0);
				if (rowData.isNewData()) {
					updateCheckState(rowData);
				}
			}
		}
	}

	/**
	 * 新規(未確認)状態の映像を確認済に更新する。
	 * 
	 * @param rowData 選択中の映像Data
	 */
	private void updateCheckState(Dcv000RowData rowData) {
		// Collects every row in the three lists that shows the same clip, matched by detect date
		// and picture name. Each one is marked not new in memory, and the table row found by ssid,
		// list type and row id gets check_state 1.
		final AR ar = rowData.getArData();
		final long detectDate = ar.getDetectDate();
		final String pictureName = ar.getPictureName();
		final String ssid = WiFiDirectReceiver.getInstance()
				.getSsid();

		final MovieInfoDao dao = new MovieInfoDao(getActivity());

		List<Dcv000RowData> list = new ArrayList<>();
		// This local advList shadows the field of the same name. If the clip appears in the
		// adventure list, the labelled loop finds the group holding it and the whole group's
		// elements are marked checked, not just the one row.
		List<Dcv000RowData> advList = dcv004Fragment.serchElementDetectDate(
				detectDate,
				pictureName
		);
		if (advList.size() != 0) {
			List<Dcv000RowData> groupList = dcv004Fragment.getList();
			List<Dcv000RowData> rowList = new ArrayList<>();
			// The labelled break leaves both loops at once, so rowList keeps the elements of the
			// group in which the match was found.
			find: for (Dcv000RowData group : groupList) {
				rowList = group.getElements();
				for (Dcv000RowData row : rowList) {
					if (row.getArData().getDetectDate() == ar.getDetectDate()
							&& row.getArData().getPictureName()
							.equals(ar.getPictureName()))
						break find;
				}
			}
			list.addAll(rowList);
		}
		list.addAll(dcv002Fragment.serchElementDetectDate(
				detectDate,
				pictureName
		));
		list.addAll(dcv003Fragment.serchElementDetectDate(
				detectDate,
				pictureName
		));

		// Rows are cleared in memory first, then the table is updated. A row whose list type and
		// row id match no table entry is changed only in memory.
		for (Dcv000RowData row : list) {
			row.setNewData(false);

			final List<MovieInfoEntity> items = dao.select(
					"ssid = ? and list_type = ? and row_id = ?"
					, new String[] {
							ssid,
							String.valueOf(row.getListType()),
							String.valueOf(row.getRowId())
					}
			);
			for (MovieInfoEntity item : items) {
				item.setCheckState(1);
				dao.update(item
						, "ssid = ? and list_type = ? and row_id = ?"
						, new String[] {
								item.getSsid(),
								String.valueOf(item.getListType()),
								String.valueOf(item.getRowId())
						}
				);
			}
		}

	}

	/**
	 * カスタムTabIndicatorをカスタムViewを作成する。
	 * 
	 * @param iconId リソースTabアイコンID
	 * @param titleId リソースTabタイトルID
	 * @return GroupView
	 */
	private final View createTabIndicator(int iconId, int titleId) {
		// Inflates the custom tab layout with the given icon and label. The returned view also
		// contains the txt_row_count badge used by invalidateCountDisp.
		final View tabView = View.inflate(getActivity(), R.layout.ften_custom_dcv000_tab, null);
		final ImageView imgTabIcon = (ImageView) tabView.findViewById(R.id.img_tab_icon);
		imgTabIcon.setImageResource(iconId);
		final TextView lblTitle = (TextView) tabView.findViewById(R.id.lbl_title);
		lblTitle.setText(titleId);
		return tabView;
	}

	/**
	 * Child fragments call this when their own setup is done, and each is stored by its layout id.
	 * Every call made while all three are present shows the wait dialog and starts the list load
	 * again from the always-record step.
	 */
	public final void noticeFinishedInit(AbstractFragment fragment) {
		final int id = fragment.getFragmentId();
		if (id == R.layout.fragment_dcv002) {
			dcv002Fragment = (Dcv002Fragment) fragment;
		} else if (id == R.layout.fragment_dcv003) {
			dcv003Fragment = (Dcv003Fragment) fragment;
		} else if (id == R.layout.fragment_dcv004){
			dcv004Fragment = (Dcv004Fragment) fragment;
		}

		if (dcv002Fragment != null && dcv003Fragment != null && dcv004Fragment != null) {
			showWaitDialog();
			requestAlwaysRecordList();
		}
	}

	/**
	 * AlwaysRecord一覧情報の要求
	 */
	private final void requestAlwaysRecordList() {

		// 要求後のCALLBACK
		AlwaysRecordList.AlwaysRecordListRequestCallbackHandler requestHandler =
				new AlwaysRecordList.AlwaysRecordListRequestCallbackHandler() {
					@Override
					public void onResult(ArListHolder arListHolder) {
						// ResultCode確認
						if (DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(activity,
								arListHolder.getResultCode(),
								activity.getString(R.string.dcv000_title_ng_video_list), 
								activity.getString(R.string.dcv000_msg_ng_video_list),
								new DRCommunicationErrorHandlerUtils.CallbackHandler() {
									// リトライ処理
									@Override
									public void onContinue() {
										requestAlwaysRecordList();
									}
								}))
						{
							// The AR list is sorted in place before anything reads it;
							// createAllVideoList walks it in this order and searchAR scans it.
							arList = arListHolder.getArList();
							arListHolder.sortList(arList);


							// The event request starts only after the AR list is stored, so the
							// lists are always loaded in AR, event, adventure order.
							requestEventList();
						}
						else {
							// A rejected result code ends the chain here, so the later list
							// requests are never sent.
							dismissWaitDialog();
						}
					}

					@Override
					public void onError(ErrorCode error, String message, Throwable cause) {
						// The wait dialog is closed before the error handling runs; its retry
						// callback restarts only this step.
						dismissWaitDialog();
						// エラー処理
						DRCommunicationErrorHandlerUtils.handlingError(activity, error, message, cause,
								new DRCommunicationErrorHandlerUtils.CallbackHandler() {
									// リトライ処理
									@Override
									public void onContinue() {
										requestAlwaysRecordList();
									}
								});
					}
				};

		// 要求
		AlwaysRecordList list = new AlwaysRecordList();
		list.setAlwaysRecordListRequestCallbackHandler(requestHandler);
		// The request's immediate return code is checked; if it fails, no callback follows, so the
		// wait dialog is closed here.
		if (!DRCommunicationErrorHandlerUtils.checkRequestResultCode(activity, list.arListRequest(),
				activity.getString(R.string.dcv000_title_ng_movie_download),
				activity.getString(R.string.dcv000_msg_ng_video_list), 
				new DRCommunicationErrorHandlerUtils.CallbackHandler() {
					// リトライ処理
					@Override
					public void onContinue() {
						requestAlwaysRecordList();
					}
				}))
		{
			dismissWaitDialog();
		}
	}

	/**
	 * Event一覧情報の要求
	 */
	private final void requestEventList() {

		// 要求後のCALLBACK
		EventList.EventListRequestCallbackHandler requestHandler = new EventList.EventListRequestCallbackHandler() {
			@Override
			public void onResult(EventListHolder eventListHolder) {
				// ResultCode確認
				if (DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(activity,
						eventListHolder.getResultCode(),
						activity.getString(R.string.dcv000_title_ng_video_list),
						activity.getString(R.string.dcv000_msg_ng_video_list), 
						new DRCommunicationErrorHandlerUtils.CallbackHandler() {
							// リトライ処理
							@Override
							public void onContinue() {
								requestEventList();
							}
						})) {
					// Stored for createEventData, which matches events to AR clips by picture
					// name.
					eventList = eventListHolder.getEventList();
					requestAdvList();
				}
				else {
					dismissWaitDialog();
				}
			}

			@Override
			public void onError(ErrorCode error,
					String message,
					Throwable cause) {
				dismissWaitDialog();

				// エラー処理
				DRCommunicationErrorHandlerUtils.handlingError(activity, error, message, cause,
						new DRCommunicationErrorHandlerUtils.CallbackHandler() {
							// リトライ処理
							@Override
							public void onContinue() {
								requestEventList();
							}
						});
			}
		};

		// 要求
		EventList list = new EventList();
		list.setEventListRequestCallbackHandler(requestHandler);
		if (!DRCommunicationErrorHandlerUtils.checkRequestResultCode(activity, list.eventListRequest(),
				activity.getString(R.string.dcv000_title_ng_movie_download),
				activity.getString(R.string.dcv000_msg_ng_video_list),
				new DRCommunicationErrorHandlerUtils.CallbackHandler() {
					// リトライ処理
					@Override
					public void onContinue() {
						requestEventList();
					}
				}))
		{
			dismissWaitDialog();
		}
	}
	
	private final void requestAdvList() {
		// 要求後のCALLBACK
		AdventureList.AdventureListRequestCallbackHandler requestHandler = new AdventureList.AdventureListRequestCallbackHandler() {
			@Override
			public void onResult(AdvListHolder advListHolder) {
				// ResultCode確認
				if (DRCommunicationErrorHandlerUtils.checkResponseResultCodeReConnect(activity,
						advListHolder.getResultCode(),
						activity.getString(R.string.dcv000_title_ng_video_list),
						activity.getString(R.string.dcv000_msg_ng_video_list), 
						new DRCommunicationErrorHandlerUtils.CallbackHandler() {
									// リトライ処理
									@Override
									public void onContinue() {
										requestAdvList();
									}
								}))
				{
					// Duplicates are removed and dates corrected before the tree is built, because
					// createAdventureData matches these adventures by picture name.
					advList = advListHolder.getAdventureList();
					advList = getCorrectedAdventureList(advList);

					// The request time is saved and the row tree built on the callback's thread;
					// only the view update is posted to the main thread.
					saveTimeReqeustList();
					allVideoList = createAllVideoList();

					// Child list views are updated on the main thread through the handler made in
					// initialize().
					mainLopper.post(new Runnable() {
						public void run() {
							invalidateDisp();
						}
					});
				}
				else {
					dismissWaitDialog();
				}
			}

			@Override
			public void onError(ErrorCode error,
					String message,
					Throwable cause) {
				dismissWaitDialog();

				// エラー処理
				DRCommunicationErrorHandlerUtils.handlingError(activity, error, message, cause,
						new DRCommunicationErrorHandlerUtils.CallbackHandler() {
							// リトライ処理
							@Override
							public void onContinue() {
								requestAdvList();
							}
						});
			}
		};

		// 要求
		AdventureList list = new AdventureList();
		list.setAdventureListRequestCallbackHandler(requestHandler);
		if (!DRCommunicationErrorHandlerUtils.checkRequestResultCode(activity, list.adventureListRequest(),
				activity.getString(R.string.dcv000_title_ng_movie_download),
				activity.getString(R.string.dcv000_msg_ng_video_list),
				new DRCommunicationErrorHandlerUtils.CallbackHandler() {
					// リトライ処理
					@Override
					public void onContinue() {
						requestAdvList();
					}
				}))
		{
			dismissWaitDialog();
		}
	}

	/**
	 * The key is the picture name with every underscore removed, parsed as a long, for example
	 * "12_0005" becomes 120005. A non-numeric remainder throws NumberFormatException. For
	 * duplicate keys the first adventure seen is kept.
	 */
	@SuppressLint("UseSparseArrays")
	private List<Adventure> getCorrectedAdventureList(List<Adventure> adList) {
		/**
		 * [補正/Correction]
		 * 同一PictureNameの重複を除き、連番のAdventureの検出日時をARに合わせる
		 */
		Map<Long, Adventure> adMap = new HashMap<Long, Adventure>();
		long key = 0L;
		Adventure backData = null;
		for(Adventure ad : adList) {
			key = Long.parseLong(ad.getPictureName().replace(PICTURENAME_SEPARATE_CHAR, ""));
			backData = adMap.get(key);
			if(backData == null) {	//データが存在しなければそのまま保存
				adMap.put(key, ad);
			}
		}

		List<Adventure> newRecords = new ArrayList<Adventure>();
		// HashMap.values() has no defined order, so the list is sorted again before the
		// consecutive-key pass.
		newRecords.addAll(adMap.values());
		new AdvListHolder().sortList(newRecords);

		// Starting at -1 means the first record counts as consecutive only when its key is 0.
		long preKey = -1l;


		AR keyAr = null;
		for(int i = 0 ; i < newRecords.size() ; i++) {
			Adventure ad = newRecords.get(i);
			key = Long.parseLong(ad.getPictureName().replace(PICTURENAME_SEPARATE_CHAR, ""));
			// When a key is exactly one above the previous key (for example 120004 then 120005),
			// the later adventure takes the detect date of the AR clip with the same picture name;
			// the first record of a run keeps its own date.
			if(key - preKey == 1l) {
				keyAr = searchAR(arList, ad.getPictureName(), 0);

				if(keyAr != null) {
					ad.setDetectDate(keyAr.getDetectDate());					
				}

			}
			preKey = key;
		}

		return newRecords;
	}

	/**
	 *  前回のリスト要求日時を保持し、今回の要求日時を保存する
	 */
	private final void saveTimeReqeustList() {
		// The previously saved request time is read into requestListTime before the current time
		// overwrites it in the settings table.
		final AppSettingDao dao = new AppSettingDao(activity);
		requestListTime = dao.select().getRequestListDatetime();
		dao.updateReqListDatetime(System.currentTimeMillis());
	}

	/**
	 * tableの情報を更新する
	 */
	private final void invalidateDisp() {
		// Each child fragment builds its own view from the same shared tree.
		dcv002Fragment.createList(allVideoList);
		dcv003Fragment.createList(allVideoList);
		dcv004Fragment.createList(allVideoList);		
		invalidateCountDisp();
		// The transfer label is shown, and this fragment is posted as a Runnable so run() hides it
		// after DISP_DATA_TRANSFERRING_TIME (5000).
		textDataTransfer.setVisibility(View.VISIBLE);
		delayHandler.postDelayed(this, DISP_DATA_TRANSFERRING_TIME);

		dismissWaitDialog();
	}

	/**
	 * Tabの未確認Count表示のupDate処理
	 */
	private final void invalidateCountDisp() {
		// Event badge: the number of unchecked EVENT_ALL rows stored for the current SSID.
		// Adventure badge: the number of adventure groups whose first element is new, capped at
		// 99. A zero count hides the badge.
		final String ssid = WiFiDirectReceiver.getInstance().getSsid();
		List<MovieInfoEntity> items = movieInfoDao.select(
				"ssid = ? and list_type = ? and check_state = ?"
				, new String[] {
						ssid,
						String.valueOf(ListType.EVENT_ALL.ordinal()),
						"0"
				}
		);
		final int nCount = (items.isEmpty()) ? 0 : items.size();

		final TextView txtRowCount = (TextView) tabDcv003
				.findViewById(R.id.txt_row_count);
		txtRowCount.setText(String.valueOf(nCount));
		txtRowCount.setVisibility((nCount != 0) ? View.VISIBLE : View.GONE);
		
		int count = 0;
		if(dcv004Fragment != null) {
			List<Dcv000RowData> adventureList = dcv004Fragment.getList();
			
			Boolean isNewDate = false;
			
			List<Dcv000RowData> rowList = new ArrayList<>();
			for(Dcv000RowData group : adventureList) {
				rowList = group.getElements();
				// Only the first element of each adventure group decides whether the group counts
				// as new, so every group must hold at least one element.
				isNewDate = rowList.get(0).isNewData();
				
				if(isNewDate != null && isNewDate) {
					count++;
				}
			}
		}
		
		// Only the adventure count is capped at 99; the event count is shown uncapped.
		count = Math.min(count, 99);
		
		final TextView txtRowCount1 = (TextView) tabDcv004
				.findViewById(R.id.txt_row_count);
		txtRowCount1.setText(String.valueOf(count));
		txtRowCount1.setVisibility((count != 0) ? View.VISIBLE : View.GONE);
		
		
	}

	/**
	 * TripListのViewedImage用のRowDataリストを作成する。
	 * 
	 * 作成後テーブルMovieInfoは消す。
	 * 
	 * @return RowDataリスト
	 */
	private List<Dcv000RowData> createAllVideoList() {
		// SSID 取得
		final String ssid = WiFiDirectReceiver.getInstance()
				.getSsid();

		// 作成用のリストの生成
		final ArrayList<Dcv000RowData> resultList = new ArrayList<>();
		// MovieInfoのlistType取得
		final String listType = String.valueOf(ListType.TRIPS.ordinal());

		// 作成用のリストの生成
		List<Dcv000RowData> createGroup = new ArrayList<>();
		// A group is a run of consecutive AR clips, in sorted order, whose picture names share the
		// same part before the first "_". For example, "P_0003", "P_0002", "Q_0009" give a "P"
		// group keyed by the detect date of P_0003, followed by a "Q" group. groupkey is the
		// detect date of the first clip in each group.
		String groupKeyName = null;
		long groupkey = -1l;

		// AR checkFlg
		ArrayList<String> tempFileName = new ArrayList<>();
		// 新しい順に
		for (AR ar : arList) {
			// Clips without a trigger type are left out of the tree entirely.
			if (ar.getTriggerType() == null) {
				continue;
			}

			// A picture name already processed is skipped, so only its first occurrence is used.
			if (isAddFileNmaeList(tempFileName, ar.getPictureName())) {
				continue;
			} 

			// EVENTに含まれているデータかの判断
			boolean isEvent = false;
			// This local eventList shadows the field. createEventData reads the field's Event list
			// and fills this local row list.
			List<Dcv000RowData> eventList = new ArrayList<>();
			createEventData(ar, movieInfoDao, eventList);

			if (eventList.size() != 0) {
				isEvent = true;
			}

			boolean isAdventure = false;
			List<Dcv000RowData> adventureList = new ArrayList<>();
			createAdventureData(ar, movieInfoDao, adventureList);
			
			if(adventureList.size() != 0) {
				isAdventure = true;
			}
			
			// EVENT・ADVに含まれているデータでない場合はAR(LoopRecord)データとして新Listへ登録
			Dcv000RowData arRowData = null;
			// An AR row is made only when no event or adventure row refers to the clip, so such a
			// clip appears once, through its event or adventure rows instead.
			if (!isEvent && !isAdventure) {
				String[] args = new String[] {
						ssid,
						listType,
						String.valueOf(ar.getDetectDate()),
						ar.getPictureName()
				};
				// Earlier download path and checked state are restored from the stored TRIPS entry
				// with the same detect date and picture name.
				final List<MovieInfoEntity> items = movieInfoDao
						.select("ssid = ? and list_type = ? and detect_date = ? and picture_name = ?", args);
				arRowData = createAlwayRecord(ar, (items.size() > 0) ? items.get(0) : null);
			}

			// 作成中のGroupIdの作成
			String[] splitName = ar.getPictureName().split(PICTURENAME_SEPARATE_CHAR);

			// 初回にGroupId作成
			if (groupKeyName == null) {
				// groupキーの作成
				groupKeyName = splitName[0];
				groupkey = ar.getDetectDate();
				// データ作成
				createGroup = setAllVideoSet(
						createGroup,
						arRowData,
						eventList,
						adventureList
				);
			}
			// 作成中のGroupと比較
			else if (groupKeyName.equals(splitName[0])) {
				// データ存在
				createGroup = setAllVideoSet(
						createGroup,
						arRowData,
						eventList,
						adventureList
				);
			} else {
				// createGroupを元にGroup作成
				Dcv000RowData groupData = createGroupHeader(createGroup, groupkey);
				resultList.add(groupData);

				// 新しいcreateGroupの作成
				createGroup = setAllVideoSet(new ArrayList<Dcv000RowData>(),
						arRowData, eventList, adventureList);
				groupKeyName = splitName[0];
				groupkey = ar.getDetectDate();
			}
		}

		// 0件でなければ
		if (!createGroup.isEmpty()) {

			// 最後のGroup作成
			Dcv000RowData groupData = createGroupHeader(createGroup, groupkey);
			resultList.add(groupData);
		}

		// 新しい順にソート
		sortMovieList(resultList);

		// table削除
		movieInfoDao.delete("ssid = ?", new String[] { ssid });

		return resultList;
	}

	/**
	 * ファイル名が登録済かを確認し、未登録なら登録する。
	 * 
	 * @param nameList 登録済ファイル名リスト
	 * @param fileName ファイル名
	 * @return 登録済の場合true
	 */
	private boolean isAddFileNmaeList(List<String> nameList, String fileName) {
		
		// Returns true only for a name already in the list; a new name is added and false is
		// returned. The empty-list branch behaves the same as the last branch.
		boolean isContain = false;
		
		if(nameList.size() == 0) {
			isContain = false;
			nameList.add(fileName);
		} else if(nameList.contains(fileName)) {
			isContain = true;
		} else {
			isContain = false;
			nameList.add(fileName);
		} 
		
		return isContain;
	}
	
	/**
	 * AdventureデータのViewedImage用のRowDataリストを作成する。
	 * 
	 * @param ar ARデータ
	 * @param movieInfoDao
	 * @param partList 作成先のRowDataリスト
	 */
	private void createAdventureData(AR ar, MovieInfoDao movieInfoDao,	List<Dcv000RowData> partList) {
		// Every adventure sharing the clip's picture name becomes a row of event type AVD.
		// Download state and checked flag come from the stored ADV entry; with no entry the row
		// counts as new.
		final String ssid = WiFiDirectReceiver.getInstance().getSsid();
		final String listType = String.valueOf(ListType.ADV.ordinal());
		for (Adventure adv : advList) {
			if(ar.getPictureName().equals(adv.getPictureName())) {
				Dcv000RowData pushRowData = new Dcv000RowData();
				pushRowData.setEventType(EventType.AVD);	//一応
				pushRowData.setTriggerType(TriggerTypes.ADV.getValue());
				pushRowData.setArData(adv);

				final List<MovieInfoEntity> items = movieInfoDao
						.select("ssid = ? and list_type = ? and detect_date = ? and picture_name = ?",
								new String[] {
										ssid,
										listType,
										String.valueOf(adv
												.getDetectDate()),
										adv.getPictureName() 
								});
				final MovieInfoEntity movieInfo = (items.size() > 0) ? items
						.get(0) : null;
				if (movieInfo != null) {
					final String eventFilePath1 = movieInfo
							.getFilePathMovie();
					// With a stored path, getMovie reflects whether the file still exists, and the
					// path is kept only if it does (null otherwise). With no stored path, getMovie
					// is false and the null path is passed on.
					if (eventFilePath1 != null) {
						final File file = new File(eventFilePath1);
						pushRowData.setGetMovie(file.exists());

						pushRowData.addMoviePath((file.exists()) ? eventFilePath1
								: null);
					} else {
						pushRowData.setGetMovie(false);
						pushRowData.addMoviePath(eventFilePath1);
					}

					pushRowData
					.setNewData(movieInfo.getCheckState().intValue() == 0);

				} else {
					pushRowData.setNewData(true);
				}
				partList.add(pushRowData);
			}

		}
	}

	/**
	 * EventデータのViewedImage用のRowDataリストを作成する。
	 * 
	 * @param ar ARデータ
	 * @param movieInfoDao
	 * @param partList 作成先のRowDataリスト
	 */
	private void createEventData(AR ar, MovieInfoDao movieInfoDao, List<Dcv000RowData> partList) {
		final String ssid = WiFiDirectReceiver.getInstance().getSsid();
		// Events whose picture name matches the clip become DETECT rows, except parking-record
		// events with ValidateParkingMovie 0. State comes from the stored EVENT_ALL entry with the
		// same detect date and picture name.
		final String listType = String.valueOf(ListType.EVENT_ALL.ordinal());
		// EVENTに含まれているデータかの判断
		for (Event event : eventList) {
			if (!ar.getPictureName().equals(event.getPictureName())) {
				// PictureNameが異なるEventは対象外
				continue;
			}

			// ValidateParkingMovieが0のParkingRecは含めない
			if (event.getTriggerType() == TriggerTypes.PARKING_REC
					&& event.getValidateParkingMovie() == 0) {
				continue;
			}

			// RowData作成
			final Dcv000RowData pushRowData = new Dcv000RowData();
			pushRowData.setEventType(EventType.DETECT);
			pushRowData.setTriggerType(event.getTriggerType().getValue());
			final String[] args = new String[] {
					ssid,
					listType,
					String.valueOf(event.getDetectDate()),
					event.getPictureName() 
			};

			final List<MovieInfoEntity> items = movieInfoDao
					.select("ssid = ? and list_type = ? and detect_date = ? and picture_name = ?",
							args);

			final MovieInfoEntity movieInfo = (items.size() > 0) ? items
					.get(0) : null;
			pushRowData.setArData(event);

			// MovieInfoに保存されている時の処理
			if (movieInfo != null) {
				// ファイルパス存在確認
				final String eventFilePath1 = movieInfo
						.getFilePathMovie();
				final String eventFilePath2 = movieInfo
						.getFilePathMovie2();
				// getMovie is decided by the first file. A missing second path also forces it to
				// false, but a present second path whose file is gone leaves it as the first file
				// set it.
				if (eventFilePath1 != null) {
					final File file = new File(eventFilePath1);
					pushRowData.setGetMovie(file.exists());

					pushRowData.addMoviePath((file.exists()) ? eventFilePath1
							: null);
				} else {
					pushRowData.setGetMovie(false);
					pushRowData.addMoviePath(eventFilePath1);
				}

				if (eventFilePath2 != null) {
					final File file = new File(eventFilePath2);
					pushRowData.addMoviePath((file.exists()) ? eventFilePath2
							: null);
				} else {
					pushRowData.setGetMovie(false);
					pushRowData.addMoviePath(eventFilePath2);
				}

				pushRowData
				.setNewData(movieInfo.getCheckState().intValue() == 0);

			} else {
				pushRowData.setNewData(true);
			}

			partList.add(pushRowData);
		}

	}

	/**
	 * AlwaysRecordデータのViewedImage用のRowDataを作成する。
	 * 
	 * 保存階層、子階層を持たない
	 * 
	 * @param ar ARデータ
	 * @param movieInfo LocalStorageデータ
	 * @return RowDataリスト
	 */
	private Dcv000RowData createAlwayRecord(AR ar, MovieInfoEntity movieInfo) {
		// Trip-only clip row with trigger type AR_REC. Without a stored entry it is new and not
		// downloaded; with one, the same file-existence rule as the event rows applies.
		final Dcv000RowData rowData = new Dcv000RowData();

		rowData.setArData(ar);
		// AlwaysREC用設定
		rowData.setTriggerType(TriggerTypes.AR_REC.getValue());

		if (movieInfo != null) {
			final String filePath = movieInfo.getFilePathMovie();

			if (filePath != null) {
				final File file = new File(filePath);
				rowData.setGetMovie(file.exists());
				rowData.addMoviePath((file.exists()) ? filePath
						: null);
			} else {
				// Not Get Data
				rowData.setGetMovie(false);
				rowData.addMoviePath(filePath);
			}

			rowData.setNewData((movieInfo.getCheckState().intValue() == 0));
		} else {
			rowData.setNewData(true);
		}
		return rowData;
	}

	/**
	 * Group内の映像を階層化しソートを行う。連番のADVはまとめる。
	 * 
	 * @param rowDatas RowDataリスト
	 * @param groupDate Groupの検出日時
	 * @return 階層化されたRowDataリスト
	 */
	private Dcv000RowData createGroupHeader(List<Dcv000RowData> rowDatas, long groupDate) {
		// nullで渡さないように
		final List<Dcv000RowData> list = new ArrayList<>();
		// The group's rows are sorted newest first, so consecutive adventure chapters show up in
		// descending order.
		sortMovieList(rowDatas);

		List<Dcv000RowData> partList = null;
		int listCount = -1;
		for (Dcv000RowData rowData : rowDatas) {
			// Rows that are not adventures, and null rows, are copied straight into the result;
			// only AVD rows go into chapter runs.
			if (rowData == null || rowData.getEventType() != EventType.AVD) {  //AVD型だけ前のエントリーを確認する処理
				list.add(rowData);
				continue;
			}

			// The chapter is read from characters 13 to 16 of the picture name; a shorter name or
			// non-digits there throws an exception.
			int pictureCount = Integer.parseInt(rowData.getArData().getPictureName()
					.substring(PICTURENAME_CHAPTER_START, PICTURENAME_CHAPTER_END));

			// count保存
			if (listCount == -1) {
				listCount = pictureCount;
				partList = new ArrayList<>();
				partList.add(rowData);
				continue;
			}

			// 差が-1の時は連番として同じGroupにする
			int compareCount = pictureCount - listCount;
			// A drop of exactly one extends the run. For example, chapters 0007, 0006, 0005, 0002
			// give a run of three, and 0002 starts a new run.
			if (compareCount == -1) {
				partList.add(rowData);
			} else {
				// 後処理
				if(partList != null && partList.size() != 0) {
					Dcv000RowData groupRowData = createAdventureGroup(partList);
					list.add(groupRowData);
				}
				partList = new ArrayList<>();
				partList.add(rowData);
			}

			listCount = pictureCount;
		}

		// The last open run is closed after the loop.
		if(partList != null && partList.size() != 0) {
			Dcv000RowData groupRowData = createAdventureGroup(partList);
			list.add(groupRowData);			
		}

		// The list is sorted again because adventure header rows take the date of their last
		// element.
		sortMovieList(list);

		// The group header carries only a bare AR with the group's detect date; its children are
		// the sorted rows.
		final Dcv000RowData groupRowData = new Dcv000RowData();
		final AR ar = new AR();
		ar.setDetectDate(groupDate);
		groupRowData.setArData(ar);
		groupRowData.setElements(list);

		return groupRowData;
	}

	/**
	 * 階層化処理   (ADVの連番の部分の処理)
	 * 
	 * @param rowDatas RowDataリスト
	 * @return 階層化されたRowDataリスト
	 */
	private Dcv000RowData createAdventureGroup(List<Dcv000RowData> rowDatas) {
		final Dcv000RowData groupRowData = new Dcv000RowData();
		groupRowData.setElements(rowDatas);

		groupRowData.setEventType(EventType.AVD);
		// The header takes its detect date and picture name from the last element of the run, the
		// lowest chapter after the descending sort.
		final int advCount = rowDatas.size() - 1;

		final AR ar = new AR();
		ar.setDetectDate(rowDatas.get(advCount).getArData().getDetectDate());
		ar.setPictureName(rowDatas.get(advCount).getArData().getPictureName());
		groupRowData.setArData(ar);

		return groupRowData;
	}

	/**
	 * AllVideoの階層化されている物のListを作成する。
	 * 
	 * @param createGroup 作成中Group
	 * @param arRowData ARデータ
	 * @param eventList EventRowデータリスト
	 * @param advList AdventureRowデータリスト
	 * @return Groupのリスト
	 */
	private List<Dcv000RowData> setAllVideoSet(List<Dcv000RowData> createGroup,
			Dcv000RowData arRowData, List<Dcv000RowData> eventList, List<Dcv000RowData> advList) {

		// Works on a copy, so the list passed in is never modified; callers must use the returned
		// list.
		final List<Dcv000RowData> list = new ArrayList<>(createGroup);

		if (arRowData != null) {
			list.add(arRowData);
		}
		if (eventList.size() != 0) {
			list.addAll(eventList);
		}
		
		if(advList.size() != 0) {
			list.addAll(advList);
		}

		return list;
	}

	/**
	 * 映像リストを新しい順にソートする。
	 * 
	 * @param rowDatas RowDataリスト
	 */
	private void sortMovieList(List<Dcv000RowData> rowDatas) {
		Collections.sort(rowDatas, COMPARATOR);
	}

	/**
	 * Only a group with no children starts a download. Returning true marks the click as handled,
	 * so the list view's own expand/collapse handling does not run.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view,
			int groupPosition, long id) {
		ExpandableListAdapter adapter = expandableListView
				.getExpandableListAdapter();
		Dcv000RowData rowData = ((Dcv000ExpandableListAdapter) adapter)
				.getGroup(groupPosition);

		if (!rowData.isExistChild()) {
			requestGetMovieData(new SelectRowData(rowData, dcv002Fragment, dcv003Fragment, dcv004Fragment));
		}
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView expandableListView, View view,
			int groupPosition, int childPosition, long id) {
		ExpandableListAdapter adapter = expandableListView
				.getExpandableListAdapter();
		Dcv000RowData rowData = ((Dcv000ExpandableListAdapter) adapter)
				.getChild(groupPosition, childPosition);

		if (!rowData.isExistChild()) {
			requestGetMovieData(new SelectRowData(rowData, dcv002Fragment, dcv003Fragment, dcv004Fragment));
		}
		return true;
	}

	/**
	 * 動画ファイルの取得要求
	 * 
	 * @param rowData 選択位置
	 */
	private final void requestGetMovieData(SelectRowData rowData) {
		// Rows with children never download. isClickList blocks further taps for
		// LIST_CLICK_DELAYED (1000) after one is accepted, and a new handler clears the flag when
		// that time is up.
		if (rowData.getSelectRowData().isExistChild()) {
			return;
		}
		if (isClickList) {
			return;
		}
		isClickList = true;

		new Handler(Looper.getMainLooper()).postDelayed(
				new Runnable() {
					@Override
					public void run() {
						isClickList = false;
					}
				}, LIST_CLICK_DELAYED);

		// The first download is always the selected row's own clip.
		requestGetMovieData(rowData, rowData.getSelectRowData().getArData());
	}

	/**
	 * 動画ファイルの取得要求
	 * 
	 * 前後の設定が有効な場合は、２回続けての実行となる。
	 * 
	 * @param rowData 選択位置
	 * @param ar データ選択位置
	 */
	private final void requestGetMovieData(final SelectRowData rowData, AR ar) {

		// キャンセルボタンを押下で動画取得をキャンセルする。
		showWaitProgressBarDialog(null, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing dlMovieInfo stops progress updates. A non-zero cancel result or a
				// communication exception shows a failure alert.
				dlMovieInfo = null;
				boolean isFailed = false;
				try {

					if (funcGetMovie.cancel().getRecieveResult() != 0) {
						isFailed = true;
					}
				} catch (DRCommunicationException e) {
					Log.w(getClass().getSimpleName(), e);
					isFailed = true;
				}

				if (isFailed) {
					String title = getString(R.string.str_error);
					String message = MessageFormat.format(
							getString(R.string.str_failed),
							getString(R.string.str_cancel));
					CommonUtils
					.buildAlertDialog(activity)
					.setTitle(title)
					.setMessage(message)
					.setPositiveButton(R.string.str_ok, null)
					.show();
				}
			}
		});

		// 取得済の動画はそのまま再生画面へ
		if (rowData.getSelectRowData().isGetMovie()) {
			final Dcv000RowData selectRowData = rowData.getSelectRowData();
			final ListPosType listPosType = rowData.getListPosType();
			final AR selectAR = selectRowData.getArData();
			final byte protect = (selectAR instanceof Event) ? ((Event) selectAR).getProtect() : 0;
			setWaitProgressValue(100, 100);
			moveActivityDcv005(selectRowData, protect, listPosType);
			return;
		}

		// 要求後のCALLBACK
		GetMovieData.GetMovieDataCallbackHandler requestHandler = new GetMovieData.GetMovieDataCallbackHandler() {
			@Override
			public void onResult(MovieInfo movieInfo) {

				// ResultCode確認
				if (DRCommunicationErrorHandlerUtils.checkResponseResultCode(activity,
						(byte) movieInfo.getRecieveResult(),
						activity.getString(R.string.dcv000_title_ng_movie_download),
						activity.getString(R.string.dcv000_msg_ng_movie_download), 
						true, new DRCommunicationErrorHandlerUtils.CallbackHandler() {
							// リトライ処理
							@Override
							public void onContinue() {
								// A rejected download result retries by reloading the whole list
								// chain, not by repeating the download.
								requestAlwaysRecordList();
							}
						})) {

					// One more completed file is recorded, then progress is redrawn with max 1 and
					// value 0. This gives completed/total, for example (0/1 + 1)/2 = 0.5 after the
					// first of two files.
					if (dlMovieInfo != null) {
						int completeCount = dlMovieInfo.getCompleteDLCount();
						dlMovieInfo.setCompleteDLCount(++completeCount);
						updateProgress(1, 0);
					}
					// 保存ファイル保持
					rowData.getSelectRowData().addMoviePath(
							movieInfo.getSaveFileFullPath());

					execOnResult(movieInfo, rowData);
				}

			}

			@Override
			public void onError(ErrorCode error,
					String message,
					Throwable cause) {
				dismissWaitDialog();
				// エラー処理
				DRCommunicationErrorHandlerUtils.handlingError(activity, error, message, cause,
						new DRCommunicationErrorHandlerUtils.CallbackHandler() {
							// リトライ処理
							@Override
							public void onContinue() {
								requestAlwaysRecordList();
							}
						});
			}
		};

		// 動画一式取得
		funcGetMovie.setGetMovieDataCallbackHandller(requestHandler);


		// The download is started for the picture name of the AR passed in, which is the selected
		// clip at first and a neighbouring clip on a follow-up call.
		funcGetMovie
		.getMovie(DataType.MOVIE, ar.getPictureName());


		// 未ダウンロード時は初期化
		// 前後貼付後の対応
		if (dlMovieInfo == null || dlMovieInfo.getSelectRowData() != rowData) {
			// The progress tracker is created only for a new selection, compared by reference, so
			// the follow-up call for the same SelectRowData keeps its completed count.
			dlMovieInfo = getMovieCount(rowData);
		}
	}

	@Override
	protected void runWaitProgressUpdate() {
		// Reads the current file's total size and bytes received from funcGetMovie; nothing is
		// drawn when no download is tracked.
		if (dlMovieInfo == null) {
			return;
		}
		updateProgress(funcGetMovie.getReceiveFileInfo()
				.getFileSize(), funcGetMovie
				.getReceiveFileInfo().getReadSize());
	}

	protected void updateProgress(int max, int value) {
		if (dlMovieInfo == null) {
			return;
		}
		// The 0.0–1.0 rate is scaled to a 0–100 progress value.
		setWaitProgressValue(100
				, (int) (dlMovieInfo.getCurrentDLPar(max, value) * 100));
	}

	/**
	 * 結果処理
	 * 
	 * @param movieInfo 動画ファイル情報
	 * @param rowData 動画取得要求時の映像Data
	 */
	private void execOnResult(MovieInfo movieInfo, final SelectRowData rowData) {
		// エラー時処理
		if (movieInfo.getRecieveResult() != 0) {
			dismissWaitDialog();
			return;
		}

		// 結果処理
		final GetMovieStatus status = checkGetMovieStatus(arList, rowData);
		AR selectAR = rowData.getSelectRowData().getArData();
		final Event event = (selectAR instanceof Event) ? (Event) selectAR : null;
		switch (status) {
		case Complete:
			moveActivityDcv005(rowData.getSelectRowData(), 0, rowData.getListPosType());
			break;
		case Complete_Event:
			// Complete_Event is only returned for Event rows, so event is non-null here and its
			// protect value is passed on.
			moveActivityDcv005(rowData.getSelectRowData(), event.getProtect(), rowData.getListPosType());
			break;
		case WantNext:
			mainLopper.post(new Runnable() {
				@Override
				public void run() {
					AR ar = searchAR(arList, event.getPictureName(), 1);
					requestGetMovieData(rowData, ar);
				}
			});
			break;
		case WantPrev:
			mainLopper.post(new Runnable() {
				@Override
				public void run() {
					AR ar = searchAR(arList, event.getPictureName(), -1);
					requestGetMovieData(rowData, ar);
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * ダウンロード動画数を取得する。
	 * 通常の場合は1つ。イベントの前後特殊動画取得時は2つとする。
	 * 
	 * @param rowData 動画取得要求時の映像Data
	 * @return ダウンロード動画数
	 */
	public static DownloadMovieInfo getMovieCount(SelectRowData rowData) {
		// Decides the file count before the first file arrives: 2 when a neighbouring clip will
		// also be fetched, otherwise 1.
		final GetMovieStatus status = checkGetMovieStatus(getArList(),rowData);
		final boolean isSpecialEvent;
		switch (status) {
		case WantNext:
		case WantPrev:
			isSpecialEvent = true;
			break;

		case Complete:
		case Complete_Event:
		default:
			isSpecialEvent = false;
			break;
		}

		final int nMaxCount = (isSpecialEvent) ? GET_MOVIE_MAX_COUNT : 1;
		return new DownloadMovieInfo(rowData, nMaxCount);
	}


	/**
	 * 取得動画チェック
	 * 
	 * 前後のEVENTの前後２つの動画情報が必要かどうかを確認する。
	 * 
	 * @param arList AR情報リスト
	 * @param rowData 動画取得要求時の映像Data
	 * @return 動画取得状態
	 */
	public static GetMovieStatus checkGetMovieStatus(List<AR> arList, SelectRowData rowData) {

		//現在選択数位置
		AR ar = rowData.getSelectRowData().getArData();
		// Only Event rows whose movie path list does not already hold 2 entries are checked for a
		// neighbouring clip.
		final Event event = (ar instanceof Event) ? (Event) ar : null;
		final boolean isEvent = (event != null);
		// GET MOVIE DATA の実行回数
		final boolean isNeedMoreDL = (isEvent && rowData.getSelectRowData()
				.getMoviePath().size() != GET_MOVIE_MAX_COUNT);

		if (isNeedMoreDL) {
			AR nextAr = searchAR(arList, event.getPictureName(), 1);
			AR curretnAr = searchAR(arList, event.getPictureName(), 0);
			AR prevAr = searchAR(arList, event.getPictureName(), -1);

			//PARKING_RECの時の処理
			if(event.getTriggerType() == TriggerTypes.PARKING_REC) {
				// Parking event: the next clip is wanted when its timestamp is at most event
				// timestamp + 60000.
				if (nextAr != null
						&& nextAr.getTimestamp() <= (event.getTimestamp() + EVENT_PARK_AFTER_TIME)) {
					// Event後動画も取得する
					return GetMovieStatus.WantNext;
				}
			} else {
				// Unprotected event: the next clip is wanted within event timestamp + 8000.
				// Protected event: the previous clip is wanted when threshold = event timestamp −
				// 12000 lies between the previous and current clip timestamps, for example event
				// 100000 gives threshold 88000, previous 70000 and current 90000.
				if (event.getProtect() == 0) {
					if (nextAr != null
							&& nextAr.getTimestamp() <= (event.getTimestamp() + EVENT_AFTER_TIME)) {
						// Event後動画も取得する
						return GetMovieStatus.WantNext;
					}
				} else {
					if (prevAr != null
							&& prevAr.getTimestamp() <= (event.getTimestamp() - EVENT_BEFORE_TIME)
							&& (event.getTimestamp() - EVENT_BEFORE_TIME) <= curretnAr
							.getTimestamp()) {
						// Event前動画も取得する
						return GetMovieStatus.WantPrev;
					}
				}
			}
		}

		if (isEvent) {
			return GetMovieStatus.Complete_Event;
		}
		return GetMovieStatus.Complete;
	}

	/**
	 * AR情報を本リスト内から検索
	 * 可能なら次のAR情報を返す
	 * 
	 * @param list AR情報リスト
	 * @param pictureName イベントデータ
	 * @param offset 選択位置
	 * @return 該当するAR情報。存在しない場合はnull
	 */
	public final static AR searchAR(List<AR> list, String pictureName, int offset) {
		// The number after the first "_" plus the offset is formatted back with four zero-padded
		// digits, for example "P_0009" with offset 1 becomes "P_0010". Parts after the second "_"
		// are ignored, and a result of 0 or less returns null.
		final String[] arrPictureName = pictureName.split(PICTURENAME_SEPARATE_CHAR);
		int trg = Integer.valueOf(arrPictureName[1]) + offset;

		if (trg <= 0) {
			return null;
		}
		final String format = "%04d";
		final String trgEvent = arrPictureName[0]
				+ PICTURENAME_SEPARATE_CHAR
				+ String.format(Locale.getDefault(), format, trg);

		// Linear scan; the first AR with exactly that picture name is returned.
		for (int i = 0, length = list.size(); i < length; i++) {
			if (trgEvent.equals(list.get(i).getPictureName())) {
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * [DCV005]動画再生画面への遷移
	 * 
	 * @param rowData 選択中の映像Data
	 * @param protect プロテクト値
	 * @param listPosition 選択位置
	 */
	private final void moveActivityDcv005(Dcv000RowData rowData, int protect,
			ListPosType listPosition) {
		// Ends the tracked download, then saves up to two movie paths and their thumbnails for the
		// row's table entry, found by ssid, list type and row id. A failed thumbnail is only
		// logged and the path is still saved. With no entry, a new empty entity is passed to the
		// same update.
		dlMovieInfo = null;

		final AR ar = rowData.getArData();
		final String ssid = WiFiDirectReceiver.getInstance().getSsid();

		final String[] args = new String[] {
				ssid,
				String.valueOf(rowData.getListType()),
				String.valueOf(rowData.getRowId())
		};

		final List<MovieInfoEntity> items = movieInfoDao
				.select("ssid = ? and list_type = ? and row_id = ?", args);
		final MovieInfoEntity entity = (items.isEmpty()) ? new MovieInfoEntity() : items
				.get(0);
		Iterator<String> moviePath = rowData.getMoviePath().iterator();
		if (moviePath.hasNext()) {
			entity.setFilePathMovie(moviePath.next());
			try {
				entity.setFilePathThumb(BitmapUtils.createThumbnail(entity
						.getFilePathMovie()));
			} catch (IOException e) {
				Log.w(getClass().getSimpleName(), e.getMessage());
			}
		}
		if (moviePath.hasNext()) {
			entity.setFilePathMovie2(moviePath.next());
			try {
				entity.setFilePathThumb2(BitmapUtils.createThumbnail(entity
						.getFilePathMovie2()));
			} catch (IOException e) {
				Log.w(getClass().getSimpleName(), e.getMessage());
			}
		}

		// 更新
		movieInfoDao.update(entity,
				"ssid = ? and list_type = ? and row_id = ?", args);
		// The row is marked downloaded so the next tap takes the shortcut to playback.
		rowData.setGetMovie(true);

		// The selection is stored in the static field before launching playback, so
		// getSelectRowData returns this row.
		currentRowData = new SelectRowData(rowData, dcv002Fragment, dcv003Fragment, dcv004Fragment);
		// 動画再生画面へ
		Dcv005ExtraValue extra = new Dcv005ExtraValue();
		extra.setListType(rowData.getListType());
		extra.setRowId(rowData.getRowId());
		extra.setDetectDate(ar.getDetectDate());
		extra.setPictureName(ar.getPictureName());
		extra.setListPos(listPosition.getValue());
		activity.moveActivity(Dcv005Activity.class, extra, getFragmentId());
		dismissWaitDialog();
	}

	/**
	 * Tab切替時にタイトルと未確認件数の表示を更新する
	 */
	@Override
	public void onTabChanged(String tabId) {
		// Only the event and adventure tabs refresh the badge counts; the trip tab, the default
		// case, just changes the title.
		switch (tabId) {
		case TabName.EVENT:
			invalidateCountDisp();
			txtTitle.setText(R.string.dcv000_lbl_event);
			break;
		case TabName.ADVENTURE:
			invalidateCountDisp();
			txtTitle.setText(R.string.dcv000_lbl_adv);
			break;
		default:
			txtTitle.setText(R.string.dcv000_lbl_trips);
			break;
		}
	}

	@Override
	protected ListAdapter createDrawerListAdapter() {
		return CommonUtils.createDrawerListAdapter(getActivity());
	}

	@Override
	protected void onSelectedItem(View view, int position, long id) {
		CommonUtils.execSelectMenu(activity, position, true);
	}

	@Override
	public void run() {
		// Runs from delayHandler DISP_DATA_TRANSFERRING_TIME after invalidateDisp shows the label.
		hideTransferLabel();
	}

	/**
	 * データ転送中の文字を非表示化。
	 */
	public final void hideTransferLabel() {
		// Acts only while the label is visible, so repeated runs do nothing.
		if (textDataTransfer.getVisibility() == View.VISIBLE) {
			textDataTransfer.setVisibility(View.GONE);

			delayHandler.removeCallbacks(null);
		}
	}

	/**
	 * DownloadMovie情報
	 * 
	 */
	public static final class DownloadMovieInfo {

		/**
		 * 出力対象映像Data
		 */
		private SelectRowData rowData;

		/**
		 * ファイル数
		 */
		private int maxDLCount;

		/**
		 * 単一ファイルのダウンロード済のファイル数
		 */
		private int completeDLCount;

		/**
		 * Returns the selection this tracker was made for; requestGetMovieData compares it by
		 * reference to tell a follow-up download from a new one.
		 */
		public SelectRowData getSelectRowData() {
			return rowData;
		}

		/**
		 * ファイル数の取得
		 * 
		 * @return maxDLCountファイル数
		 */
		public int getMaxDLCount() {
			return maxDLCount;
		}

		/**
		 * 単一ファイルのダウンロード済のファイル数の取得
		 * 
		 * @return ダウンロード済のファイル数
		 */
		public int getCompleteDLCount() {
			return completeDLCount;
		}

		/**
		 * 単一ファイルのダウンロード済のファイル数
		 * 
		 * @param completeDLCount ダウンロード済のファイル数
		 */
		public void setCompleteDLCount(int completeDLCount) {
			// The count is clamped to 0..maxDLCount, so extra results cannot push the rate past
			// full.
			this.completeDLCount = Math.min(Math.max(completeDLCount, 0), maxDLCount);
		}

		/**
		 * DownloadMovie情報生成
		 * 
		 * @param rowData 出力対象映像Data
		 * @param maxDLCount ファイル数
		 */
		public DownloadMovieInfo(SelectRowData rowData, int maxDLCount) {
			this.rowData = rowData;
			this.maxDLCount = maxDLCount;
			this.completeDLCount = 0;
		}

		/**
		 * 画面に表示するダウンロード率を計算して取得する。
		 * 後続の動画も取得する場合、ファイル数をＭａｘとして計算する。
		 * 
		 * @param maxDLSize ダウンロード対象ファイルの最大バイト数
		 * @param completeDLSize ダウンロードしたファイルのバイト数
		 * @return ダウンロード率（0.0～1.0）
		 */
		public double getCurrentDLPar(int maxDLSize, int completeDLSize) {
			// rate = (bytes read / file size + completed files) / total files. For example, with 2
			// files, 1 completed and 300 of 600 bytes read: (0.5 + 1) / 2 = 0.75. A file size of 0
			// or less counts as 1, and the result is capped at 1.0.
			double rate = ((double) completeDLSize / ((maxDLSize <= 0) ? 1
					: maxDLSize) + completeDLCount) / maxDLCount;
			return Math.min(rate, 1.0);
		}
	}

	/**
	 * 映像リストの映像Dataの選択位置情報
	 * 
	 */
	public static final class SelectRowData implements Cloneable {
		/**
		 * 選択中の映像Data
		 */
		private Dcv000RowData selectRowData;

		/**
		 * 編集中の映像DataのList種類
		 */
		private ListType listType;

		/**
		 * 編集中の映像Dataの所属するList
		 */
		private List<Dcv000RowData> listData;

		/**
		 * 選択中の映像Dataの取得
		 * 
		 * @return 選択中の映像Data
		 */
		public Dcv000RowData getSelectRowData() {
			return selectRowData;
		}

		/**
		 * 選択中の映像Dataの選択位置を返す。
		 * 
		 * @return 選択位置タイプ（先頭・末尾の場合に値を返す）
		 */
		public Const.ListPosType getListPosType() {
			// First when there is no previous row, Last when there is no next row, FirstAndLast
			// when neither exists, None otherwise.
			Const.ListPosType posType = Const.ListPosType.None;
			if (!canChangeSelectRow(-1)) {
				posType = Const.ListPosType.First;
			}
			if (!canChangeSelectRow(1)) {
				posType = (posType == Const.ListPosType.First) ? Const.ListPosType.FirstAndLast
						: Const.ListPosType.Last;
			}
			return posType;
		}

		/**
		 * 選択中の映像Dataの前後に変更できるかの情報。
		 * 
		 * @param move 移動方向（-1:先頭側 1:末尾側）
		 * @return 変更可能情報
		 */
		public boolean canChangeSelectRow(int move) {
			return (serchElement(move) != null);
		}

		/**
		 * 選択中の映像Dataの前後変更処理。
		 * 
		 * @param move 移動方向（-1:先頭側 1:末尾側）
		 * @return 変更成功情報
		 */
		public boolean changeSelectRow(int move) {
			// Moves the selection only when a neighbour exists; otherwise returns false and leaves
			// the selection as it was.
			Dcv000RowData temp = serchElement(move);
			if (temp == null) {
				return false;
			}

			selectRowData = temp;
			return true;
		}

		/**
		 * 選択位置の取得
		 * 
		 * @param move 移動方向（-1:先頭側 1:末尾側）
		 * @return 変更位置が存在しない場合はnullを返す
		 */
		private Dcv000RowData serchElement(int move) {
			Dcv000RowData resultData = null;
			// The four event list types search with Dcv003Fragment's rule, ADV with
			// Dcv004Fragment's rule, and every other type with Dcv002Fragment's rule.
			switch (listType) {
			case EVENT_ALL:
			case EVENT_INCIDENT:
			case EVENT_PARKED:
			case EVENT_FLAGGED:
				resultData = Dcv003Fragment.serchElement(listData, selectRowData, move);

				break;
			case ADV:
				resultData = Dcv004Fragment.serchElement(listData, selectRowData, move);
				break;
			default:
				resultData = Dcv002Fragment.serchElement(listData, selectRowData, move);
			}
			return resultData;
		}

		/**
		 * 選択位置情報生成
		 * 
		 * @param selectRowData 選択中の映像Data
		 * @param dcv002Fragment DCV002Fragment
		 * @param dcv003Fragment DCV003EventListFragment
		 * @param dcv004Fragment DCV004AdventureListFragment
		 */
		public SelectRowData(Dcv000RowData selectRowData,
				Dcv002Fragment dcv002Fragment,
				Dcv003Fragment dcv003Fragment,
				Dcv004Fragment dcv004Fragment) {

			this.selectRowData = selectRowData;
			// The list type comes from the row's own stored id, set by createMovieInfoEntity, so a
			// row must have that id before it is wrapped. The list searched is then taken from the
			// fragment that owns that type.
			listType = ListType.getType(selectRowData.getListType());
			switch (listType) {
			case EVENT_ALL:
			case EVENT_INCIDENT:
			case EVENT_PARKED:
			case EVENT_FLAGGED:
				listData = dcv003Fragment.getList(listType);
				break;
			case ADV:
				listData = dcv004Fragment.getList(listType);
				break;
			default:
				listData = dcv002Fragment.getList(listType);
			}

		}

		@Override
		public SelectRowData clone() throws CloneNotSupportedException  {
			// Object.clone is shallow, so a clone shares the same row and list objects with the
			// original.
			return (SelectRowData) super.clone();
		}

	}

	/**
	 * Orders rows newest first by detect date. Long.compare avoids the overflow a subtraction
	 * could cause; for example, dates 5 and 9 give a positive result, so 9 sorts first.
	 */
	private static final class Dcv000RowDataComparator implements Comparator<Dcv000RowData> {

		@Override
		public int compare(Dcv000RowData lhs, Dcv000RowData rhs) {
			final long lhsDate = lhs.getArData().getDetectDate();
			final long rhsDate = rhs.getArData().getDetectDate();

			// 変換式 return (lhsDate < rhsDate) ? 1 : (lhsDate > rhsDate) ? -1 : 0;
			return Long.compare(rhsDate, lhsDate);
		}
	}
}
