/*
 * Plays one or two recorded clips full screen in landscape and reports the playback state back
 * when closed. initialize looks up the movie row for the current Wi-Fi Direct SSID and for the
 * list type and row id passed in the extra value. It collects the first and optional second file
 * path and starts the clip at the handed-over index and position. When the first of two clips
 * completes, the second is loaded from its start. Closing by button, by back key or by turning the
 * device upright writes the clip index, position and playing flag into the extra value and sets it
 * as result data.
 */
package jp.co.belnonex.ten.display.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;
import jp.co.belnonex.ten.common.sqlite.entities.MovieInfoEntity;
import jp.co.belnonex.ten.common.utils.DeviceOrientationEventHandler;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;
import jp.co.belnonex.ten.display.beans.extravalue.Dcv005ExtraValueFull;

/**
 * Video Full Screen player.
 */
public final class Dcv005FragmentFull extends AbstractFragment implements View.OnClickListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    /**
     * Constructor
     */
    public Dcv005FragmentFull() { }

    /**
     * VideoView.
     */
    private VideoView                 videoView          = null;

    /**
     * Back Button.
     */
    private ImageButton               btnClose           = null;

    /**
     * ExtraValue.
     */
    private Dcv005ExtraValueFull      extraValue         = null;

    /**
     * DisplayOrientation Handler.
     */
    private DeviceOrientationEventHandler orientationHandler = null;

    /**
     * Movie List.
     */
    private List<String> movieList = new ArrayList<String>();

    /**
     * Movie Index.
     */
    private int idxMovie = 0;

    /* (non javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#initialize()
     */
    @Override
    protected void initialize() {
        // Every later step reads the extra value, and the same object is returned as the result.
        this.extraValue = this.getExtraValue("EXTRA_VALUE_Dcv005Fragment_full",
                Dcv005ExtraValueFull.class);

        // set dialogFragment screen orientation
        int targetOrientation = this.extraValue.isClickBtnFull() ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        // A fixed landscape direction is requested: LANDSCAPE when the full-screen button was used
        // and REVERSE_LANDSCAPE otherwise. onResume later switches to sensor landscape.
        this.getActivity().setRequestedOrientation(targetOrientation);

        // When the device is turned upright, state is saved as on back and the activity finishes.
        this.orientationHandler = new DeviceOrientationEventHandler(this.getActivity(),
                DeviceOrientationEventHandler.Orientation.VERTICAL,
                new DeviceOrientationEventHandler.DeviceOrientationEvent() {
            @Override
            public void onOrientated(DeviceOrientationEventHandler.Orientation o) {
                onKeyEventBack(null);
                getActivity().finish();
            }
        });
        // The handler stays enabled until onPause disables it.
        this.orientationHandler.enable();

        byte listType = this.extraValue.getListType();
        int rowId = this.extraValue.getRowId();
        MovieInfoDao dao = new MovieInfoDao(this.getActivity());
        // The values are passed as bound arguments, with list type and row id converted to strings
        // for the query.
        List<MovieInfoEntity> entitys = dao.select("ssid = ? and list_type = ? and row_id = ?",
                new String[] {
                    WiFiDirectReceiver.getInstance().getSsid(), String.valueOf(listType),
                    String.valueOf(rowId) });
        // Without a stored row nothing more is set up: videoView and btnClose stay null.
        if (entitys.isEmpty()) { return; }
        // Only the first matching row is used. Its first path is always added and the second only
        // when present, so movieList has one or two entries.
        MovieInfoEntity entity = entitys.get(0);
        this.movieList.add(entity.getFilePathMovie());
        if (entity.getFilePathMovie2() != null) {
            this.movieList.add(entity.getFilePathMovie2());
        }

        // The caller's index picks which clip starts: 0 is the first path and 1 the second.
        this.idxMovie = this.extraValue.getMovieIdx();
        String moviePath = this.movieList.get(this.idxMovie);
        this.videoView = (VideoView) this.getView().findViewById(R.id.video_view);
        this.videoView.setVideoURI(Uri.parse(moviePath));
        // onPrepared applies the saved position and play flag, and onCompletion moves on to the
        // second clip.
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
        // The media controller uses the VideoView as both player and anchor, giving the standard
        // play, pause and seek controls over the video.
        MediaController mediaController = new MediaController(this.getActivity());
        mediaController.setMediaPlayer(this.videoView);
        mediaController.setAnchorView(this.videoView);
        mediaController.setEnabled(true);
        this.videoView.setMediaController(mediaController);
        this.videoView.requestFocus();

        // The close button is wired only when a row was found.
        this.btnClose = (ImageButton) this.getView().findViewById(R.id.btn_close);
        this.btnClose.setOnClickListener(this);
    }


    /**
     * Orientation Change Event.
     *
     * @param newConfig
     *            Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait configuration changes stop here without reaching the superclass; other
        // orientations go through the normal handling.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        super.onConfigurationChanged(newConfig);
    }

    /* (non javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#getFragmentId()
     */
    @Override
    public int getFragmentId() {
        return R.layout.fragment_dcv005_full;
    }


    /* (non javadoc)
     * @see jp.co.belnonex.ten.common.display.AbstractFragment#onKeyEventBack(android.view.KeyEvent)
     * Saves the playback state as result data.
     */
    @Override
    public boolean onKeyEventBack(KeyEvent event) {
        this.extraValue.setMovieIdx(this.idxMovie);
        // The current index, position and playing flag are stored so the caller can resume at the
        // same point. With no video set up (no stored row), the handed-over values stay.
        if (this.videoView != null) {
            this.extraValue.setSeekIndex(this.videoView.getCurrentPosition());
            this.extraValue.setPlayStatus(this.videoView.isPlaying());
        }
        // The extra value, with these fields filled in, becomes the result, and false is returned.
        this.setResultData(this.extraValue);
        return false;
    }

    /**
     * 動画再生完了時のコールバック<br>
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Playback moves on only when the first clip completes and a second one exists. For
        // example, idx 0 with two paths gives idx 1 and resets the saved position to 0, so
        // onPrepared starts the second clip at its beginning; completion of the second clip does
        // nothing.
        if(this.idxMovie == 0 && this.movieList.size() > 1){
            this.idxMovie++;
            this.extraValue.setSeekIndex(0);
            String moviePath = this.movieList.get(this.idxMovie);
            this.videoView.setVideoURI(Uri.parse(moviePath));
        }

    }

    /**
     * 動画再生準備完了時のコールバック<br>
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Seeks to the saved position in milliseconds and starts only if the play flag is set, so
        // a clip handed over as paused stays paused at that point.
        mp.seekTo(this.extraValue.getSeekIndex());
        if(this.extraValue.isPlayStatus()){
            mp.start();
        }
    }

    /* (non javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(MediaPlayer, int, int)
     * Playback errors are left to the default handling.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the fragment is resumed, either landscape direction follows the sensor, replacing
        // the fixed direction requested in initialize.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disabled so the handler cannot finish the activity while the fragment is paused.
        this.orientationHandler.disable();
    }

    @Override
    public void onDestroy() {
        // References are dropped on destroy; movieList and idxMovie are kept.
        this.videoView = null;
        this.btnClose = null;
        this.extraValue = null;
        this.orientationHandler = null;
        super.onDestroy();
    }

    /*
     * (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close works like back: state is stored as the result, then the activity finishes.
        if (id == R.id.btn_close) {
            this.onKeyEventBack(null);
            this.getActivity().finish();
        }
    }
}
