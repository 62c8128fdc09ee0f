/*
 * Opens one TCP connection with a 5 s connect timeout and a 5 s per-read timeout, then moves whole
 * files over it. receive copies a stated number of bytes from the socket into a local file, and
 * transmit copies a local file into the socket's buffered output. Instances come only from open,
 * which creates the mutex that receive's polling sleep waits on and then connects. Both transfers
 * return their errors inside a result object instead of throwing. disconnect drops the socket, so
 * later transfers skip the copy and return an empty result.
 */
package jp.co.belnonex.ten.api.functions.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.Future;

import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.service.data.ReceiveDataService;
import jp.co.belnonex.ten.api.functions.service.data.TransmitDataService;

/**
 * DriveRecorderClientDataLine<br>
 * ドラレコにデータ回線接続したり、ドラレコと一対一で通信する.<br>
 */

public final class DriveRecorderClientDataLine {


	/**
	 * 1,048,576 bytes, used as the socket receive buffer hint, the reader buffer, the output file
	 * buffer and the largest chunk one read asks for.
	 */
	private static final int			BUFF_SIZE	= 1 * (1024 * 1024); // 1MB
	/**
	 * 32,768 bytes, used for the socket send buffer hint, the writer buffer and the copy buffer in
	 * transmit.
	 */
	private static final int			BUFF_SIZE_SEND	= 32768; //32K
	private static final long			AWAIT_TIME	= 10L;					// 10ms
	/**
	 * Milliseconds, used both as the connect timeout and as the wait limit of each socket read.
	 */
	private static final int 			TIMEOUT = 5000;					// 5sec

	private Socket client 					= null;
	private BufferedOutputStream writer		= null;
	private BufferedInputStream reader		= null;
	private String receiveOutputPath 		= null;
	/**
	 * Set by every receive call before the connection is checked, so it holds the last requested
	 * size even when nothing was read.
	 */
	private int receiveFileSize				= 0;
	private int receiveReadSize				= 0;

	//mutex
	private Object mutex 					= null;



// #################################################
// ##
// ## public property
// ##
// #################################################


	/**
	 * 受信したファイルの出力先
	 */
	public String getReceiveOutputPath() {
		return receiveOutputPath;
	}

	/**
	 * 受信ファイルのサイズ
	 */
	public int getReceiveFileSize() {
		return receiveFileSize;
	}

	/**
	 * 受信したファイルの読み取り済みサイズ
	 */
	public int getReceiveReadSize() {
		return receiveReadSize;
	}



// #################################################
// ##
// ## public open
// ##
// #################################################


	private DriveRecorderClientDataLine() {
	}

	/**
	 * The mutex is created before connect because sleep synchronizes on it. Any connect failure is
	 * rethrown as ERR_SOCKET_CONNECT.
	 */
	public static final DriveRecorderClientDataLine open(String host, int port) throws DRCommunicationException {
		DriveRecorderClientDataLine result = new DriveRecorderClientDataLine();
		try {
			result.mutex = new Object();
			result.connect(host, port);
		} catch (IllegalArgumentException | SecurityException | IOException e) {
			// The socket of a failed connect is closed here, as no disconnect will follow.
			try {
				result.client.close();
			} catch (IOException e1) {
			}
			throw new DRCommunicationException(ErrorCode.ERR_SOCKET_CONNECT, e.getMessage(), e);
		}
		return result;
	}



// #################################################
// ##
// ## private method
// ##
// #################################################


	/***
	 * connect
	 */
	private final void connect(String host, int port) throws IllegalArgumentException, SecurityException, IOException {
		client = new Socket();
		client.connect(new InetSocketAddress(host, port), TIMEOUT);
		// Each read on reader then waits at most 5 s before a SocketTimeoutException, which
		// receive catches and treats as another poll.
		client.setSoTimeout(TIMEOUT);
	    client.setReceiveBufferSize(BUFF_SIZE);
	    client.setSendBufferSize(BUFF_SIZE_SEND);
	    // Disables Nagle's algorithm, so small writes are sent without waiting to be combined.
	    client.setTcpNoDelay(true);
		reader = new BufferedInputStream(client.getInputStream(), BUFF_SIZE);
		writer = new BufferedOutputStream(client.getOutputStream(), BUFF_SIZE_SEND);
	}

	/**
	 * 接続を切断する.<br>
	 * @throws DRCommunicationException
	 */
	public final void disconnect() throws DRCommunicationException {
		try {
			// Only a connected, open socket is closed. If close throws, client stays set and the
			// error is reported as ERR_OTHER.
			if(client != null) {
				if(client.isConnected() && ! client.isClosed()) {
					client.close();
				}
			}
			client = null;
		} catch (IOException e) {
			throw new DRCommunicationException(ErrorCode.ERR_OTHER, e.getMessage(), e);
		}
	}


// #################################################
// ##
// ## public method
// ##
// #################################################



