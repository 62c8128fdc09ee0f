/*
 * Runs the subclass's run() repeatedly on its own single-thread scheduler. start() first waits out
 * any earlier schedule, then registers the instance in the shared service registry under its name.
 * Only after that does it schedule the task, at a fixed rate or with a fixed delay. The future it
 * keeps decides whether the next start() must stop an earlier schedule.
 */
package jp.co.belnonex.ten.api.common.service;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class AbstractScheduledService extends AbstractServiceManager implements Runnable{

	// Threadは?
	private ScheduledExecutorService thread;

	// 実行し続けるFutureは?
	private ScheduledFuture<?> future;

	// 名前
	private final  String name;

	private static final long WAIT_PERIOD = 500L;

	protected AbstractScheduledService() {
		super();
		this.thread = null;
		this.future = null;
		// The hex hash code makes the registry key differ between instances of the same class,
		// e.g. "MyService_1b6d3586".
		this.name = this.getClass().getSimpleName() + "_" + Integer.toHexString(this.hashCode());
	}

	/**
	 * サービスの実行
	 *
	 * @param period 実行周期(ms)
	 * @throws BufferOverflowException サービス数を超える場合に送出
	 */
	public synchronized void start(final long period) throws Exception{
		this.start(period, false);
	}

	/**
	 * サービスの実行
	 *
	 * @param period 実行周期(ms)
	 * @param isWithFixedDly true:nDelay false:fixedRate
	 * @throws BufferOverflowException サービス数を超える場合に送出
	 */
	public synchronized void start(final long period, final boolean isWithFixedDly) throws Exception{
		// A cancelled or absent future counts as a first start, so no earlier schedule is waited
		// on.
		if(this.future == null || this.future.isCancelled()){
			// 初回起動の場合はなにもしない
		}else{
			// 停止処理を呼び出す
			this.stop();

			// 停止完了までMainThreadをロックする
			while(this.future.isDone() == false){
				this.future.wait(WAIT_PERIOD);
			}

			// Futureをクリア
			this.future = null;
		}

		// サービスを登録
		AbstractServiceManager.put(this.name, this);

		// スレッドを作成
		this.thread = Executors.newSingleThreadScheduledExecutor();

		// 実行
		if(isWithFixedDly){
			// Delay 0 runs the first pass at once; each later pass starts period ms after the
			// previous one ends, and a period of zero or less is rejected by the scheduler.
			this.future = this.thread.scheduleWithFixedDelay(this, 0L, period, TimeUnit.MILLISECONDS);
		}else{
			// Passes start every period ms measured from the first; a pass that overruns delays
			// the next rather than overlapping it.
			this.future = this.thread.scheduleAtFixedRate(this, 0L, period, TimeUnit.MILLISECONDS);
		}
	}

	public final ScheduledExecutorService getThread() {
		return this.thread;
	}

	public final ScheduledFuture<?> getFuture() {
		return this.future;
	}

	public void setFuture(final ScheduledFuture<?> future) {
		this.future = future;
	}

	public final String getName() {
		return this.name;
	}

}
