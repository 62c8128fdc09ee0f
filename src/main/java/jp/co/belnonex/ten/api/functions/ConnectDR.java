package jp.co.belnonex.ten.api.functions;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.DisconnectResult;
import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;
import jp.co.belnonex.ten.api.functions.service.command.RequestCmdService;

/**
 * DR connect function API
 *
 */
public final class ConnectDR {

	/** Wait time (ms) before reconnection */
	private static final long WAIT_RECONNECT = 2000;

	/** Instance */
	private static final ConnectDR INSTANCE = new ConnectDR();

	/** Instance lock */
	private final ReentrantLock lockInstance = new ReentrantLock();

	/** Callback for connection to DR */
	private ConnectCallbackhandler connectCallbackHandler = null;
	
	/** Callback for disconnection from DR */
	private DisconnectCallbackHandler disconnectCallbackHandler = null;
	
	/** Command server */
	private RequestCmdService cmdTransmitter = null;

	/** Flag in a case of connecting with DR */
	private final AtomicBoolean connected = new AtomicBoolean(false);
	
	/** Connection request */
	private ConnectRequest request = null;

	/**
	 * Only the static INSTANCE exists, and all public static calls go through it under
	 * lockInstance.
	 */
	private ConnectDR() {
	}

	/**
	 * Connection state with DR
	 */
	public static boolean isConnected() {
		INSTANCE.lockInstance.lock();
		try {
			return INSTANCE.connected.get();
		} finally {
			INSTANCE.lockInstance.unlock();
		}
	}

	/**
	 * Connection with DR
	 */
	public static int connect(ConnectRequest request) {
		return INSTANCE.requestConnect(request);
	}

	/**
	 * Disconnect from DR.
	 */
	public static int disconnect(int shutdown) {
		return INSTANCE.requestDisconnect((byte)shutdown);
	}

	/**
	 * Normally, input command.
	 */
	public final static void requestCommand(MsgQueue.MsgNode msg) {
		INSTANCE.addCommand(msg);
	}

	/**
	 * Direct input.
	 */
	public final static RequestCmdService.ResultObj requestDirect(MsgQueue.MsgNode msg, boolean cancel) throws DRCommunicationException {
		return INSTANCE.doRequestDirect(msg, cancel);
	}

