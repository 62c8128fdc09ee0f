/*
 * Plays a recorded drive video next to its per-second sensor data and a map. initialize wires the
 * views once per instance. onResume then calls refreshViews, which reads the stored row, parses
 * one or two MP4 files into one-second frame blocks, picks a start block and hands a file to the
 * pager's video view. onPrepared starts playback and the run() tick, which every 500 ms maps the
 * play position to a block and refreshes labels, seek bar and map marker. Previous and next fetch
 * the neighbouring recording when it is not yet downloaded, store its paths and reload this same
 * fragment; sharing writes a snapshot, map image or the video.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.Const.DataType;
import jp.co.belnonex.ten.api.constants.Const.EventType;
import jp.co.belnonex.ten.api.constants.Const.TriggerTypes;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.GetMovieData;
import jp.co.belnonex.ten.api.functions.GetMovieData.GetMovieDataCallbackHandler;
import jp.co.belnonex.ten.common.display.AbstractActivity;
import jp.co.belnonex.ten.common.display.AbstractDrawerFragment;
import jp.co.belnonex.ten.common.mp4.Mp4FileParser;
import jp.co.belnonex.ten.common.mp4.beans.VideoConst.IconId;
import jp.co.belnonex.ten.common.mp4.beans.VideoFrame;
import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.CommonUtils;
import jp.co.belnonex.ten.common.utils.DeviceOrientationEventHandler;
import jp.co.belnonex.ten.common.utils.DeviceOrientationEventHandler.DeviceOrientationEvent;
import jp.co.belnonex.ten.common.utils.DeviceOrientationEventHandler.Orientation;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.activity.Dcv005Activity;
import jp.co.belnonex.ten.display.activity.Dcv005ActivityFull;
import jp.co.belnonex.ten.display.beans.Dcv000RowData;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValue;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValueFull;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv009ExtraValue;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv009ExtraValue.Mode;
import jp.co.belnonex.ten.display.fragments.Dcv000Fragment.DownloadMovieInfo;
import jp.co.belnonex.ten.display.fragments.Dcv000Fragment.SelectRowData;
import jp.co.belnonex.ten.display.utils.Const.GetMovieStatus;
import jp.co.belnonex.ten.display.utils.Const.ListPosType;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils;
import jp.co.belnonex.ten.display.utils.DRCommunicationErrorHandlerUtils.CallbackHandler;
import jp.co.belnonex.ten.display.utils.DateTimeBuilder;
import jp.co.belnonex.ten.display.view.custom.Dcv005ThumbnailAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomFixedGridView;
import jp.co.belnonex.ten.display.view.custom.FtenCustomVideoView;
import jp.co.belnonex.ten.display.view.custom.FtenCustomVideoViewPagerAdapter;
import jp.co.belnonex.ten.display.view.custom.FtenCustomViewPager;
import jp.co.belnonex.ten.display.view.custom.ShareAppAdapter;
import jp.co.belnonex.ten.display.view.custom.ShareAppView;

/**
 * 動画再生画面
 */