	/**
	 * ドラレコのファイルを受信し、指定したファイルに出力する.<br>
	 *
	 * @param realPath	実パス（保存するファイルのフルパス）
	 * @param cancel	中止したい場合の指定
	 * @return結果
	 */
	public final ReceiveDataService.ReceiveResult receive(final String realPath, final int fileSize, final Future<ReceiveDataService.ReceiveResult> cancel) {
		ReceiveDataService.ReceiveResult result = new ReceiveDataService.ReceiveResult();
		result.setFilePath(realPath);

		this.receiveOutputPath = realPath;
		this.receiveFileSize = fileSize;

		int len = 0;
		// Reset per call, so the getter counts only bytes of the current file.
		receiveReadSize = 0;

		try {
			if(client != null) {
				if(client.isConnected() && ! client.isClosed()) {
					System.out.println("start read stream file:size["+fileSize+"]" + realPath);
					// The existing file is truncated, not appended to.
					BufferedOutputStream w = new BufferedOutputStream(new FileOutputStream(new File(realPath), false), BUFF_SIZE);
					try {
						ByteBuffer b = ByteBuffer.allocate(BUFF_SIZE);
						byte[] array = b.array();
						// With fileSize 0 the loop never runs and an empty file is kept. A
						// cancelled or finished future ends the loop without an exception, so a
						// partial file is kept and the result still reports fileSize.
						for (;(len != fileSize) && !cancel.isCancelled() && !cancel.isDone();) {
							// Each pass waits about 10 ms before its read attempt, including
							// passes that follow a timeout.
							sleep(AWAIT_TIME);
							// A read that times out only polls again, so the 5 s socket timeout
							// does not end a slow transfer. Bytes past fileSize are left unread,
							// and the end of the stream before fileSize is a read error.
							int sz;
							try {
								// Example: with fileSize 2,500,000 and full reads, the first two
								// reads ask for 1,048,576 bytes each, and the third asks for the
								// remaining 402,848.
								sz = reader.read(array, 0, Math.min(array.length, fileSize - len));
							} catch (SocketTimeoutException e) {
								continue;
							}
							if (sz < 0) {
								throw new EOFException("closed at " + len + " of " + fileSize + " bytes.");
							}
							if (0 < sz) {
								w.write(array, 0, sz);
								len += sz;
								receiveReadSize = len;
								System.out.println("read length:"+len);
							}
						}
						System.out.println("end read stream file:"+realPath);
						result.setFilePath(realPath);
						result.setFileSize(fileSize);
					} catch (IOException e) {
						if(result.getException() == null) {
							result.setException(new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, e.getMessage(), e));
						}
					} finally {
						// Flushes and closes even after a read error. If flush or close throws,
						// the outer catch records it and the file is deleted.
						try {
							w.flush();
						} finally {
							w.close();
						}
					}
				}
			}
		} catch (IOException e) {
			// Failures to open the output file, and flush or close failures, are stored unwrapped.
			result.setException(e);
		} finally {
			// A recorded exception of either kind deletes the output file, so a failed receive
			// leaves no file behind.
			if(result.getException() != null) {
				File file = new File(realPath);
				if(file.exists()) {
					//エラーの場合、ファイルを削除する
					file.delete();
				}
			}
		}
		return result;
	}

	/**
	 * ドラレコのファイルの送信.<br>
	 *
	 * @param inputPath	入力元ファイルパス
	 * @return結果
	 */
	public final TransmitDataService.TransmitResult transmit(String inputPath) {
		TransmitDataService.TransmitResult result = new TransmitDataService.TransmitResult();
		try {
			if(client != null) {
				if(client.isConnected() && ! client.isClosed()) {
					// If the input file cannot be opened, the outer catch stores that IOException
					// unwrapped.
					BufferedInputStream r = new BufferedInputStream(new FileInputStream(new File(inputPath)));
					try {
						ByteBuffer b = ByteBuffer.allocate(BUFF_SIZE_SEND);
						// Copy errors are wrapped as ERR_SOCKET_WRITE. The input stream is closed
						// either way.
						CardFileIoUtils.copy(r, writer, b.array());
					} catch (IOException e) {
						result.setException(new DRCommunicationException(ErrorCode.ERR_SOCKET_WRITE, e.getMessage(), e));
					} finally {
						r.close();
					}
				}
			}
		} catch (IOException e1) {
			result.setException(e1);
		}
		return result;
	}

	/**
	 * スリープ処理.<br>
	 * @param mSec スリープ時間（ミリ秒）
	 */
	private void sleep(long mSec) {
		// An interrupt ends the wait early and is swallowed, and wait clears the interrupt flag.
		// receive keeps looping, and only the future or the byte count stops it.
		synchronized(mutex) {
			try {
				mutex.wait(mSec);
			} catch (InterruptedException e) {
			}
		}
	}

}
