/*
 * Keeps a static, name-keyed registry of running services shared by all subclasses, with a cap on
 * its size. stopAll() walks that registry and calls each service's stop(). The static stop helper
 * shuts down an executor and removes its registry entry. Each instance also has a private lock
 * that sleep() waits on.
 */
package jp.co.belnonex.ten.api.common.service;

import java.nio.BufferOverflowException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Serviceの基底
 */
public abstract class AbstractServiceManager {

	/**
	 * put() refuses a new entry once the registry holds this many.
	 */
	private static final int AVAILABLE_SIZE = 512;
	private static final long AWAIT_TIME = 1000L;

	// サービス保持
	private static final Map<String, AbstractServiceManager> EXECUTORS = new ConcurrentHashMap<>();

	private Object mutex;

	/**
	 * @param key Serviceクラスの名前を部分的に含むことが望ましい
	 * @param service スレッド本体
	 * @throws BufferOverflowException サービス数を超える場合に送出
	 */
	protected static final void put(final String key, final AbstractServiceManager service) throws BufferOverflowException{
		// The check counts entries only, so putting an existing key while full still throws even
		// though it would only replace.
		if(EXECUTORS.size() == AVAILABLE_SIZE){
			throw new BufferOverflowException();
		}
		// A duplicate key replaces the earlier service.
		EXECUTORS.put(key, service);
	}

	protected AbstractServiceManager() {
		this.mutex = new Object();
	}

	/**
	 * サービスを停止する
	 * @throws Exception 停止処理の例外ハンドリング
	 */
	public abstract void stop() throws Exception;

	/**
	 * すべてのサービスを停止する
	 * @throws Exception サービスの停止処理中の例外
	 */
	public static final void stopAll() throws Exception{
		// ConcurrentHashMap iteration tolerates stop() removing entries during the loop, so it
		// raises no ConcurrentModificationException.
		for(final Map.Entry<String, AbstractServiceManager> entry: EXECUTORS.entrySet()){
			entry.getValue().stop();
		}
	}

	protected static final void stop(final String key, final ExecutorService service){
		if(service != null){
			service.shutdown();
			try {
				// Waits up to AWAIT_TIME ms for running tasks, then interrupts any that are left.
				if(service.awaitTermination(AWAIT_TIME, TimeUnit.MILLISECONDS) == false){
					service.shutdownNow();
				}
			} catch (InterruptedException e) {
				service.shutdownNow();
			}
		}
		// The key is removed even when service is null, so a never-started service still leaves
		// the registry.
		EXECUTORS.remove(key);
	}

	public final void sleep(final long millis) throws InterruptedException{
		synchronized (this.mutex) {
			// wait(0) blocks until notified; otherwise this returns after millis, on notify, or
			// spuriously.
			this.mutex.wait(millis);	// 待機
		}
	}

}
