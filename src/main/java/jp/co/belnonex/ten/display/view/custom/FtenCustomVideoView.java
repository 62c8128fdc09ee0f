/*
 * Plays a video URI through a MediaPlayer drawing into this TextureView's surface. setVideoURI
 * releases any earlier player, builds a new one and prepares it asynchronously. Until onPrepared
 * sets the prepared flag, start, pause and seekTo do nothing and the position and duration getters
 * return defaults; an error clears the flag again. Player and surface can arrive in either order,
 * so whichever appears second attaches to the other, and the surface is detached when the texture
 * goes away. Outer listeners receive the player's callbacks after the view has updated its own
 * state.
 */
package jp.co.belnonex.ten.display.view.custom;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * MediaPlayer で動画ファイルを再生するビューです。<br/>
 * TextureView なので、表示中のフレームを getBitmap() で取得できます（共有・保存用）。<br/>
 * 再生操作は準備完了（onPrepared）後にのみ MediaPlayer へ渡します。
 */
public class FtenCustomVideoView extends TextureView implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/** プレーヤー（setVideoURI から stopPlayback まで） */
	private MediaPlayer player = null;
	/** 準備完了 */
	private boolean prepared = false;
	/** 描画先 */
	private Surface surface = null;

	private MediaPlayer.OnPreparedListener onPreparedListener = null;
	private MediaPlayer.OnCompletionListener onCompletionListener = null;
	private MediaPlayer.OnErrorListener onErrorListener = null;

	public FtenCustomVideoView(Context context) {
		super(context);
		setSurfaceTextureListener(this);
	}

	public FtenCustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
	}

	/**
	 * 再生する動画を設定し、準備（非同期）を始めます。<br/>
	 * 準備ができると OnPreparedListener が呼ばれます。
	 * @param uri 動画のURI
	 */
	public void setVideoURI(Uri uri) {
		// Releasing the previous player first keeps one player per view and resets the prepared
		// flag.
		stopPlayback();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// The surface may come later (page not yet laid out); the player is attached to it then.
		if (surface != null) player.setSurface(surface);
		try {
			// IOException or IllegalArgumentException from a bad source is caught below; any other
			// exception propagates to the caller.
			player.setDataSource(getContext(), uri);
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException e) {
			Log.w(getClass().getSimpleName(), e);
			// The failure goes through onError, so the flag is cleared and the outer error
			// listener hears of it; the player stays allocated until the next stopPlayback.
			onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** 再生を開始します。 */
	public void start() {
		// Calls made before preparation are dropped, not queued.
		if (prepared) player.start();
	}

	/** 再生を一時停止します。 */
	public void pause() {
		if (prepared && player.isPlaying()) player.pause();
	}

	/** @return 再生中なら true */
	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	/** 再生を終了し、プレーヤーを解放します。 */
	public void stopPlayback() {
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
		prepared = false;
	}

	/**
	 * 再生位置を移動します。
	 * @param msec 位置（ミリ秒）
	 */
	public void seekTo(int msec) {
		if (prepared) player.seekTo(msec);
	}

	/** @return 再生位置（ミリ秒）。準備前は 0 */
	public int getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	/** @return 動画の長さ（ミリ秒）。準備前は -1 */
	public int getDuration() {
		// Returns -1 rather than 0 before preparation, unlike getCurrentPosition.
		return prepared ? player.getDuration() : -1;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletionListener = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onErrorListener = l;
	}

	//--------------------------------------------------------------------------
	// MediaPlayer のコールバック
	//--------------------------------------------------------------------------
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Set before the outer listener runs, so that listener can already call start or seekTo.
		prepared = true;
		if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Cleared first, so control calls become no-ops after an error whatever the listener
		// returns.
		prepared = false;
		// false (or no listener) makes MediaPlayer call onCompletion next.
		return onErrorListener != null && onErrorListener.onError(mp, what, extra);
	}

	//--------------------------------------------------------------------------
	// 描画先（SurfaceTexture）のコールバック
	//--------------------------------------------------------------------------
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
		// A new Surface wraps each new texture; a player that already exists is attached now,
		// covering the case where setVideoURI ran first.
		surface = new Surface(st);
		if (player != null) player.setSurface(surface);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
		if (player != null) player.setSurface(null);
		surface.release();
		surface = null;
		// The wrapping Surface was released above; returning true leaves the SurfaceTexture itself
		// for TextureView to release.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture st) {
	}
}
