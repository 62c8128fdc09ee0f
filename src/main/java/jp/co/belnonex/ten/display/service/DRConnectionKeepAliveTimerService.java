/*
 * Runs a singleton periodic task that sends a drive-condition request on each run while both the
 * Wi-Fi Direct link and ConnectDR report connected. start schedules it through the base class with
 * a 3-second delay, and stop cancels the scheduled future and waits a bounded time for it. One
 * ReentrantLock serializes start, stop, run and setCallback. setCallback should come before start,
 * since run passes send failures to the stored handler.
 */
package jp.co.belnonex.ten.display.service;

import android.util.Log;

import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.service.AbstractScheduledService;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.functions.DriveCondRequest;
import jp.co.belnonex.ten.common.wifi.direct.WiFiDirectReceiver;

/**
 * <pre>
 * DR接続のKeepAlive用のTimerService
 *
 * Singleton とする。
 * </pre>
 */
public final class DRConnectionKeepAliveTimerService extends AbstractScheduledService {

	/** Scheduleタスク開始遅延時間 */
	private static final long DELAY = 3000L;

	/** タイマー終了待ちの間隔 WAIT:100(ms) */
	private static final long WAIT = 100L;

	/** Scheduleタスク処理中断時の待ち時間 TIME_OUT:10(second) */
	private static final long TIME_OUT = 10000L;

	//-----------------------------------------------------------
	// private 変数
	//-----------------------------------------------------------
	/** Singleton 用 static変数 */
	private static final DRConnectionKeepAliveTimerService INSTANCE = new DRConnectionKeepAliveTimerService();

	/** 通信制御Function のインスタンス */
	private final DriveCondRequest function = new DriveCondRequest();

	/** 通信処理コールバックハンドラインターフェース */
	private DriveCondRequest.GetDriveCondRequestCalbackHandler handler = null;

	/** サービス用Lock */
	private final ReentrantLock thisLock = new ReentrantLock();

	/**
	 * Singleton 用 private constructor
	 */
	private DRConnectionKeepAliveTimerService() {
	};

	/**
	 * 周期通信用Timerの開始
	 */
	public final void start() {
		thisLock.lock();
		try {
			super.start(DELAY, true);
		} catch (Exception e) {
			Log.w(getName(), e);

		} finally {
			thisLock.unlock();
		}
	}

	@Override
	public final void stop() {
		thisLock.lock();
		try {

			Future<?> future = getFuture();

			if (future != null) {
				// Cancels with interruption, then polls below until the task is done.
				future.cancel(true);

				// Checks every 100 ms and gives up after 10 seconds even if the task is not done.
				// An interrupt is only logged and polling continues.
				long waitTime = System.currentTimeMillis() + TIME_OUT;
				while (!future.isDone()) {
					// タイマーが終了するのを待つ
					try {
						sleep(WAIT);
						if (waitTime <= System.currentTimeMillis()) {
							break;
						}
					} catch (InterruptedException e) {
						Log.w(getName(), e);
					}
				}
			}
			// The base-class stop runs whether or not a future existed or the wait timed out.
			stop(getName(), getThread());
		} finally {
			thisLock.unlock();
		}
	}

	/**
	 * 一定周期で動作する通信処理
	 * Override メソッドのため public であるが、OpenAPIとしては保持しない。
	 */
	@Override
	public final void run() {
		thisLock.lock();
		try {

			// Returns without sending once the scheduled future has been cancelled, so a run that
			// starts after stop's cancel does nothing.
			if(getFuture().isCancelled()) return;

			if(WiFiDirectReceiver.getInstance().isConnected() && ConnectDR.isConnected()){
				final int rc = function.getDriveCond();
				if(rc != 0){
					// リクエストの送信に失敗...
					Log.w(getClass().getSimpleName(), "failed to request DriveCondRequest.");
					// A non-zero return from getDriveCond is reported as a synthetic result of -1.
					// The listener receives it through the same onResult it uses for real
					// responses.
					handler.onResult(new ResultInt(-1));
				}
			}
		} catch (Exception e) {
			Log.w(getClass().getSimpleName(), e);
		} finally {
			thisLock.unlock();
		}
	}

	/**
	 * Singleton 用 getInstance
	 * @return INSTANCE
	 */
	public static final DRConnectionKeepAliveTimerService getInstance() {
		return INSTANCE;
	}

	/**
	 * コールバックの登録
	 * @param handler コールバックインターフェース
	 */
	public void setCallback(DriveCondRequest.GetDriveCondRequestCalbackHandler handler) {
		thisLock.lock();
		try {
			this.handler = handler;
			// The same handler receives both the function's responses and the synthetic failure
			// from run.
			this.function.setGetDriveCondRequestCallbackHandler(handler);
		} finally {
			thisLock.unlock();
		}
	}
}
