/*
 * Shows the live camera stream from the RTSP URL in the settings, in a VideoView sized to the
 * default movie proportions. When a device connection exists, initialize asks ChangeRtspMode to
 * start streaming, and only the START result sets the video URI, on the UI thread; onPrepared then
 * starts playback. Playback errors are retried twice, three seconds apart, through retryRunner,
 * and each START result resets the count. Leaving the screen cancels pending retries, marks the
 * app for a simple restart unless it is finishing, finishes the activity after stop, and on
 * destroy asks the device to end streaming when connected.
 */
package jp.co.belnonex.ten.display.fragments;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import jp.co.belnonex.ten.R;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.ChangeRtspMode;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.common.display.AbstractFragment;
import jp.co.belnonex.ten.common.utils.BitmapUtils;
import jp.co.belnonex.ten.common.utils.SettingProperties;
import jp.co.belnonex.ten.display.beans.Globals;
import jp.co.belnonex.ten.display.utils.Const;

/**
 * ライブカメラのフラグメント
 * 
 */
public final class Dcv011Fragment extends AbstractFragment implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	/**
	 * Read from the settings once, when the class is first loaded, so later changes to that
	 * setting are not seen here.
	 */
	private static final String HOST_ADDR = SettingProperties.getInstance().getString("live_camera_rtsp_url");
	
	private RelativeLayout videoLayout = null;
	private VideoView videoView = null;
	private ImageButton btnClose = null;
	private ImageButton btnGridView = null;
	private ImageView gridLineView = null;
	
	/**
	 * Guards initialize so the START request, view lookup and listener wiring happen only once
	 * even if initialize is called again.
	 */
	private boolean initialized = false;
	/**
	 * Main-thread handler for delayed retries; onPause removes retryRunner from it so no retry
	 * runs after pausing.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Retries made since the last START result; onError allows at most two.
	 */
	private int retryCount = 0;
	
	/**
	 * Sets the same URI again, reopening the stream so it reports once more to onPrepared or
	 * onError.
	 */
	private Runnable retryRunner = new Runnable() {
		@Override
		public void run() {
			Uri uri = Uri.parse(HOST_ADDR);
			videoView.setVideoURI(uri);
		}
	};
	
	/**
	 * Runs on the next layout pass after onResume adds it. It fits the default movie size into the
	 * current layout size with BitmapUtils.getResize and resizes videoView only when its size
	 * differs. It then removes itself, so it fits the video once per resume.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			BitmapUtils.Size layoutSize = BitmapUtils.getResize(
					new BitmapUtils.Size(Const.DEFAULT_MOVE_SIZE.getWidth(), Const.DEFAULT_MOVE_SIZE.getHeight()), 
					new BitmapUtils.Size(videoLayout.getWidth(), videoLayout.getHeight()));
			if (videoView.getWidth() != layoutSize.getWidth() || videoView.getHeight() != layoutSize.getHeight()) {
				videoView.getLayoutParams().width = layoutSize.getWidth();
				videoView.getLayoutParams().height = layoutSize.getHeight();
				videoView.requestLayout();
			}
			videoLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initialize() {
		if (!this.initialized) {
			if (ConnectDR.isConnected()) {
				// Streaming is requested only with a live connection; otherwise no URI is set and
				// the view stays empty.
				this.requestChangeRtspMode(ChangeRtspMode.RtspMode.START);
			}
			this.videoView = (VideoView) this.getView().findViewById(R.id.video_view);
			this.videoView.setOnPreparedListener(this);
			this.videoView.setOnCompletionListener(this);
			this.videoView.setOnErrorListener(this);
			this.videoView.requestFocus();
			
			this.videoLayout = (RelativeLayout) this.getView().findViewById(R.id.video_layout);
			this.btnClose = (ImageButton) this.getView().findViewById(R.id.btn_close);
			this.btnGridView = (ImageButton) this.getView().findViewById(R.id.btn_grid_view);
			this.gridLineView = (ImageView) this.getView().findViewById(R.id.grid_line);
			
			this.btnClose.setOnClickListener(this);
			this.btnGridView.setOnClickListener(this);
			
			// Toggles the grid once so its alpha and the button icon agree. A grid at alpha 0 in
			// the layout becomes visible with the grid-off icon; any other alpha hides it with the
			// grid-on icon.
			this.onClick(this.btnGridView);
			
			this.initialized = true;
		}
	}

	@Override
	public int getFragmentId() {
		return R.layout.fragment_dcv011;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Example: the first error raises retryCount from 0 to 1 and the second from 1 to 2, each
		// retrying after 3000 ms; the third returns false and leaves the error to VideoView's own
		// handling.
		if (this.retryCount < 2) {
			this.retryCount++;
			this.handler.postDelayed(this.retryRunner, 3000);
			return true;
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// videoLayout must already be set by initialize or this throws; adding the listener on
		// every resume fits the video again to the current layout.
		this.videoLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
	}
	
	@Override
	public boolean onKeyEventBack(KeyEvent event) {
		return false;
	}
	
	@Override
	public void onPause() {
		// Cancels a retry that is still waiting, so it cannot run against a paused or destroyed
		// view.
		this.handler.removeCallbacks(this.retryRunner);
		
		Globals globals = (Globals) this.getActivity().getApplication();
		// A FINISH state, such as the one the license screen sets on confirmed cancel, is kept;
		// any other state becomes RESTART_SIMPLE.
		if (globals.getStat() != Globals.AppStat.FINISH) {
			globals.setStat(Globals.AppStat.RESTART_SIMPLE);
		}
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Posting defers finish until after onStop returns; the check skips an activity that is
		// gone or already finishing.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Views are dropped before the END request, so a late START result finds videoView null
		// and does nothing.
		this.videoLayout  = null;
		this.videoView = null;
		this.btnClose = null;
		this.btnGridView = null;
		this.gridLineView = null;
		if (ConnectDR.isConnected()) {
			this.requestChangeRtspMode(ChangeRtspMode.RtspMode.END);
		}
		super.onDestroy();
	}
	
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_close) {
			this.getActivity().finish();
		} else if (view.getId() == R.id.btn_grid_view) {
			if (this.gridLineView.getAlpha() == 0) {
				this.btnGridView.setImageResource(R.drawable.ic_grid_off_white_24dp);
				this.gridLineView.setAlpha(1f);
			} else {
				this.btnGridView.setImageResource(R.drawable.ic_grid_on_white_24dp);
				this.gridLineView.setAlpha(0f);
			}
			this.gridLineView.invalidate();
		}
	}
	
	/**
	 * RTSPモード変更
	 */
	private final void requestChangeRtspMode(final ChangeRtspMode.RtspMode mode) {
		// Only a START result acts: on the UI thread it resets the retry count and sets the stream
		// URI. END results and errors are ignored.
		ChangeRtspMode.ChangeRtspModeCalbackHandler handler = new ChangeRtspMode.ChangeRtspModeCalbackHandler() {
			@Override
			public void onResult(ResultInt data) {
				final Activity activity = getActivity();
				// A result after the screen has gone has no video view to start.
				if (mode == ChangeRtspMode.RtspMode.START && activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (videoView == null) {
								return;
							}
							retryCount = 0;
							Uri uri = Uri.parse(HOST_ADDR);
							videoView.setVideoURI(uri);
						}
					});
				}
			}
			
			@Override
			public void onError(ErrorCode code, String errorMessage, Throwable e) {
			}
		};
		
		ChangeRtspMode changeRtspMode = new ChangeRtspMode();
		changeRtspMode.setChangeRtspModeCalbackHandler(handler);
		// A communication failure is only logged, so with START the video never loads.
		try {
			changeRtspMode.execute(mode);
		} catch (DRCommunicationException e) {
			Log.w(getClass().getSimpleName(), e);
		}
	}
	
}