	/**
	 * Direct input. No response wait.
	 */
	public final static void requestAsyncDirect(final MsgQueue.MsgNode msg, final boolean cancel) throws DRCommunicationException {
		// Errors, unchecked ones such as a missing transmitter included, are only printed on the
		// worker thread. The caller gets no exception and no result, despite the throws clause.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					INSTANCE.doRequestDirect(msg, cancel);
				} catch (DRCommunicationException | RuntimeException e) {
					System.out.println("requestAsyncDirect error message:" + e.getMessage());					
				}
			};
		}).start();
	}
		
	/**
	 * Direct input. Response wait.
	 */
	final static public void requestWaitAsyncDirect(final MsgQueue.MsgNode msg, final boolean cancel) throws DRCommunicationException {
		System.out.println("requestWaitAsyncDirect start");
		// The caller blocks until the worker thread finishes. Communication errors and unchecked
		// ones, such as a missing transmitter, are printed, not rethrown, so the latch is released
		// and this returns normally either way.
		final CountDownLatch cdl = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("requestWaitAsyncDirect run start");
				try {
					INSTANCE.doRequestDirect(msg, cancel);
				} catch (DRCommunicationException | RuntimeException e) {
					System.out.println("requestWaitAsyncDirect error message:" + e.getMessage());					
				}
				cdl.countDown();
				System.out.println("requestWaitAsyncDirect run end");
			};
		}).start();

		try {
			// An interrupt ends the wait early and is swallowed. The request may still be running
			// when this returns.
			cdl.await();
		} catch (InterruptedException e) {
		}
		System.out.println("requestWaitAsyncDirect end");
	}
		
	/**
	 * Add command to the queue.
	 */
	private void addCommand(MsgQueue.MsgNode msg) {
		MsgQueue.getInstance().add(msg);
	}

	/**
	 * Direct input.
	 */
	private RequestCmdService.ResultObj doRequestDirect(MsgQueue.MsgNode msg, boolean cancel) throws DRCommunicationException {
		// Requires an earlier successful open(), because cmdTransmitter is null before that and
		// after destroy().
		return cmdTransmitter.request(msg, cancel);
	}

	/**
	 * DR connect process.
	 */
	public int open(ConnectRequest request) {
		lockInstance.lock();
		try {
			// A running transmitter is stopped and given WAIT_RECONNECT (2000 ms) before a new one
			// starts. The lock is held for the whole wait.
			if (cmdTransmitter != null) {
				cmdTransmitter.stop();
				cmdTransmitter.sleep(WAIT_RECONNECT);
				cmdTransmitter = null;
			}
			
			try {
				// These objects are built only to validate host and ports. A null host returns -1
				// and a port outside 0 to 65535 returns -2.
				new InetSocketAddress(request.getAddress(), request.getPortNo1());
				new InetSocketAddress(request.getAddress(), request.getPortNo2());
			} catch (IllegalArgumentException e) {
				if (e.getMessage().startsWith("hostname can't be null")) {
					return -1;
				} else if (e.getMessage().startsWith("port out of range:")) {
					return -2;
				}
			}
			
			cmdTransmitter = new RequestCmdService();
			cmdTransmitter.start(request);
			connected.set(true);
			return 0;
		} catch (Exception e) {
			// Any other failure, including a start failure, is reported as 255.
			return 255;
		} finally {
			lockInstance.unlock();
		}
	}

	/**
	 * DR connect process.
	 */
	public int requestConnect(ConnectRequest request) {
		lockInstance.lock();
		try {
			// With no connect handler, this returns -3 before anything is stored or opened.
			if (this.connectCallbackHandler == null) {
				return -3;
			}
			
			this.request = request;
			
			// open() takes lockInstance again. This works only because the lock is reentrant.
			int result = open(request);
			if (result == 0) {
				MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.CONNECT);
				msg.setCmdId(Const.CmdId.CONNECT);
				msg.setCallbakHandler(this.connectCallbackHandler);

				// The password goes into a fixed 19-byte field. Bytes after the password stay
				// zero, and a password longer than 19 bytes overflows and returns 255 with the
				// transmitter opened above stopped again.
				ByteBuffer bb = ByteBuffer.allocate(19);
				bb.put(request.getPassword().getBytes());  
				bb.rewind();  
				msg.setContainer(bb);
				
				addCommand(msg);
				connected.set(true);
				
				return 0;
			} else {
				return result;
			}
		} catch (Exception e) {
			destroy();
			return 255;
		} finally {
			lockInstance.unlock();
		}
	}

	/**
	 * Disconnection from DR.
	 */
	synchronized public int requestDisconnect(byte shutdown) {
		lockInstance.lock();
		try {
			if (this.disconnectCallbackHandler == null) {
				return -1;
			}
			
			try {
				// Pending queued commands are dropped so none are sent after the disconnect
				// request.
				MsgQueue.getInstance().removeAll();
				
				MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.DISCONNECT);
				msg.setCmdId(Const.CmdId.DISCONNECT);
				msg.setCallbakHandler(this.disconnectCallbackHandler);

				ByteBuffer bb = ByteBuffer.allocate(1);
				bb.put(shutdown);
				bb.rewind();
				msg.setContainer(bb);

				// The disconnect command bypasses the queue and is awaited. Its errors are only
				// printed, so the RESPONSE result with code 0 below is still pushed.
				requestWaitAsyncDirect(msg, false);
				
				DisconnectResult res = new DisconnectResult();
				res.setAction(DisconnectResult.ActionCode.RESPONSE);
				res.setResult((byte)0);
				// pushDisconnect takes lockInstance again on this same thread, which the reentrant
				// lock allows.
				pushDisconnect(res);
			} catch (Exception e) {
				// A failure here is reported through the handler's onError, and the method still
				// returns 0.
				if (disconnectCallbackHandler != null) {
					disconnectCallbackHandler.onError(ErrorCode.ERR_OTHER, e.getMessage(), e);
				}
				return 0;
			}
			return 0;
		} finally {
			try {
				// The connected flag is cleared on every path, including errors and the
				// missing-handler return of -1.
				connected.set(false);
			} finally {
				lockInstance.unlock();
			}
		}
	}
	
	/**
	 * Notify the disconnection result.
	 */
	public final static void pushDisconnect(DisconnectResult res) {
		INSTANCE.doPushDisconnect(res);
	}

	/**
	 * Notify the disconnection result.
	 */
	public final  void doPushDisconnect(DisconnectResult res) {
		lockInstance.lock();
		try {
			if (disconnectCallbackHandler != null) {
				this.disconnectCallbackHandler.onResult(res);
			}
		} finally {
			lockInstance.unlock();
		}
	}

	/**
	 * Destroyed the instance retained by the server and this class.
	 */
	final public static void destroy() {
		INSTANCE.lockInstance.lock();
		try {
			if (INSTANCE.cmdTransmitter != null) {
				// Unlike open(), there is no wait after stopping.
				INSTANCE.cmdTransmitter.stop();
				INSTANCE.cmdTransmitter = null;
			}
		} finally {
			try {
				INSTANCE.connected.set(false);
			} finally {
				INSTANCE.lockInstance.unlock();
			}
		}
	}

	/**
	 * Set callback handler.
	 */
	final public static void setConnectCallbackHandler(ConnectCallbackhandler connectCallbackHandler) {
		INSTANCE.lockInstance.lock();
		try {
			INSTANCE.connectCallbackHandler = connectCallbackHandler;
		} finally {
			INSTANCE.lockInstance.unlock();
		}
	}

	/**
	 * Set callback handler
	 */
	final public static void setDisconnectCallbackHandler(DisconnectCallbackHandler disconnectCallbackHandler) {
		INSTANCE.lockInstance.lock();
		try {
			INSTANCE.disconnectCallbackHandler = disconnectCallbackHandler;
		} finally {
			INSTANCE.lockInstance.unlock();
		}
	}

	final public static ConnectRequest getConnectRequest() {
		INSTANCE.lockInstance.lock();
		try {
			return INSTANCE.request;
		} finally {
			INSTANCE.lockInstance.unlock();
		}
	}

	/**
	 * Callback handler for connection to DR.
	 */
	public interface ConnectCallbackhandler extends ICallbackHandler<ResultInt> {
		
	}

	/**
	 * Callback handler for disconnection from DR.
	 */
	public interface DisconnectCallbackHandler extends ICallbackHandler<DisconnectResult> {

	}

}