public final class Dcv005Fragment extends AbstractDrawerFragment implements
        OnMapReadyCallback,
        OnClickListener,
        OnSeekBarChangeListener,
        OnPreparedListener,
        OnCompletionListener,
        OnErrorListener,
        Runnable
{
    /** MPHからKMへの変換係数 */
    private static final double MPH = 1.609;
    /** 画面再描画間隔(500ms) */
    private static final int ADJUST_TIME = 500;
    /** 動画コントローラ表示回数(500ms*8回) */
    private static final int VISIBLE_MAX_TIME = 8;
    /** 未取得値 :[FF][FF][FF]のarc秒→degree */
    private static final double VOID_DEGREE = CommonUtils.convArcSec2Degree(new byte[] { (byte) 0x0FF, (byte) 0x0FF, (byte) 0x0FF });
    
    /** 音声データID：[AA]byte */
    private static final byte ID_VOICE_DATA = (byte) 0xAA;
    /** 初期表示用のlat-lon */
    private static final LatLng CAMERA_LAT_LON_INI = new LatLng(-30.601434D, 145.667639D);
    /** Map用 ZOOM幅 */
    private static final float CAMERA_ZOOM_DEF = 17f;
    /** Map用 ZOOM幅 */
    private static final float CAMERA_ZOOM_BORDER = 10f;
    /** 初期表示用zoom幅 */
    private static final float CAMERA_ZOOM_INI = 2.5f;
    /** アニメーション・タイム(msec) */
    private static final int CAMERA_DURATION_TIME = 250;
    /** リスト選択クリック間隔(1000ms) */
    private static final int LIST_CLICK_DELAYED = 1000;
    /** 日時制御：1000ms/s */
    private static final long MILLIS = 1000L;
    /** 開始時間調整値(-12秒) */
    private static final int EVENT_BEFORE_TIME = -12 * 1000;
    
    
        /** 再生動画のベースとなる地図 */
        private GoogleMap googleMap = null;
        /** map用:現在カメラ保存 */
        private CameraPosition nowCameraPos = null;
        /** map用マーカー */
        private MarkerOptions mapMarker = null;
        /** 現在GPS保存 */
        private LatLng dispGpsInfo = null;
        /** 現在向き保存 */
        private IconId iconId = IconId.North;
    
    /** 動画再生のコントローラ表示時間(500ms*回数) */
    private int timerVisibledVideoCtrl = 0;
    /**
     * 動画再生時の進捗バーや関連ボタンのコントロールレイアウト
     */
    private LinearLayout videoCtrl = null;
    /**
     * 動画表示のためのviewGroup
     */
    private FtenCustomVideoView videoView = null;
    /** ビデオ動画用PagerView */
    private FtenCustomViewPager viewPager = null;
    
    /**
     * レイアウト内の[時間]表示TextView
     */
    private TextView txtTimeValue = null;
    /**
     * レイアウト内の[速度]表示TextView
     */
    private TextView txtSpeedValue = null;
    /**
     * レイアウト内の[速度]単位表示TextView
     */
    private TextView txtSpeedUnit = null;
    /**
     * レイアウト内の[加速度]表示TextView
     */
    private TextView txtMotionValue = null;
    /**
     * レイアウト内のシークバー(動画再生状態表示)
     */
    private SeekBar seekMovie = null;
    /**
     * レイアウト内の[動画再生/停止]ボタン
     */
    private ImageButton btnMoviePlay = null;
    /**
     * レイアウト内の[動画最大化]ボタン
     */
    private ImageButton btnMovieMaximize = null;
    /**
     * レイアウト内のグリッドView
     */
    private FtenCustomFixedGridView thumbnails = null;
    
    /**
     * レイアウト内の[前の動画][前のイベント]ボタン：動画再生用ラベル
     */
    private TextView btnPrevLabel = null;
    /**
     * レイアウト内の[前の動画][前のイベント]ボタン
     */
    private ImageView btnPrev = null;
    /**
     * レイアウト内の[次の動画][次のイベント]ボタン：動画再生用ラベル
     */
    private TextView btnNextLabel = null;
    /**
     * レイアウト内の[次の動画][次のイベント]ボタン
     */
    private ImageView btnNext = null;
    
        /** レイアウト内の[現在地点復元]ボタン */
        private ImageView btnMyLocation = null;
    
    /** 初期表示フラグ */
    private boolean init = true;
    /** 動画ファイル情報VideoFramesのList */
    private List<List<Map<Integer, VideoFrame>>> fileInfoList = null;
    /**
     * 1000msec毎の動画フレーム情報保持
     * 注)動画が2つある場合、1000msec毎のオブジェクトインスタンス
     */
    private List<Map<Integer, VideoFrame>> videoFrames = null;
    /**
     * Handler main thread
     */
    private Handler mainLopper = null;
    /**
     * 呼び出し元Activity
     */
    private AbstractActivity activity = null;
    /**
     * 前回再生中のフレーム位置(sec処理の除外判定用)
     */
    private int prevFrame = 0;
    /**
     * Activity間情報保持用
     */
    private Dcv005ExtraValue exValue = null;
    /** MOT日時フォーマット(msec) */
    private String fmtTime = null;
    /**
     * デバイスの向きを検知するイベントハンドラ
     */
    private DeviceOrientationEventHandler orientationHandler = null;
    /** シェア用File共有パス保持 */
    private String pathMovie = null;
    
    
    /** 速度マイル表示フラグ */
    private boolean isUnitMiles = true;
    /** DB保存情報 */
    private MovieInfoEntity entity = null;
    /** map. 再生対象ファイルIndex:0 or 1 */
    private int idxMovie = 0;
    /** map. 再生開始場所 */
    private int posStart = 0;
    
    /**
     * Values last shown by updateLabels: the datetime in seconds (scaled by MILLIS when
     * formatted), the speed already in the display unit, and the peak motion. createShareText
     * reads these, so shared images carry the figures that were on screen at that moment.
     */
    private long dispDatetime = 0L;
    private int dispSpeed = 0;
    private BigDecimal dispMotion = BigDecimal.ZERO;
    
    /** 最大化状態 */
    private boolean onMaxmize = false;
    
    /** ダウンロード制御情報保持 */
    private DownloadMovieInfo dlMovieInfo = null;
    
    /** 前後ボタンのクリック間隔制御用フラグ */
    private boolean isClickNextPrev = false;
    
    /** 画面表示変更 */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        
        /** {@inheritDoc} */
        @Override
        public void onPageSelected(int position)
        {
            // Swiping to the other file pauses the current one and switches the block list that
            // run() reads. It then rebuilds the video view for the new page, which starts from
            // position 0. setVideoViewParams stops the old view and attaches this fragment's
            // listeners, and onPrepared starts playback and the tick again.
            videoView.pause();
            idxMovie = position;
            videoFrames = fileInfoList.get(idxMovie);
            posStart = 0;
            setVideoViewParams(idxMovie);
        }
        
        /** {@inheritDoc} */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
        
        /** {@inheritDoc} */
        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };
    
        /** 動画データ取得処理 */
        private final GetMovieData funcGetMovie = new GetMovieData();
    
    /** {@inheritDoc} */
    @Override
    protected void initialize() {
        
        // Portrait is locked here. Landscape is reached by tilting the device, which the handler
        // below turns into a switch to the full-screen activity.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //画面の傾きを検知するイベントハンドラ
        orientationHandler = new DeviceOrientationEventHandler(this.getActivity(), Orientation.HORIZONTAL, new DeviceOrientationEvent() {
            @Override
            public void onOrientated(Orientation orientation) {
                // Every call of onOrientated moves to the full-screen activity. The flag only
                // records whether the device was horizontal, and is forwarded as setClickBtnFull.
                boolean onClick = orientation == Orientation.HORIZONTAL;
                onClickBtnMovieMaxmize(onClick);
            }
        });
        
        // 各種Viewの初期化
        if (null == mainLopper) {
            // mainLopper is null on first entry and again after onDestroy, so this block wires
            // views, listeners and the map once per fragment instance. The orientation handler
            // above is rebuilt on every call.
            mainLopper = new Handler(Looper.getMainLooper());
            activity = (AbstractActivity) this.getActivity();
            
            // マップ位置復元処理用
            mapMarker = new MarkerOptions();
            // The marker starts with the heading held in iconId (North by default), anchored at
            // its centre and drawn flat so it turns with the map. run() later swaps its icon and
            // position. A failure here is only logged.
            try {
                int resId = getIcon(iconId);
                mapMarker.icon(BitmapDescriptorFactory.fromResource(resId));
                mapMarker.anchor(0.5f, 0.5f);//アンカーを中央に
                mapMarker.flat(true);//　マーカーを平坦に
            } catch (Exception e) {
                Log.w("Map Icon", e.getMessage());
            }
            
            // デフォルト時間書式
            fmtTime = getResources().getString(R.string.format_time);
            
            // 速度表示単位のための設定情報
            Integer speedUnit = new AppSettingDao(getActivity()).select().getSpeedUnit();
            // A missing setting or the value 0 selects miles; any other stored value selects
            // kilometres. For example, speedUnit 1 gives isUnitMiles false, so updateLabels
            // divides by 1 instead of MPH and the km unit label is shown.
            isUnitMiles = speedUnit == null ? true : 0 == speedUnit ? true : false;
            
            //各View初期化
            txtTimeValue = (TextView) getView().findViewById(R.id.txt_time_value);
            txtSpeedValue = (TextView) getView().findViewById(R.id.txt_speed_value);
            txtSpeedUnit = (TextView) getView().findViewById(R.id.txt_speed_unit);
            txtMotionValue = (TextView) getView().findViewById(R.id.txt_motion_value);
            btnMoviePlay = (ImageButton) getView().findViewById(R.id.btn_movie_play);
            btnMovieMaximize = (ImageButton) getView().findViewById(R.id.btn_movie_maximize);
            thumbnails = (FtenCustomFixedGridView) getView().findViewById(R.id.thumbnails);
            btnPrevLabel = (TextView) getView().findViewById(R.id.btn_prev_label);
            btnPrev = (ImageView) getView().findViewById(R.id.btn_prev);
            btnNextLabel = (TextView) getView().findViewById(R.id.btn_next_label);
            btnNext = (ImageView) getView().findViewById(R.id.btn_next);
            videoCtrl = (LinearLayout) getView().findViewById(R.id.video_ctrl);
            seekMovie = (SeekBar) getView().findViewById(R.id.seek_movie);
            btnMyLocation = (ImageView) getView().findViewById(R.id.btn_my_location);
            
            // 初期化(画面表) 前回値の復元処理で再セット
            txtSpeedUnit.setText(isUnitMiles ? R.string.dcv005_txt_speed_unit_milse : R.string.dcv005_txt_speed_unit_km);
            // The play icon stays until onPrepared decides whether playback starts right away.
            btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            
            // 画面の動画制御ボタンクリック
            btnMoviePlay.setOnClickListener(this);
            btnMovieMaximize.setOnClickListener(this);
            btnPrev.setOnClickListener(this);
            btnNext.setOnClickListener(this);
            
            // シークバークリックイベント処理
            seekMovie.setOnSeekBarChangeListener(this);
            
                // The map loads asynchronously, and onMapReady stores it. Until then googleMap is
                // null, which run() and the map share path check before use. Without a map
                // fragment in the layout, getMapAsync is not called and the map stays null.
                btnMyLocation.setOnClickListener(this);
            
                // Initialize the map
                SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                if (mapFragment != null) {
                    mapFragment.getMapAsync(this);
                }
            
            // 画面表示変数の復調処理
            exValue = getExtraValue("EXTRA_VALUE_Dcv005Fragment", Dcv005ExtraValue.class);
            // exValue identifies the row to play: list type, row id, detect date, picture name and
            // list position. initializeViews resets the playback state from it, and refreshViews
            // in onResume loads the files.
            initializeViews(exValue);
        }
    }
    
    /** 画面・ステータスの復元 */
    private void initializeViews(final Dcv005ExtraValue exValue) {
        
        // All per-recording state is cleared because moveActivityDcv005 reuses this method to
        // switch to another recording inside the same fragment. Frames, indexes or camera data
        // from the previous video would otherwise carry over into the new one.
        fileInfoList = null;
        videoFrames = null;
        
        prevFrame = 0;
        
        entity = null;
        idxMovie = 0;
        posStart = 0;
        
        dispDatetime = 0L;
        dispSpeed = 0;
        dispMotion = BigDecimal.ZERO;
        
            dispGpsInfo = null;
            nowCameraPos = null;
        
        onMaxmize = false;
        
        // Setting init back to true lets getStartBlock compute the event-based start point once
        // for the new recording.
        init = true;
        
        // The action bar title shows the detect date of the event being played.
        String stringDate = CommonUtils.getStringDate(getActivity(), exValue.getDetectDate());
        
        // ActionBarに、イベント日付をセット
        getActivity().getActionBar().setTitle(stringDate);
        
        // 次へ、前へ の有効制御
        ListPosType listPosType = ListPosType.getType(exValue.getListPos());
        // Next is disabled on the first row and previous on the last. playMoviePrevNext moves the
        // selection by -1 for next and +1 for previous, so these ends have no neighbour in that
        // direction. A list with a single row disables both buttons.
        switch (listPosType) {
        
        //リストの先頭データ
        case First:
            setEnableBtn(false, btnNext, btnNextLabel);
            setEnableBtn(true, btnPrev, btnPrevLabel);
            break;
        
        //リストの最終データ
        case Last:
            setEnableBtn(true, btnNext, btnNextLabel);
            setEnableBtn(false, btnPrev, btnPrevLabel);
            
            break;
        
        // 列数１つ
        case FirstAndLast:
            setEnableBtn(false, btnNext, btnNextLabel);
            setEnableBtn(false, btnPrev, btnPrevLabel);
            break;
        
        //その他の中間データ列
        default:
            setEnableBtn(true, btnNext, btnNextLabel);
            setEnableBtn(true, btnPrev, btnPrevLabel);
            break;
        }
        
        // check state update
        updateCheckState(exValue);
    }
    
    /**
     * 各種ボタンEnabled/Disabled
     * @param mode ボタン属性(true/false)
     * @param Btn ボタンObject
     * @param Label ボタンのラベル
     */
    private void setEnableBtn(boolean mode, ImageView Btn, TextView Label) {
        
        // ボタン属性
        if (mode) {
            // Disabled buttons are dimmed to half opacity together with their label. Only the
            // image view's enabled state changes; the label is a plain TextView and is only
            // dimmed.
            Btn.setEnabled(true);
            Btn.setAlpha(1f);
            
            Label.setAlpha(1f);
        } else {
            Btn.setEnabled(false);
            Btn.setAlpha(0.5f);
            
            Label.setAlpha(0.5f);
        }
    }
    
    /**
     * 画像一覧「新規」表記消去(movie info db update)
     * @param exValue activity連動パラメータ
     */
    private void updateCheckState(Dcv005ExtraValue exValue) {
        
        // Marks every stored row for the current SSID, detect date and picture name as viewed
        // (check state 1). Each row is written back by its own key of SSID, list type and row id.
        // With no matching rows nothing is written.
        long detectDate = exValue.getDetectDate();
        String pictureName = exValue.getPictureName();
        
        MovieInfoDao dao = new MovieInfoDao(this.getActivity());
        List<MovieInfoEntity> list = dao.select("ssid = ? and detect_date = ? and picture_name = ?", new String[] {
                WiFiDirectReceiver.getInstance().getSsid(), String.valueOf(detectDate), pictureName });
        
        // データ未取得のため更新処理なし
        if (list.isEmpty()) return;
        
        // 新規->参照済にステータスupdate
        for (MovieInfoEntity entity : list) {
            entity.setCheckState(1);
            dao.update(entity, "ssid = ? and list_type = ? and row_id = ?", new String[] {
                    entity.getSsid(), String.valueOf(entity.getListType()), String.valueOf(entity.getRowId()) });
        }
    }
    
    /**
     * The layout resource id also serves as the request id passed to onResult and moveActivity.
     */
    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv005;
    }
    
    /**
     * Back closes the open drawer through pushMenuInfo and consumes the key. Otherwise it returns
     * false, so the caller handles back as usual.
     */
    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        
        if (isDrawerOpen()) {
            pushMenuInfo();
            return true;
        } else {
            return false;
        }
    }
    
    /** Map Ready */
    @Override
    public void onMapReady(final GoogleMap map) {
        // The map becomes usable only here. It starts from the wide initial camera until run()
        // reaches a block with a GPS fix.
        googleMap = map;
        // map位置初期化処理
        initMapCameraPosition();
    }
    
    /**
     * Restarts orientation detection and, once initialize has read exValue, reloads the recording.
     * This also runs when returning from full screen or after a pause, where refreshViews and
     * onPrepared pick up the saved result data.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        /* デバイス(タブレット)の向きを検知開始 */
        orientationHandler.enable();
        
        // 前画面からの復元処理
        if (null != exValue) refreshViews();
    }
    
    /** 画面の復旧再描画 */
    private void refreshViews() {
      
        // 前画面から受け渡された動画・パス情報送信
        byte listType = exValue.getListType();
        // Loads the stored row for the current SSID, list type and row id. If none exists the
        // method returns before any video view is created, so videoView stays null on a first
        // visit; onPause checks for that.
        int rowId = exValue.getRowId();
        
        MovieInfoDao movieInfoDao = new MovieInfoDao(getActivity());
        List<MovieInfoEntity> list = movieInfoDao.select("ssid = ? and list_type = ? and row_id = ?", new String[] {
                WiFiDirectReceiver.getInstance().getSsid(), String.valueOf(listType), String.valueOf(rowId) });
        // データ取得できず
        if (list.isEmpty()) return;
        
        entity = list.get(0);
        
        // Builds one block list per file: index 0 for the first movie, and index 1 only when a
        // second path is stored. A file that fails to parse adds a null entry, which the null
        // check below skips when filling the labels.
        fileInfoList = new ArrayList<List<Map<Integer, VideoFrame>>>();
        fileInfoList.add(parseMp4File(entity.getFilePathMovie()));
        if (!TextUtils.isEmpty(entity.getFilePathMovie2())) {
            fileInfoList.add(parseMp4File(entity.getFilePathMovie2()));
        }
        
        // The pager adapter is rebuilt from the entity on every refresh. It provides the video
        // view for each file index that setVideoViewParams asks for.
        viewPager = (FtenCustomViewPager) getView().findViewById(R.id.pager_video);
        //FtenCustomVideoViewのImplementation
        viewPager.setAdapter(new FtenCustomVideoViewPagerAdapter(getActivity(), entity));
        viewPager.addOnPageChangeListener(pageChangeListener);
        
        // 画面切り替え復元パラ
        Dcv005ExtraValueFull exValueFull = getResultData("EXTRA_VALUE_Dcv005Fragment_full", Dcv005ExtraValueFull.class);
        
        // ------------------------------------------------------------------------
        // 再生対象動画の復元処理: 前回保存情報(全画面から遷移) or データ抽出(初期化時)
        // ------------------------------------------------------------------------
        idxMovie = entity.getFileIndex();
        
        // seekIndex is a position in milliseconds. It stays 0 unless result data from full screen
        // or onPause is present. In that case the saved file index and stopped position override
        // the file index stored in the entity.
        int seekIndex = 0;
        
        if (null != exValueFull) {
            // 全画面から遷移した動画Indexと停止位置を復元
            idxMovie = exValueFull.getMovieIdx();
            seekIndex = exValueFull.getSeekIndex();
        }
        
        // indexオーバ時
        if ((fileInfoList.size() - 1) < idxMovie) idxMovie = 0;
        
        // 再生対象の動画データ
        List<Map<Integer, VideoFrame>> list1 = fileInfoList.get(idxMovie);
        // The labels are filled before playback so the start block's time, speed and motion appear
        // at once. getStartBlock may also change idxMovie and posStart, and the block list and
        // video view set below use those new values.
        if (null != list1 && !list1.isEmpty()) {
            
            // ------------------------------------------------------------------------
            // 動画再生への開始場所特定処理
            // ------------------------------------------------------------------------
            Map<Integer, VideoFrame> ret = getStartBlock(exValueFull, list1, seekIndex, idxMovie);
            
            // 画面表示情報([時間][速度][加速度])
            updateLabels(ret.values());
        }
        
        // ------------------------------------------------------------------------
        // 再生対象 動画保持
        // ------------------------------------------------------------------------
        videoFrames = fileInfoList.get(idxMovie);
        // 画面表示
        setVideoViewParams(idxMovie);
    }
    
    /**
     * 動画再生への開始場所特定処理
     * @param exValueFull 動画アクティビティから遷移時の画面表示情報保持
     * @param list1 動画再生対象情報
     * @param seekIndex query用パラ：遷移元から指定された動画開始位置
     * @param movieIdx 再生対象の動画Index
     * @return 再生開始指定動画
     */
    private final Map<Integer, VideoFrame> getStartBlock(final Dcv005ExtraValueFull exValueFull, List<Map<Integer, VideoFrame>> list1, int seekIndex, final int movieIdx) {
        
        // Returns the block whose values seed the labels and sets posStart, the millisecond
        // position that onPrepared seeks to. The event-based start applies only on the first load
        // of a recording (init), when there is no saved position, and only for DETECT events. In
        // every other case posStart is the saved seekIndex.
        Map<Integer, VideoFrame> vFrame = null;
        try {
            // ------------------------------------------------------------------------
            // 動画再生のための開始指定
            // ------------------------------------------------------------------------
            if (init && null == exValueFull && entity.getEventType() == EventType.DETECT.getValue()) {
                
                // Parking recordings start at block 0 and position 0.
                int startPos = 0;
                // 駐車監視・イベントの場合
                if (entity.getTriggerType() == TriggerTypes.PARKING_REC.getValue()) {
                    vFrame = list1.get(0);
                    posStart = startPos;
                } else {
                    
                    // 動画の先頭フレームのタイムスタンプ
                    long baseTime = list1.get(0).values().iterator().next().getTimestamp();
                    // 動画の開始ポイント
                    posStart = (int) (entity.getEventTimestamp() - baseTime - MILLIS) + EVENT_BEFORE_TIME;
                    
                    // The start is one second plus EVENT_BEFORE_TIME before the event, measured
                    // from the first frame's timestamp. Example: an event 30000 ms after the first
                    // frame gives 30000 - 1000 - 12000 = 17000 ms, which is block 17. An event
                    // 5000 ms in gives -8000 ms, whose block is clamped to 0.
                    startPos = (int) (posStart / MILLIS);
                    if (0 > startPos) startPos = 0;
                    
                    // 再生動画位置判定
                    if (0 == movieIdx) {
                        // -----------------------
                        // イベントが１つ目の動画再生
                        // -----------------------
                        List<Map<Integer, VideoFrame>> lists = fileInfoList.get(0);
                        // When the row's file index is 0, the start block comes from the first
                        // file. A startPos past the end of that file throws, and the catch falls
                        // back to block 0 and position 0.
                        vFrame = lists.get(startPos);
                        idxMovie = 0;
                    } else {
                        // --------------------------
                        // 開始位置が１つ目の動画の場合は１つ目へ移動
                        // --------------------------
                        if (0 > posStart) {
                            // For the second file, a negative posStart means the start lies inside
                            // the first file. calcPosition turns the offset into a position within
                            // the first file, playback switches to file 0, and the labels use
                            // block startPos of the first file. Otherwise block startPos of the
                            // second file is used.
                            List<Map<Integer, VideoFrame>> lists = fileInfoList.get(0);
                            posStart = calcPosition(posStart, lists);
                            idxMovie = 0;
                            vFrame = lists.get(startPos);
                        } else {
                            vFrame = list1.get(startPos);
                            idxMovie = 1;
                        }
                    }
                }
            } else {
                // ------------------------------------------------------------------------
                // 再生再開対応：indexが配列長に到達時は、最後のブロックへ位置調整
                // ------------------------------------------------------------------------
                posStart = seekIndex;
                // seekIndex is in ms and blocks are a second each. A block equal to the list size
                // selects the last block. Any other out-of-range value throws and ends in the catch,
                // which restarts at block 0.
                int blockIndex = (int) (seekIndex / MILLIS);
                int adjustIndex = list1.size() == blockIndex ? blockIndex - 1 : blockIndex;
                vFrame = list1.get(adjustIndex);
            }
        } catch (Exception e) {
            // Any failure, such as a start block beyond the list, restarts at the first block and
            // position 0.
            Log.w(getClass().getSimpleName(), e);
            
            // 例外時は先頭から再生
            posStart = 0;
            return list1.get(0);
            
        } finally {
            // init is cleared on every path, so later refreshes of the same recording use the
            // saved seek position instead of the event start.
            init = false;
        }
        
        return vFrame;
    }
    
    /**
     * １つ目の動画内の再生位置を計算
     * @param posStart1 ２つ目の動画先頭からの相対位置(負値)
     * @param list1 １つ目の動画再生リスト
     * @return １つ目の動画内の再生位置
     */
    private final int calcPosition(int posStart1, List<Map<Integer, VideoFrame>> list1) {
        
        // Converts a negative offset from the second file's start into a position in the first
        // file. The span runs from the first value of its first block to the last value of its
        // last block. Example: a span of 60000 ms and an offset of -8000 give 52000. An offset
        // larger than the span, such as -70000, clamps to 0.
        Map<Integer, VideoFrame> block1Start = list1.get(0);
        Map<Integer, VideoFrame> block1End = list1.get(list1.size() - 1);
        
        VideoFrame[] startArray = block1Start.values().toArray(new VideoFrame[block1Start.values().size()]);
        VideoFrame[] endArray = block1End.values().toArray(new VideoFrame[block1End.values().size()]);
        
        long start = startArray[0].getTimestamp();
        long end = endArray[endArray.length - 1].getTimestamp();
        
        posStart1 = (int) (end - start + posStart1);
        if (0 <= posStart1) return posStart1;
        else return 0;
        
    }
    
    /**
     * Saves the state for the return, stops playback, and halts the 500 ms tick and orientation
     * detection. onMaxmize is reset so that a later pause saves its state again.
     */
    @Override
    public void onPause()
    {
        // When leaving for full screen, onClickBtnMovieMaxmize has already sent the state.
        // Otherwise the current index and position are saved with playStatus false, so the return
        // restores a paused video. Without a video view (no stored row) there is nothing to save.
        if (!onMaxmize && null != videoView) {
            
            // 動画停止
            if (videoView.isPlaying()) onClickBtnMoviePlay();
            
            // 次画面帰り情報保持
            Dcv005ExtraValueFull exValueFull = new Dcv005ExtraValueFull();
            exValueFull.setListType(exValue.getListType());
            exValueFull.setRowId(exValue.getRowId());
            exValueFull.setDetectDate(exValue.getDetectDate());
            exValueFull.setPictureName(exValue.getPictureName());
            
            // 該当動画Indexと停止位置を保持
            exValueFull.setMovieIdx(idxMovie);
            // getCurrentPosition is in milliseconds, the unit that getStartBlock and onPrepared
            // expect for seekIndex.
            exValueFull.setSeekIndex(videoView.getCurrentPosition());
            
            // 再生状態
            exValueFull.setPlayStatus(false);
            
            Intent intent = new Intent();
            intent.putExtra(exValueFull.getName(), exValueFull);
            // The state travels as an extra of a RESULT_CANCELED result and is read back by
            // getResultData in refreshViews and onPrepared.
            onResult(getFragmentId(), Activity.RESULT_CANCELED, intent);
        }
        onMaxmize = false;
        
        if (null != videoView) videoView.stopPlayback();
        
        // Removing the pending tick keeps run() from firing while the fragment is paused.
        // onPrepared posts it again.
        mainLopper.removeCallbacks(this);
        
        /* デバイス(タブレット)の向きを検知を停止 */
        orientationHandler.disable();
        
        super.onPause();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
    }
    
    @Override
    public void onDestroy()
    {
        // Dropping the saved result data means a fresh instance starts from the stored row and its
        // event start, not from an old position.
        removeResultData();
        
        googleMap = null;
        
        videoCtrl = null;
        videoView = null;
        txtTimeValue = null;
        txtSpeedValue = null;
        txtMotionValue = null;
        seekMovie = null;
        btnMoviePlay = null;
        btnMovieMaximize = null;
        thumbnails = null;
        btnPrevLabel = null;
        btnPrev = null;
        btnNextLabel = null;
        btnNext = null;
        
        videoFrames = null;
        
        // With mainLopper null, a run() that is already queued finishes without posting itself
        // again, because its finally block checks for null.
        mainLopper = null;
        activity = null;
        
        // マップ復元処理用
        mapMarker = null;
        
        exValue = null;
        
        fmtTime = null;
        
        orientationHandler = null;
        
        entity = null;
        
        // 画面復元処理用
        dispMotion = null;
        
        // マップ復元処理用
        dispGpsInfo = null;
        iconId = null;
        
        // ダウンロード制御情報破棄
        dlMovieInfo = null;
        
        // The pager exists only if refreshViews got as far as loading a row.
        if (null != viewPager) viewPager.removeOnPageChangeListener(pageChangeListener);
        
        super.onDestroy();
    }
    
    /** {@inheritDoc} */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        
        // デバイス横持ちの場合は実行しない
        if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ){
            // A landscape change is not passed to the superclass. Portrait is requested in
            // initialize, and tilting is handled by the orientation handler.
            return;
        }
        super.onConfigurationChanged(newConfig);
    }
    
    // 内部処理
    
    /**
     * 指定の動画ファイルを解析
     * @param path 動画ファイルパス
     * @return 動画情報
     */
    private final List<Map<Integer, VideoFrame>> parseMp4File(String path) {
        
        // Parses the MP4 into a list of one-second blocks, each a map of frames keyed by an
        // integer. On IOException the error is logged and null is returned. The parser is closed
        // in both cases.
        Mp4FileParser parser = new Mp4FileParser();
        try {
            parser.parse(path);
            return parser.getVideoFrameList();
            
        } catch (IOException e) {
            Log.e("Dcv005Frag#parseMp4File", e.getMessage(), e);
        } finally {
            parser.close();
        }
        return null;
    }
    
    /**
     * <pre>
     * 指定の動画を画面に表示させる準備
     * 再生停止・サムネイル表示の準備・リスナー登録・動画パス設定を行う
     * </pre>
     * @param movieIdx 再生対象の動画Index
     */
    private final void setVideoViewParams(int movieIdx) {
        // 画面破棄
        if (null != videoView) videoView.stopPlayback();
        
        // 読込サムネイルファイルの画面アダプタ設定
        Dcv005ThumbnailAdapter adapter = new Dcv005ThumbnailAdapter(getActivity(), entity, thumbnails, viewPager,movieIdx);
        // The thumbnail grid is rebuilt for the chosen file index each time a file is set.
        thumbnails.setAdapter(adapter);
        
        // specify the ViewGroup objects to display
        videoView = ((FtenCustomVideoViewPagerAdapter) viewPager.getAdapter()).getVideoView(movieIdx);
        // This fragment handles prepare, completion and error for whichever video view is current.
        // onPrepared then starts playback and the tick.
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        
        // 再生対象の動画パスを設定
        this.pathMovie = movieIdx == 0 ? entity.getFilePathMovie() : entity.getFilePathMovie2();
        // Index 0 selects the first path and any other index the second. pathMovie also names the
        // files written when sharing, so it always follows the file being shown.
        videoView.setVideoURI(Uri.parse(pathMovie));
    }
    
    /**
     * 動画情報のUIへの反映
     * @param vfLst 表示する動画情報
     */
    private final void updateLabels(final Collection<VideoFrame> vfLst) {
        
        // Takes the datetime of the first non-voice frame that is non-zero, plus the largest speed
        // and motion among non-voice frames. Frames with id ID_VOICE_DATA are skipped. An empty
        // collection leaves all three at zero.
        long datetime = 0L;
        int speed = 0;
        BigDecimal motion = BigDecimal.ZERO;
        
        // 最大値を取得
        for (VideoFrame vf : vfLst) {
            
            // 音声データ以外の処理
            if (ID_VOICE_DATA != vf.getId()) {
                
                long roopTime = vf.getDateTime();
                if (datetime == 0L) datetime = roopTime;
                
                // 速度(1/10単位)を表示単位に変換
                int frameSpeed = (int) (vf.getSpeed() / 10 / (isUnitMiles ? MPH : 1));
                // Speed is stored in tenths. Example: a raw value of 1000 gives 100 in kilometres,
                // or 100 / 1.609 = 62.15 in miles, which is truncated to 62.
                if (speed < frameSpeed) speed = frameSpeed;
                
                BigDecimal frameMotion = CommonUtils.calcVectorMotion(vf.getGravitySensorX(), vf.getGravitySensorY());
                // compareTo returns -1 when the current maximum is smaller, so the frame's value
                // replaces it. Equal values keep the earlier one.
                if (motion.compareTo(frameMotion) == -1) motion = frameMotion;
            }
        }
        
        dispDatetime = datetime;
        dispSpeed = speed;
        dispMotion = motion;
        
        // テキストへの反映
        txtTimeValue.setText(DateTimeBuilder.getInstance().format(fmtTime, dispDatetime * MILLIS));
        // dispDatetime is in seconds and is scaled to milliseconds for formatting with the time
        // pattern loaded in initialize.
        txtSpeedValue.setText(String.format(Locale.getDefault(), "%d", dispSpeed));
        txtMotionValue.setText(dispMotion.toPlainString());
    }
    
        /** Map 再生位置復元処理 */
        private void onClickBtnMyLocation() {
            
            // 地図に位置を合わせる
            if (null == nowCameraPos) return;
            // Re-centres the map on the last stored camera target with the current heading icon.
            // Before any GPS fix nowCameraPos is null and the button does nothing. Errors from the
            // map are ignored.
            try {
                nowCameraPos = updateMapCameraPosition(nowCameraPos, nowCameraPos.target, iconId);
            } catch (Exception e) {}
        }
    
        /**
         * 進行方向
         * 各VIEWアイコン
         * @param dirctionId VideoConst.IconId
         * @return Resource ID
         */
        private int getIcon(final IconId dirctionId) {
            // Maps each of the 16 headings to its marker drawable. North's drawable is also the
            // result for any value not listed.
            int resId = R.drawable.parts_map_on_direction_n;
            switch (dirctionId) {
            case North: resId = R.drawable.parts_map_on_direction_n; break;
            case NNEast: resId = R.drawable.parts_map_on_direction_nne; break;
            
            case NorthEast: resId = R.drawable.parts_map_on_direction_ne; break;
            case NorthEE: resId = R.drawable.parts_map_on_direction_nee; break;
            
            case East: resId = R.drawable.parts_map_on_direction_e; break;
            case SouthEE: resId = R.drawable.parts_map_on_direction_see; break;
            
            case SouthEast: resId = R.drawable.parts_map_on_direction_se; break;
            case SSEast: resId = R.drawable.parts_map_on_direction_sse; break;
            
            case South: resId = R.drawable.parts_map_on_direction_s; break;
            case SSWest: resId = R.drawable.parts_map_on_direction_ssw; break;
            
            case SouthWest: resId = R.drawable.parts_map_on_direction_sw; break;
            case SouthWW: resId = R.drawable.parts_map_on_direction_sww; break;
            
            case West: resId = R.drawable.parts_map_on_direction_w; break;
            case NorthWW: resId = R.drawable.parts_map_on_direction_nww; break;
            
            case NorthWest: resId = R.drawable.parts_map_on_direction_nw; break;
            case NNWest: resId = R.drawable.parts_map_on_direction_nnw; break;
            }
            return resId;
        }
        
        /**
         * 再生位置復元情報(マーカー＆カメラによる焦点の移動)
         * @param presentCameraPos 現在の位置
         * @param latLng 移動先の位置
         * @param iconType アイコン表記マーカーのid(null時はマーカーなし)
         * @return カメラポジション
         */
        private final CameraPosition updateMapCameraPosition(final CameraPosition presentCameraPos, final LatLng latLng, final IconId iconType) {
            
            //マップのアップデートを一旦終了
            googleMap.clear();
            
            // カメラの設定
            CameraPosition.Builder builder = new CameraPosition.Builder();
            // The target moves, while bearing and tilt come from the given position so the user's
            // map rotation is kept.
            builder.target(latLng);
            builder.bearing(presentCameraPos.bearing);
            builder.tilt(presentCameraPos.tilt);
            
            // 初期状態は,数値を指定
            float zoom = presentCameraPos.zoom < CAMERA_ZOOM_BORDER ? CAMERA_ZOOM_DEF : presentCameraPos.zoom ;
            // A zoom below CAMERA_ZOOM_BORDER, such as the initial 2.5, becomes 17 on the first
            // located frame. A zoom the user set at 10 or above is kept.
            builder.zoom(zoom);
            
            // CameraPosition updated...
            CameraPosition position = builder.build();
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
            googleMap.animateCamera(update,CAMERA_DURATION_TIME,null);
            
            // The map was cleared above, so the marker is added again on each call. With a null
            // icon type no marker is drawn.
            if(null != iconType){
                int resId = getIcon(iconType);
                mapMarker.position(latLng);
                mapMarker.icon(BitmapDescriptorFactory.fromResource(resId));
                googleMap.addMarker(mapMarker);
            }

            // Returns the position that was built, not the camera after animating. Callers store
            // it as nowCameraPos.
            return position;
        }
        
        /** GPS未取得時の画面初期化処理 */
        private final CameraPosition initMapCameraPosition() {
            // Shows a wide view of the fixed initial coordinates at zoom 2.5 while no GPS data has
            // been shown, keeping the current bearing and tilt.
            CameraPosition current = googleMap.getCameraPosition();
            googleMap.clear();
            
            // カメラの設定
            final CameraPosition.Builder builder = new CameraPosition.Builder();
            
            // 初期化のための位置情報
            builder.target(CAMERA_LAT_LON_INI);
            builder.bearing(current.bearing);
            builder.tilt(current.tilt);
            
            // 初期化のためのzoom
            builder.zoom(CAMERA_ZOOM_INI);
            
            // CameraPosition update...
            CameraPosition position = builder.build();
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(position);
            googleMap.animateCamera(update,CAMERA_DURATION_TIME,null);
            
            return position;
        }
    
    /** {@inheritDoc} */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The seek bar works in milliseconds, the same unit as the player position, so progress
        // values and seekTo arguments can be used interchangeably.
        seekMovie.setMax(mediaPlayer.getDuration());
        
        // Playback starts by default. Saved result data can change this to a paused start at the
        // saved position.
        boolean isPlay = true;
        int resId = R.drawable.ic_play_arrow_white_24dp;
        
        // 画面復元処理時 再生中・停止フラグ取得
        Dcv005ExtraValueFull exValueFull = getResultData("EXTRA_VALUE_Dcv005Fragment_full", Dcv005ExtraValueFull.class);
        
        // seekIndex復元
        if (null != exValueFull) {
            // The saved millisecond position is applied to the player and to posStart, which the
            // seek bar and video view use below. The short sleeps block the main thread to give
            // the player time to seek and render.
            int seekIndex = exValueFull.getSeekIndex();
            mediaPlayer.seekTo(seekIndex);
            posStart = seekIndex;
            try {Thread.sleep(100L);} catch (InterruptedException e) {}
            
            // --------------------------
            // 動画・表示更新処理
            // --------------------------
            
            // 非再生状態復元の場合:一度再生して画面を更新
            if (exValueFull != null && !exValueFull.isPlayStatus()) {
                isPlay = false;
                
                // Starting and then pausing after 100 ms makes the paused frame visible instead of
                // an empty view.
                mediaPlayer.start();
                // 表示更新のための待ち時間
                try {Thread.sleep(100L);} catch (InterruptedException e) {}
                mediaPlayer.pause();
            }
            // Applied once; later files (auto-advance, thumbnail, swipe) start from 0 and play.
            removeResultData();
        }
        
        if (isPlay) {
            resId = R.drawable.ic_pause_white_24dp;
            mediaPlayer.start();
        }
        
        btnMoviePlay.setImageResource(resId);
        
        // 動画再生開始までのdelay
        mainLopper.removeCallbacks(this);
        mainLopper.postDelayed(this, ADJUST_TIME);
        
        // 動画再生指定時間からの画面開始
        seekMovie.setProgress(posStart);
        // The seek bar clamps posStart to its range, so a negative start begins at 0. The video
        // seeks to that clamped progress.
        videoView.seekTo(seekMovie.getProgress());
        
        // 再生中の画面のon/off
        videoView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Tapping the video shows the controls again and restarts the hide countdown of
                // eight ticks, about four seconds.
                timerVisibledVideoCtrl = 0;
                videoCtrl.setVisibility(View.VISIBLE);
            }
        });
        timerVisibledVideoCtrl = 0;
        videoCtrl.setVisibility(View.VISIBLE);
        
        // 動画再生対策
        prevFrame = 0;
        // prevFrame is reset first, so any block other than 0 counts as a change and refreshes the
        // labels and the map. The pending tick is removed, as run() posts the next one itself.
        mainLopper.removeCallbacks(this);
        run();
    }
    
    /** {@inheritDoc} */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        
        // 連続１番目から連続２番目の再生
        if (0 == idxMovie && viewPager.getAdapter().getCount() > 1) {
            // When the first file ends and the pager holds a second, playback moves on: the block
            // list, the video view and the page all switch to index 1, and onPrepared starts the
            // new file. When the second file ends, nothing advances and only the controls are
            // shown.
            videoFrames = fileInfoList.get(++idxMovie);
            // 動画画面情報設定
            setVideoViewParams(idxMovie);
            // 自動Paging
            viewPager.setCurrentItem(idxMovie, true);
        }
        
        // コントローラー制御をViewにrefresh
        timerVisibledVideoCtrl = 0;
        videoCtrl.setVisibility(View.VISIBLE);
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false leaves the error unhandled here, and the player then calls onCompletion,
        // which shows the controls again.
        return false; // エラーは処理しない
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        
        // Dispatches by view id. Previous passes 1 and next passes 0, which playMoviePrevNext
        // turns into selection moves of +1 and -1.
        int id = v.getId();
        
        if (id == R.id.btn_movie_play) {// 動画再生・一時停止
            onClickBtnMoviePlay();
        } else if (id == R.id.btn_movie_maximize) {// 全画面表示
            // The button passes true, while the tilt handler passes whether the device is
            // horizontal.
            onClickBtnMovieMaxmize(true);
        } else if (id == R.id.btn_prev) {// 前の動画・イベント
            onClickBtnPrevNext(1);
        } else if (id == R.id.btn_next) {// 次の動画・イベント
            onClickBtnPrevNext(0);
        } else if (id == R.id.btn_my_location) {
            onClickBtnMyLocation();
        }
    }
    
    /**
     * 前次ボタンロジック
     * @param nextprev 0:次の動画 1:前の動画
     */
    private final void onClickBtnPrevNext(final int nextprev) {
        
            // Clicks within LIST_CLICK_DELAYED (1000 ms) of an accepted click are dropped. The
            // flag is cleared by a delayed task on the main looper, not when the download
            // finishes.
            if (isClickNextPrev) return;
            isClickNextPrev = true;
            
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClickNextPrev = false;
                }
            }, LIST_CLICK_DELAYED);
        
        // 動画一時停止
        videoView.pause();
        
        // 足りなければ取得・存在すれば次画面再表示
        playMoviePrevNext(nextprev);
    }
    
    /**
     * 全画面ボタンロジック
     * @param clickBtnFull true/false
     */
    private final void onClickBtnMovieMaxmize(final boolean clickBtnFull) {
        // onMaxmize tells onPause that the state was already handed over here, so onPause does not
        // replace it with a paused state.
        onMaxmize = true;
        
        // 次画面表示情報保持
        Dcv005ExtraValueFull exValueFull = new Dcv005ExtraValueFull();
        exValueFull.setListType(exValue.getListType());
        exValueFull.setRowId(exValue.getRowId());
        exValueFull.setDetectDate(exValue.getDetectDate());
        exValueFull.setPictureName(exValue.getPictureName());
        // 該当動画Indexと停止位置を保持
        exValueFull.setMovieIdx(idxMovie);
        // The full-screen activity receives the file index, the millisecond position and whether
        // playback was running, so the same point can be resumed.
        exValueFull.setSeekIndex(videoView.getCurrentPosition());
        // 動画再生状態
        exValueFull.setPlayStatus(videoView.isPlaying());
        // manual click on btn?
        exValueFull.setClickBtnFull(clickBtnFull);
        ((Dcv005Activity) getActivity()).moveActivity(Dcv005ActivityFull.class, exValueFull, getFragmentId());
        
    }
    
    /** 再生・停止ボタンロジック */
    private final void onClickBtnMoviePlay() {
        // Toggles playback and its icon. When the seek bar is at its maximum, as run() leaves it
        // on the last block, playing rewinds to 0 first.
        if (videoView.isPlaying()) {
            btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            videoView.pause();
        } else {
            btnMoviePlay.setImageResource(R.drawable.ic_pause_white_24dp);
            
            // 再生完了時はもう一度最初から再生
            if (seekMovie.getProgress() == seekMovie.getMax()) videoView.seekTo(0);
            videoView.start();
        }
        // コントローラー制御をViewにrefresh
        timerVisibledVideoCtrl = 0;
    }
    
    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // NOP
    }
    
    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // NOP
    }
    
    /* (non-Javadoc)
     * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar,
     * int, boolean)
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        
        // Only user drags seek the video. run() also sets the progress on each block change, and
        // those programmatic changes must not seek the player back.
        if (fromUser) {
            videoView.seekTo(progress);
            // コントローラー制御をViewにrefresh
            timerVisibledVideoCtrl = 0;
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public final void run() {
        // Runs every ADJUST_TIME (500 ms) on the main looper. It maps the player position to a
        // one-second block, updates the seek bar, labels and map only when the block changes, and
        // counts ticks to hide the controls.
        try {
            if (null == videoView) return;
            
            // 再生中のタイムフレーム取得
            int tmpFrame = 0;
                int videoViewPositionValue = videoView.getCurrentPosition();
                // Example: position 12400 ms gives block 12 with fraction 400, which is at most
                // 500, so block 11 is shown; 12700 ms shows block 12. Block 0 is not decremented,
                // and a block past the end of the list is clamped to the last one.
                tmpFrame = (int) (videoViewPositionValue / MILLIS);
                if (videoFrames.size() <= tmpFrame) tmpFrame = videoFrames.size() - 1;
                
                    int fraction = (int) (videoViewPositionValue % MILLIS);
                    
                    // ミリ秒が指定中間値以下の場合、一つ前のフレームを表示
                    if ((0 != tmpFrame) && ((ADJUST_TIME) >= fraction)) --tmpFrame;
            
            // 最終フレーム到達時の停止表示
            if ((videoFrames.size() - 1) == tmpFrame) {
                // On the last block the play icon returns and the seek bar is pushed to the full
                // duration, so a later press of play can find the bar at its maximum and rewind.
                btnMoviePlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                seekMovie.setProgress(videoView.getDuration());
            }
            
            // The work runs only on block changes, so repeated ticks within one second do nothing
            // here. The first value of the block supplies GPS and heading.
            if (prevFrame != tmpFrame) {
                Collection<VideoFrame> vfLst = videoFrames.get(tmpFrame).values();
                VideoFrame vf = vfLst.iterator().next();
                // 動画と連動したシーク移動
                seekMovie.setProgress(videoViewPositionValue);
                updateLabels(vfLst);
                
                // 地図連動処理
                if (vf.getLatitude() != VOID_DEGREE && vf.getLongitude() != VOID_DEGREE) dispGpsInfo = new LatLng(vf.getLatitude(), vf.getLongitude());
                // マップ復元処理
                if (null != googleMap) {
                    // dispGpsInfo keeps the last valid fix. A frame without a fix leaves the
                    // marker at that fix, or at the camera target if no fix was seen, and the
                    // camera does not move.
                    CameraPosition current = googleMap.getCameraPosition();
                    LatLng latlon = (null != dispGpsInfo) ? dispGpsInfo : current.target;
                    //マップのアップデートを一旦終了
                    googleMap.clear();
                    if (vf.getLatitude() != VOID_DEGREE && vf.getLongitude() != VOID_DEGREE) {
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                                                new CameraPosition.Builder()
                                                    .target(latlon)
                                                    .bearing(current.bearing)
                                                    .tilt(current.tilt)
                                                    .zoom(current.zoom < CAMERA_ZOOM_BORDER ? CAMERA_ZOOM_DEF : current.zoom ).build()
                                            );
                        googleMap.animateCamera(update,CAMERA_DURATION_TIME,null);
                    }
                    
                    // The heading icon follows every block, even when its position is missing.
                    iconId = vf.getVideoFrameExtendedInfo().getDirection();
                    int resId = getIcon(iconId);
                    mapMarker.position(latlon);
                    mapMarker.icon(BitmapDescriptorFactory.fromResource(resId));
                    // For frames with a fix, the line below clears the map and redraws the marker
                    // through updateMapCameraPosition. It keeps the returned position in
                    // nowCameraPos for the my-location button.
                    googleMap.addMarker(mapMarker);
                    
                    // 地図復元用パラメータ保持
                    if (vf.getLatitude() != VOID_DEGREE && vf.getLongitude() != VOID_DEGREE)
                        nowCameraPos = updateMapCameraPosition(current, dispGpsInfo, iconId);
                }
            }
            
            // prevFrame is updated even when nothing changed, so the next tick compares against
            // the block just handled.
            prevFrame = tmpFrame;
            
            // 動画再生エリア表示・非表示設定
            timerVisibledVideoCtrl++;
            // After VISIBLE_MAX_TIME (8) ticks, about four seconds, the controls are hidden. A
            // tap, the play button, a seek drag, completion or prepare resets the count.
            if (timerVisibledVideoCtrl == VISIBLE_MAX_TIME) {
                videoCtrl.setVisibility(View.INVISIBLE);
                timerVisibledVideoCtrl = 0;
            }
        } catch (Exception e) {
            // 例外はログ出力のみ
            Log.d(Thread.currentThread().getName(), e.getMessage(), e);
        } finally {
            // 破棄後は再実行しない
            if (null != mainLopper) mainLopper.postDelayed(this, ADJUST_TIME);
        }
    }

    /**
     * SNS共有ダイアログ表示.
     * <p>ダイアログ表示前に動画の一時停止を行う。</p>
     * <p>ダイアログから選択された結果のActivityのイベントを受け取るために
     *    フラグメントのRequestCodeを用いる。</p>
     * @param mode Dcv009DialogFragmentのMode
     */
    public void openDialogShareOptions(Mode mode) {

        // シェアオプション表示前に、動画を一時停止させる。
        if (videoView.isPlaying()) {
            // Pausing first freezes the frame that the photo snapshot is taken from and keeps the
            // shown labels steady.
            onClickBtnMoviePlay();
        }
        
        // 共有設定ダイアログ表示
        Dcv009DialogFragment dialog = new Dcv009DialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("mode", mode);
        dialog.setArguments(args);
        
        // ダイアログとやり取りするフラグメントの設定.
        // RequestCodeをダイアログからの結果と一致させる.(16bitに丸める)
        dialog.setTargetFragment(this, (short) hashCode());
        // onActivityResult applies the same short cast to recognise the dialog's answer and passes
        // any other request code to the superclass.
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * 共有対象選択後に呼び出されるレスポンス.
     * 共有対象となるファイルを書き出し、保存または共有アプリの選択を行う。
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // 別のリクエストからの結果は親クラスへ渡す.
        if (requestCode != (short) hashCode()) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        
        // ダイアログの選択設定を取得する。
        final Dcv009ExtraValue result = (Dcv009ExtraValue) data.getSerializableExtra("EXTRA_VALUE_Dcv009Fragment");
        // The dialog result names the content (photo, map or video) and whether to share it or
        // save it.
        Dcv009ExtraValue.ContentType contents = result.getContents();

        switch (contents) {
        case PHOTO:
            try {
                // 動画のスナップショット取得
                Bitmap snapshot = videoView.getBitmap();

                // テキストの書き込み.
                BitmapUtils.drawText2Bitmap(snapshot, createShareText(result));
                
                // The snapshot file sits beside the movie: a.mp4 becomes a_snapshot.jpg, and the
                // second replace covers an upper-case extension. The share text is drawn into the
                // bitmap before it is saved as JPEG.
                String fileName = pathMovie.replace(".mp4", "_snapshot.jpg").replace(".mp4".toUpperCase(Locale.getDefault()), "_snapshot.jpg");
                String strPath = BitmapUtils.saveBitmapToJpeg(snapshot, fileName);
                if (result.getMode() == Mode.SHARE) {
                    openShareAppChooser(result, strPath);
                } else {
                    saveExternalStorage(result, strPath);
                }
            } catch (IOException el) {
                Log.e(getClass().getSimpleName(), el.getMessage());
            }
            break;
            
        case MAP:
            
            // 地図の生成に失敗している場合はエラーメッセージを表示
            if (null == this.googleMap) {
                // Without a map there is nothing to snapshot, so an error dialog is shown and no
                // file is written.
                AlertDialog.Builder builder = CommonUtils.buildAlertDialog(this.getActivity());
                builder.setTitle(R.string.str_error);
                builder.setMessage(R.string.dcv005_failed_share_map);
                builder.setPositiveButton(R.string.str_ok, null);
                builder.show();
                return;
            }
            
            final String fileNameMap = pathMovie.replace(".mp4", "_map.jpg").replace(".mp4".toUpperCase(Locale.getDefault()), "_map.jpg");
            
            // 共有する地図画像ファイルの生成
            googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
                // The map snapshot arrives asynchronously in this callback. The text is drawn and
                // the JPEG written here, then the image is shared or saved like the photo.
                @Override
                public void onSnapshotReady(Bitmap snapshot) {
                    
                    try {
                        // テキストの書き込み.
                        BitmapUtils.drawText2Bitmap(snapshot, createShareText(result));
                        String strPath = BitmapUtils.saveBitmapToJpeg(snapshot, fileNameMap);
                        if (result.getMode() == Mode.SHARE) {
                            openShareAppChooser(result, strPath);
                        } else {
                            saveExternalStorage(result, strPath);
                        }
                    } catch (IOException el) {
                        Log.e(getClass().getSimpleName(), el.getMessage());
                    }
                }
            });
            
            break;
            
        case VIDEO:
            // The video is shared or saved as the movie file itself, without overlay text.
            if (result.getMode() == Mode.SHARE) {
                openShareAppChooser(result, pathMovie);
            } else {
                saveExternalStorage(result, pathMovie);
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * 共有するテキストを生成する。
     * @param result シェア先選択ダイアログで選択された情報
     * @return 共有するテキスト
     */
    private final String createShareText(final Dcv009ExtraValue result) {
        // Builds one line from the options chosen in the dialog, using the values last shown on
        // screen. Time uses the share pattern, speed the current unit label and motion its unit.
        // Latitude and longitude show a dash before any fix has been seen.
        StringBuilder sb = new StringBuilder();
        
        // 時間
        if (result.isTime()) {
            String fmtTime = getResources().getString(R.string.format_datetime_share);
            sb.append(getString(R.string.dcv005_txt_time_label)).append(':').append(DateTimeBuilder.getInstance().format(fmtTime, dispDatetime * MILLIS)).append(' ');
        }
        
        // 速度
        if (result.isSpeed()) {
            sb.append(getString(R.string.dcv005_txt_speed_label)).append(':').append(Integer.toString(dispSpeed)).append(txtSpeedUnit.getText()).append(' ');
        }
        
        // 加速度
        if (result.isAccel()) {
            sb.append(getString(R.string.dcv005_txt_motion_label)).append(':').append(dispMotion.toPlainString()).append(getString(R.string.dcv005_txt_motion_unit)).append(' ');
        }
        
        // GPS
        if (result.isGps()) {
            sb.append(getString(R.string.dcv005_txt_lat)).append(':').append(null != dispGpsInfo ? (dispGpsInfo.latitude != VOID_DEGREE ? dispGpsInfo.latitude : 45d) : "-").append(' ');
            sb.append(getString(R.string.dcv005_txt_lng)).append(':').append(null != dispGpsInfo ? (dispGpsInfo.longitude != VOID_DEGREE ? dispGpsInfo.longitude : 45d) : "-").append(' ');
        }
        
        return sb.toString();
    }

    /**
     * 共有対象のコンテンツを保存する
     * @param result シェア先選択ダイアログで選択された情報
     * @param strPath ファイルのパス
     */
    private final void saveExternalStorage(final Dcv009ExtraValue result, final String strPath) {
        
        // Stores the file through the content resolver under a name prefixed with the current time
        // in milliseconds, then posts a dialog reporting success or failure. isSuccess is an array
        // so the Runnable can read the value that is set after it was created.
        final String mimeType = contentType2MineType(result.getContents());
        
        final boolean[] isSuccess = { false };
        
        // 保存結果を通知するダイアログを表示するRunnable
        final Runnable onSaved = new Runnable() {
            @Override
            public void run() {
                String title = getString(R.string.action_save);
                String msg = isSuccess[0] ? MessageFormat.format(getString(R.string.str_save_compleate), getSaveDirectoryByMimeType(mimeType)) : MessageFormat.format(getString(R.string.str_failed),title);
                AlertDialog.Builder builder = CommonUtils.buildAlertDialog(getActivity());
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.str_ok, null);
                builder.show();
            }
        };
        
        isSuccess[0] = null != saveToContentResolver(strPath, DateTimeBuilder.getInstance().now().getTime() + "_" + new File(strPath).getName(), mimeType);
        // Posting puts the result dialog on the main looper.
        mainLopper.post(onSaved);
    }
    
    /**
     * 外部ストレージ(SDカード等)へのファイルコピー
     * @param strPath コピー対象ファイルパス
     * @param mimeType MIME
     * @return コピー先ファイルパス.
     */
    private final String copyExternalStorage(String strPath, String mimeType) {
        
        // Copies the file into the external directory for its MIME type, naming it with a
        // millisecond prefix and creating the folder if needed, using a 1 MB buffer. Returns the
        // new path, or null if copying or closing fails.
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        String saveFilePath = null;
        try {
            File inFile = new File(strPath);
            inputStream = new FileInputStream(inFile);
            
            // 外部ストレージの利用
            final String externalDir = ((AbstractActivity) getActivity()).getExternalDirPath(getSaveDirectoryByMimeType(mimeType));
            File sd = new File(externalDir, DateTimeBuilder.getInstance().now().getTime() + "_" + inFile.getName());
            
            // 保存先のフォルダの生成がまだの場合は生成する
            String saveDirParentPath = sd.getParentFile().getPath();
            File saveDirParent = new File(saveDirParentPath);
            if (!saveDirParent.exists()) {
                saveDirParent.mkdirs();
            }
            
            outputStream = new FileOutputStream(sd);
            ByteBuffer buf = ByteBuffer.allocate(1024 * 1024 * 1);
            CardFileIoUtils.copy(inputStream, outputStream, buf.array());
            
            saveFilePath = sd.getPath();
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.getMessage(), e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Log.e(getClass().getSimpleName(), e.getMessage(), e);
                saveFilePath = null;
            }
        }
        
        return saveFilePath;
    }
    
    /**
     * 外部アプリを開いて選択されたコンテンツを共有. 共有オプションをダイアログリスト表示して選択してもらう。
     * @param result シェア先選択ダイアログで選択された情報
     * @param path 共有コンテンツのファイルパス
     */
    private final void openShareAppChooser(final Dcv009ExtraValue result, final String path) {
        
        // Registers the file to obtain a shareable URI. It then shows a chooser limited to
        // installed apps whose package names appear in the configured list for this content type.
        final Dcv009ExtraValue.ContentType contentType = result.getContents();
        final String mimeType = contentType2MineType(contentType);
        
        // ContentResolverへ登録したURI
        final Uri[] uri = { null };
        
            // メディア共有ダイアログ表示
            final Runnable showAppChooserDialog = new Runnable() {
                @Override
                public void run() {
                    try {
                        // 共有先アプリケーションの起動(ForShare)
                        final Intent share = new Intent(Intent.ACTION_SEND);
                        // ACTION_SEND with the stream URI and read permission lets the chosen app
                        // open the file. The component is set only after the user picks an entry.
                        share.setType(mimeType);
                        share.putExtra(Intent.EXTRA_STREAM, uri[0]);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        
                        List<ResolveInfo> appList = getActivity().getPackageManager().queryIntentActivities(share, 0);
                        
                        // If no installed app accepts the intent, no dialog appears.
                        if (!appList.isEmpty()) {
                            // 選択可能なアプリケーション表示
                            final List<String> sharePkgNames = getShareTargetPkgNames(contentType);
                            
                            final List<ShareAppView> shareAppViews = new ArrayList<ShareAppView>();
                            for (ResolveInfo resolveInfo : appList) {
                                // Package names are lower-cased before the check, so the
                                // configured entries must be lower case to match.
                                if (!sharePkgNames.contains(resolveInfo.activityInfo.packageName.toLowerCase(Locale.getDefault()))) {
                                    continue;
                                }
                                ComponentName cn = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                                
                                ShareAppView saView = new ShareAppView(getActivity());
                                saView.setIcon(resolveInfo.loadIcon(getActivity().getPackageManager()));
                                saView.setTitleText(resolveInfo.loadLabel(getActivity().getPackageManager()));
                                saView.setComponentName(cn);
                                shareAppViews.add(saView);
                            }
                            
                            AlertDialog.Builder builder = CommonUtils.buildAlertDialog(getActivity());
                            builder.setAdapter(new ShareAppAdapter(shareAppViews), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes the filtered list, because the adapter was
                                    // built from shareAppViews in the same order.
                                    share.setComponent(shareAppViews.get(which).getComponentName());
                                    startActivity(share);
                                }
                            });
                            builder.show();
                        }
                    } catch (Exception e) {
                        Log.w(getClass().getSimpleName(), e);
                    }
                }
            };
        
        MediaScannerConnection.OnScanCompletedListener mediaScannerOnScanCompletedListener = new MediaScannerConnection.OnScanCompletedListener() {
            
            @Override
            public void onScanCompleted(final String path, final Uri uri) {
                mainLopper.post(showAppChooserDialog);
            }
            
        };
        
        // 外部アプリに共有するコンテンツをシステムに登録して外部アプリから参照できるようにする
        uri[0] = filePath2Uri(path, contentType);
        
        // The URI is set before the chooser is posted, so the Runnable reads the registered value.
        mainLopper.post(showAppChooserDialog);
    }
    
    /**
     * パスのファイルをContentResolverへ保存し、共有用のUriを取得する。
     * @param path 共有対象パス
     * @param contentType 共有対象コンテンツタイプ
     * @return 共有対象のUri
     */
    private final Uri filePath2Uri(final String path, final Dcv009ExtraValue.ContentType contentType) {
        
        // The display name is prefixed with the current time in milliseconds, so repeated shares
        // of one file get distinct names.
        final String mimeType = contentType2MineType(contentType);
        final String displayName = DateTimeBuilder.getInstance().now().getTime() + "_" + new File(path).getName();
        
        return saveToContentResolver(path, displayName, mimeType);
    }

    /**
     * <pre>
     * Contentを共有する場合のMIMEタイプを取得する。
     * </pre>
     * @param contentType 共有コンテンツタイプ
     */
    private final String contentType2MineType(final Dcv009ExtraValue.ContentType contentType) {
        // Content Type
        // VIDEO maps to the video type; PHOTO and MAP both use the photo type.
        return getString((Dcv009ExtraValue.ContentType.VIDEO == contentType) ? R.string.share_type_video : R.string.share_type_photo);
    }
    
    /**
     * コンテンツの種類に応じた送信先共通リストの取得
     * @param contentType コンテンツの種類
     * @return 送信先として有効なパッケージのリスト
     */
    private List<String> getShareTargetPkgNames(final Dcv009ExtraValue.ContentType contentType) {
        // Picks the configured package list for the content type. VIDEO and any other value use
        // the video list.
        String[] backString = null;
        switch (contentType) {
        case PHOTO:
            backString = SettingProperties.getInstance().getStringArray("share_apps_photo");
            break;
        case MAP:
            backString = SettingProperties.getInstance().getStringArray("share_apps_map");
            break;
        case VIDEO:
        default:
            backString = SettingProperties.getInstance().getStringArray("share_apps_video");
            break;
        }
        return Arrays.asList(backString);
    }
    
    /** {@inheritDoc} */
    @Override
    protected ListAdapter createDrawerListAdapter() {
        // The drawer uses the common menu list, and a selection runs the shared menu action with
        // this activity.
        return CommonUtils.createDrawerListAdapter(getActivity());
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onSelectedItem(View view, int position, long id) {
        CommonUtils.execSelectMenu((AbstractActivity) getActivity(), position, true);
    }
    
    // ------------------------------------------------------------------------
    // Main Activity連動
    // ------------------------------------------------------------------------
    
    /**
     * 前後の動画再生
     * @param nextprev 0:次の動画 1:前の動画
     */
    private final void  playMoviePrevNext(final int nextprev) {
        
        // 前次選択Obj
        SelectRowData selectRowData = null;
        // Works on a clone of the shared selection. The list screen's selection changes only when
        // moveActivityDcv005 stores it back with setSelectRowData after a successful load.
        try {
            selectRowData = Dcv000Fragment.getSelectRowData().clone();
        } catch (CloneNotSupportedException e) {
            return;
        }
        
        // Next (0) moves the selection by -1 and previous (1) by +1. The AR of the new row is then
        // played or fetched.
        selectRowData.changeSelectRow(nextprev == 0 ? -1 : 1);
        AR ar = selectRowData.getSelectRowData().getArData();
        requestGetMovieData(selectRowData, ar);
    }
    
    /**
     * 動画データ取得
     * @param selectRowData 選択行情報
     * @param ar 取得対象のARデータ
     */
    private final void requestGetMovieData(final SelectRowData selectRowData, final AR ar) {
        
        /**
         * プログレスバー表示によるキャンセル
         */
        this.showWaitProgressBarDialog(null, new DialogInterface.OnClickListener() {
            // Cancelling the progress dialog drops the download progress info and asks
            // GetMovieData to cancel. A non-zero result or a communication error shows a failure
            // dialog.
            @Override
            public void onClick(DialogInterface d, int w) {
                dlMovieInfo = null;
                
                boolean isErr = false;
                try {
                    // キャンセル処理
                    if (funcGetMovie.cancel().getRecieveResult() != 0) isErr = true;
                } catch (DRCommunicationException e) {
                    Log.w(getClass().getSimpleName(), e);
                    isErr = true;
                }
                
                if (isErr) {
                    String title = getString(R.string.str_error);
                    String msg = MessageFormat.format(getString(R.string.str_failed),getString(R.string.str_cancel));
                    AlertDialog.Builder builder = CommonUtils.buildAlertDialog(activity);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.str_ok, null);
                    builder.show();
                }
            }
        });
        
        // Rows already downloaded skip the transfer: the bar jumps to 100% and the posted task
        // replays from the stored paths. It passes the event's protect flag, or 0 for entries that
        // are not events.
        if (selectRowData.getSelectRowData().isGetMovie()) {
            Runnable run = new Runnable() {
                @Override
                public void run() {
                    AR ar = selectRowData.getSelectRowData().getArData();
                    byte protect = ar instanceof Event ? ((Event) ar).getProtect() : (byte) 0;
                    // Execute ProgressBar 100%
                    setWaitProgressValue(100, 100);
                    moveActivityDcv005(selectRowData, protect);
                }
            };
            mainLopper.post(run);
        } else {
            
            // Otherwise the movie is requested. onResult counts finished files, records the saved
            // path and continues in execOnResult. An error dismisses the dialog and closes the
            // activity when the user continues.
            GetMovieDataCallbackHandler onResult = new GetMovieDataCallbackHandler() {
                
                @Override
                public void onResult(MovieInfo info) {
                    
                    // エラー時の処理
                    boolean isSuccess = DRCommunicationErrorHandlerUtils.checkResponseResultCode(
                            activity,
                            (byte) info.getRecieveResult(),
                            activity.getString(R.string.dcv000_title_ng_movie_download),
                            activity.getString(R.string.dcv000_msg_ng_movie_download), true,
                            new CallbackHandler() {
                                @Override
                                public void onContinue() {
                                    activity.finish();
                                }
                            });
                    // A failed result code returns here after the handler has shown its message.
                    if (!isSuccess) return;
                    
                    if (null != dlMovieInfo) {
                        // 受信完了件数＋１
                        int count = dlMovieInfo.getCompleteDLCount();
                        dlMovieInfo.setCompleteDLCount(count + 1);
                        // updateProgress(1, 0) recomputes the bar after the completed count has
                        // grown.
                        updateProgress(1, 0);
                    }
                    // DLした結果ファイルのPathを保持
                    selectRowData.getSelectRowData().addMoviePath(info.getSaveFileFullPath());
                    execOnResult(info, selectRowData);
                }
                
                @Override
                public void onError(ErrorCode code, String msg, Throwable tr) {
                    dismissWaitDialog();
                    
                    // 動画の取得に失敗した場合、エラーダイアログで処理終了。
                    DRCommunicationErrorHandlerUtils.handlingError(activity, code, msg, tr, new CallbackHandler() {
                        @Override
                        public void onContinue() {
                            activity.finish();
                        }
                    });
                }
            };
            
            // 動画データの取得
            funcGetMovie.setGetMovieDataCallbackHandller(onResult);
            // dlMovieInfo is rebuilt only when it belongs to another selection object, compared by
            // reference. The completed count therefore carries across the chained requests of one
            // selection.
            funcGetMovie.getMovie(DataType.MOVIE, ar.getPictureName());
            
            // Max progress paramter
            if (dlMovieInfo == null || dlMovieInfo.getSelectRowData() != selectRowData) {
                // 新たに取得
                dlMovieInfo = Dcv000Fragment.getMovieCount(selectRowData);
            }
        }
    }
    
    @Override
    protected void runWaitProgressUpdate() {
        // ダウンロード情報がない場合は更新しない
        if (null == dlMovieInfo) return;
        
        // Progress reads the current file's total and read sizes from GetMovieData. Nothing
        // updates once cancel or completion has cleared dlMovieInfo.
        int fileSize = funcGetMovie.getReceiveFileInfo().getFileSize();
        int readSize = funcGetMovie.getReceiveFileInfo().getReadSize();
        updateProgress(fileSize, readSize);
    }
    
    /**
     * ProgressBar更新
     * @param cumulative 総ファイルのサイズ
     * @param readTotal 受信完了ファイルのサイズtotal
     */
    protected void updateProgress(final int cumulative, final int readTotal) {
        if (null == dlMovieInfo) return;
        
        // 累計 × 指定数
        final double currentDRate = dlMovieInfo.getCurrentDLPar(cumulative, readTotal);
        // getCurrentDLPar returns a fraction; for example, 0.42 sets the bar to 42 of 100.
        setWaitProgressValue(100,(int)(currentDRate * 100));
    }
    
    /**
     * 動画取得結果処理
     * @param info 動画情報
     * @param rowData 選択行情報
     */
    private void execOnResult(MovieInfo info, SelectRowData rowData) 
    {
        // A non-zero receive result ends the sequence with the dialog dismissed.
        if(0 != info.getRecieveResult()){// 失敗した場合は何もせず終了。
            this.dismissWaitDialog();
            return;
        }
        
        // 再帰的に動画を取得するのに最終動画を取得したのか調べる。
        List<AR> arList = Dcv000Fragment.getArList();
        // checkGetMovieStatus decides whether another adjacent entry must be fetched. WantPrev and
        // WantNext search the neighbouring AR by picture name with offsets -1 and +1 and request
        // it, repeating until a Complete status is reached.
        GetMovieStatus status = Dcv000Fragment.checkGetMovieStatus(arList, rowData);
        
        AR ar = rowData.getSelectRowData().getArData();
        Event event = ar instanceof Event ? (Event) ar : null;
        
        switch (status) {
        case WantPrev:
            final Event finalEvent1 = event;
            final List<AR> finalArList1 = arList;
            
            mainLopper.post(new Runnable() {
                @Override
                public void run() {
                    AR ar = Dcv000Fragment.searchAR(finalArList1, finalEvent1.getPictureName(), -1); // 前の処理
                    requestGetMovieData(rowData, ar);
                }
            });
            break;
        case WantNext:
            final Event finalEvent2 = event;
            final List<AR> finalArList2 = arList;
            
            mainLopper.post(new Runnable() {
                @Override
                public void run() {
                    AR ar = Dcv000Fragment.searchAR(finalArList2, finalEvent2.getPictureName(), 1); // 次の処理
                    requestGetMovieData(rowData, ar);
                }
            });
            break;

        // Complete plays with protect 0, while Complete_Event uses the event's protect flag.
        case Complete:// 全部の動画取得が完了した場合は、動画再生。
            moveActivityDcv005(rowData, 0);
            break;
            
        case Complete_Event:// 全部の動画取得が完了した場合は、動画再生。
            moveActivityDcv005(rowData, event.getProtect());
            break;
            
        default:
            break;
        }
    }
    
    /** 動画画面再表示処理:前後処理制御用
     * @param selectRowData ユーザー選択位置情報
     * @param protect 保護状態
     */
    private final void moveActivityDcv005(SelectRowData selectRowData, int protect){
        // Writes up to two downloaded movie paths and their thumbnails into the row's entity,
        // using a new entity if none is stored. It then marks the row as downloaded, publishes the
        // selection and reloads this fragment with a new exValue. A thumbnail failure is only
        // logged.
        dlMovieInfo = null;
        
        // 動画パスのDB保存などの準備処理
        MovieInfoDao dao = new MovieInfoDao(getActivity());
        Dcv000RowData arListData = selectRowData.getSelectRowData();
        AR ar = arListData.getArData();
        
        // 該当データを抽出
        String where = "ssid = ? and list_type = ? and row_id = ?";
        String[] params = { WiFiDirectReceiver.getInstance().getSsid(), String.valueOf(arListData.getListType()), String.valueOf(arListData.getRowId()) };
        List<MovieInfoEntity> entitys = dao.select(where, params);
        MovieInfoEntity entity = null;
        if (entitys.isEmpty()) {
            entity = new MovieInfoEntity();
        } else {
            entity = entitys.get(0);
        }
        
        // 動画ファイルパス追加
        Iterator<String> itr = arListData.getMoviePath().iterator();
        if (itr.hasNext()) {
            entity.setFilePathMovie(itr.next());
            
            // 写真サムネイルパス追加
            try {
                entity.setFilePathThumb(BitmapUtils.createThumbnail(entity.getFilePathMovie()));
            } catch (IOException e) {
                Log.w(getClass().getSimpleName(), e.getMessage());
            }
        }
        if (itr.hasNext()) {
            entity.setFilePathMovie2(itr.next());
            
            // 写真サムネイルパス追加
            try {
                entity.setFilePathThumb2(BitmapUtils.createThumbnail(entity.getFilePathMovie2()));
            } catch (IOException e) {
                Log.w(getClass().getSimpleName(), e.getMessage());
            }
        }
        
        // put to db
        dao.update(entity, where, params);
        
        // mark getMovie
        arListData.setGetMovie(true);
        Dcv000Fragment.setSelectRowData(selectRowData);
        
        // 取得済み動画再生
        removeResultData();
        Dcv005ExtraValue extraValue = new Dcv005ExtraValue();
        extraValue.setListType(arListData.getListType());
        extraValue.setRowId(arListData.getRowId());
        extraValue.setDetectDate(ar.getDetectDate());
        extraValue.setPictureName(ar.getPictureName());
        extraValue.setListPos(selectRowData.getListPosType().getValue());
        exValue = extraValue;
        
        Runnable run2 = new Runnable() {
            
            @Override
            public void run() {
                initializeViews(exValue);
                refreshViews();
            }
        };
        // Reinitialising is posted to the main looper, so it runs after this call returns and the
        // wait dialog has been dismissed. refreshViews stops the previous video when it sets the
        // new one.
        mainLopper.post(run2);
        
        this.dismissWaitDialog();
    }
}
