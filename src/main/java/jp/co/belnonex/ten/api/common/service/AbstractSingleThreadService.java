package jp.co.belnonex.ten.api.common.service;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AbstractSingleThreadService<T> extends AbstractServiceManager implements Callable<T>{

	// Threadは?
	private ExecutorService thread;

	// 実行するFutureは?
	private Future<T> future;

	// 名前
	private final String name;

	protected AbstractSingleThreadService() {
		super();
		this.thread = null;
		this.future = null;
		// Same key rule as the scheduled service: simple class name plus the hash in hex.
		this.name = this.getClass().getSimpleName() + "_" + Integer.toHexString(this.hashCode());
	}

	/**
	 * A running instance is stopped first, so restarting replaces the task rather than adding one.
	 * Synchronized with getFuture(), so call() sees the future assigned here.
	 */
	public synchronized void start(){
		/*
		 * Exception終了の可能性ある
		 * cancelが日和るかも
		 */

		// すでにサービスが始動していたら一度cancelする
		if(this.thread != null){
			// 終了を試みる
			this.stop();
		}

		// サービスを登録
		AbstractServiceManager.put(this.name, this);

		// 次のスレッドを立ち上げる
		this.thread = Executors.newSingleThreadScheduledExecutor();

		// Submitted before shutdown, which lets this one task finish but refuses any other; each
		// start needs a new executor.
		this.future = this.thread.submit(this);

		// スレッドのシャットダウン提示
		this.thread.shutdown();
	}

	/**
	 * サービスを停止する
	 */
	@Override
	public void stop(){

		if(this.future != null){

			// 終了を実行する
			if(this.future.isCancelled() == false){
				// false leaves an already running call uninterrupted.
				this.future.cancel(false);
			}

			// 終了完了まで待機
			while(this.future.isDone() == false){
				try {
					// Interruptions are swallowed so the poll continues.
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					// Do nothing
				}
			}

		}

		AbstractServiceManager.stop(this.name, this.thread);

		// FutureとThreadをクリア
		this.future = null;
		this.thread = null;
	}

	public final ExecutorService getThread() {
		return this.thread;
	}

	public final synchronized Future<T> getFuture() {
		return this.future;
	}
	public final String getName() {
		return this.name;
	}

}
