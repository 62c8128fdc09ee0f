package jp.co.belnonex.ten.api.functions.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import jp.co.belnonex.ten.api.beans.DisconnectResult;
import jp.co.belnonex.ten.api.common.service.AbstractSingleThreadService;
import jp.co.belnonex.ten.api.common.utils.BinaryUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.constants.ErrorCode;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.ConnectDR;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * Wire frame: STX(2) | data size(2) | header(23) | container | CRC(2) | CS(2) | ETX(2), all
 * big-endian. One instance owns one socket, and a Receiver thread stores incoming responses keyed
 * by counter.
 */
public final class DriveRecorderClientCmdLine {

	/**
	 * 接続タイムアウト
	 */
	private static final int TIMEOUT = 5000;

	/**
	 * バッファサイズ
	 */
	private static final int BUFF_SIZE = 1024 * 8;

	/**
	 * スリープ時間
	 */
	private static final int AWAIT_TIME = 200;

	/**
	 * 開始コード
	 */
	private static final short STX = (short) 0xF00F;

	/**
	 * 終了コード
	 */
	private static final short ETX = (short) 0xAA55;

	/**
	 * FF
	 */
	private static final byte FF = (byte) 0xFF;

	/**
	 * 電文ヘッダサイズ
	 */
	private static final int LEN_MSG_HEAD = 1 // 0x03 : 固定値
			+ 1 // メッセージバージョン（メジャー）
			+ 1 // メッセージバージョン（マイナー）
			+ 1 * 15 // 予約
			+ 1 // 0x02 : 固定値
			+ 1 * 2 // 通番
			+ 1 * 2; // コード

	/**
	 * 予約
	 */
	private static final byte[] RESERVE = new byte[]{FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF, FF};

	/**
	 * ソケットクライアント
	 */
	private Socket client = null;

	/**
	 * 書き込みロック
	 */
	private final ReentrantLock writeLock = new ReentrantLock();

	/**
	 * ライター
	 */
	private BufferedOutputStream writer = null;

	/**
	 * 読み込みロック
	 */
	private final ReentrantLock readLock = new ReentrantLock();

	/**
	 * リーダー
	 */
	private BufferedInputStream reader = null;

	/**
	 * 受信スレッド
	 */
	private final Receiver receiver = new Receiver();

	/**
	 * ミューテックス
	 */
	private Object mutex = new Object();

	//##########################################################################
	//  Constructor.

	private DriveRecorderClientCmdLine() {
	}

	//##########################################################################
	//  public Methods.

	/**
	 * DRと接続します.
	 *
	 * @return 接続済みコマンドライン
	 * @throws DRCommunicationException
	 */
	public final static DriveRecorderClientCmdLine open(final String ipaddress, final int portNo) throws DRCommunicationException {

		final DriveRecorderClientCmdLine cmd = new DriveRecorderClientCmdLine();

		try {

			cmd.connect(ipaddress, portNo);

		} catch (IllegalArgumentException | SecurityException | IOException e) {

			// The socket of a failed connect is closed here, as no disconnect will follow.
			try {
				cmd.client.close();
			} catch (final IOException e1) {
			}
			throw new DRCommunicationException(ErrorCode.ERR_SOCKET_CONNECT, e.getMessage(), e);

		}

		return cmd;
	}

	/**
	 * DRと切断します.
	 *
	 * @throws DRCommunicationException
	 */
	public final void disconnect() throws DRCommunicationException {

		try {

			// The receiver is stopped before the socket is closed because its loop reads from this
			// socket's stream.
			this.receiver.stop();

			if ((this.client != null) && this.client.isConnected() && !this.client.isClosed()) {

				this.client.close();

			}

			// With client null, later requests throw ERR_SOCKET_CONNECT and the receiver loop
			// skips reading.
			this.client = null;

		} catch (final IOException e) {

			throw new DRCommunicationException(ErrorCode.ERR_OTHER, e.getMessage(), e);

		}

	}

	/**
	 * DR電文を送信します.
	 *
	 * @param req 送信DR電文
	 * @return レスポンス情報
	 * @throws DRCommunicationException
	 */
	public final Response request(final MsgQueue.MsgNode req) throws DRCommunicationException {

		try {

			// リクエスト前の待機時間
			sleep(AWAIT_TIME);

			// 切断済みの場合
			if ((this.client == null) || !this.client.isConnected() || this.client.isClosed()) {

				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_CONNECT, "disconnect command line.", req);

			}

			// The lock stays held through response(), so concurrent requests on one instance are
			// serialised until a reply arrives or the wait times out.
			this.writeLock.lock();

			try {

				// コンテナのバイナリ情報
				final ByteBuffer container = req.getContainer();
				// array() sends the whole backing array, ignoring position and limit, so the array
				// length alone defines the payload.
				final byte[] containerBytes = container.array();

				// コンテナのバイトサイズ
				final int containerSize = containerBytes.length;

				// ヘッダ作成
				final byte[] head = createHeader(req.getCounter(), req.getCmdId());

				// フットバイトサイズ(CRC + CS + ETX)
				final int footSize = 6;

				// データサイズ = フットバイト + ヘッダバイト + コンテナバイト
				final short dataSize = (short) (footSize + head.length + containerSize);

				// CRC計算
				final int crc = calcCRC(head, containerBytes);

				// 送信バイナリ
				//   ・STX
				//   ・データサイズ
				//   ・ヘッダバイナリ
				//   ・コンテナバイナリ
				//   ・CRC
				//   ・CS
				//   ・ETX
				final ByteBuffer buff = ByteBuffer.allocate(2 + 2 + head.length + containerSize + footSize);
				// The data size counts 6 + 23 + container bytes. A 7-byte container gives 36 in a
				// 40-byte frame. The field is 16 bits, so the total must stay within 32767.
				buff.putShort(STX);
				buff.putShort(dataSize);
				buff.put(head);
				buff.put(containerBytes);
				// The CRC covers only the header and container, not STX or the size field.
				buff.putShort((short) crc);
				// CSはデータサイズからCRCまでを対象とする
				buff.putShort(calcCS(buff));
				buff.putShort(ETX);
				buff.rewind();

				// リクエスト
				this.writer.write(buff.array());
				this.writer.flush();

				// レスポンスを返す
				return response(req);

			} finally {

				this.writeLock.unlock();

			}

		} catch (final IOException e) {

			// Only IOExceptions from writing are mapped here. DRCommunicationException from the
			// checks or the response wait passes through unchanged.
			throw new DRCommunicationException(ErrorCode.ERR_SOCKET_WRITE, e.getMessage(), req);

		}

	}

	/**
	 * DR電文のレスポンスを待ち受けます.
	 *
	 * @param req 送信DR電文
	 * @return レスポンス情報
	 * @throws DRCommunicationException
	 */
	public final Response response(final MsgQueue.MsgNode req) throws DRCommunicationException {

		final Const.CmdId searchId;
		switch (req.getCmdId()) {
		case CONNECT:
			searchId = Const.CmdId.RES_CONNECT;
			break;
		case DISCONNECT:
			searchId = Const.CmdId.RES_DISCONNECT;
			break;
		case DRIVE_COND:
			searchId = Const.CmdId.RES_DRIVE_COND;
			break;
		case GET_SETTING:
			searchId = Const.CmdId.RES_GET_SETTING;
			break;
		case SEND_SETTING:
			searchId = Const.CmdId.RES_SEND_SETTING;
			break;
		case GET_THUMB:
			searchId = Const.CmdId.RES_GET_THUMB;
			break;
		case GET_MOVIE:
			searchId = Const.CmdId.RES_GET_MOVIE;
			break;
		case GET_MOVIE_CANCEL:
			searchId = Const.CmdId.RES_GET_MOVIE_CANCEL;
			break;
		case CHANGE_RTSP_MODE:
			searchId = Const.CmdId.RES_CHANGE_RTSP_MODE;
			break;
		default:
			searchId = req.getCmdId();
		}

		Response result = null;

		// The loop waits 200 ms before each check, so lookups happen at about 200, 400 … 4800 ms.
		// Reaching 5000 ms throws.
		final long now = System.currentTimeMillis();
		final long timeout = now + TIMEOUT;

		while (result == null) {

			// レスポンス待ち時間
			sleep(AWAIT_TIME);

			result = this.receiver.getResponse(searchId, req);

			// The lookup comes first, so a reply stored during the final wait is still returned.
			if ((result == null) && (timeout <= System.currentTimeMillis())) {

				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, "response timeout.", req);

			}

		}

		return result;

	}

	/**
	 * 受信済みのプッシュデータを取得します.
	 *
	 * @param req 送信DR電文
	 * @return プッシュデータ（なければnull）
	 * @throws DRCommunicationException
	 */
	public final Response receivePushData(final MsgQueue.MsgNode req) throws DRCommunicationException {
		return this.receiver.checkPush(req);
	}

	//##########################################################################
	//  private Methods.

	/**
	 * ソケットを接続し、受信スレッドを開始します.
	 *
	 * @param ipaddress 接続先アドレス
	 * @param portNo 接続先ポート
	 */
	private final void connect(final String ipaddress, final int portNo) throws IllegalArgumentException, SecurityException, IOException {

		this.client = new Socket();
		// TIMEOUT bounds the connect here and each blocking read via setSoTimeout.
		this.client.connect(new InetSocketAddress(ipaddress, portNo), TIMEOUT);
		this.client.setSoTimeout(TIMEOUT);
		this.client.setReceiveBufferSize(BUFF_SIZE);
		this.client.setSendBufferSize(BUFF_SIZE);

		this.writer = new BufferedOutputStream(this.client.getOutputStream(), BUFF_SIZE);
		this.reader = new BufferedInputStream(this.client.getInputStream(), BUFF_SIZE);

		// The receiver starts only after the streams exist, because its loop reads from reader.
		this.receiver.start();

	}

	/**
	 * チェックサム計算
	 *
	 * @param buff 計算対象のバイトバッファ
	 * @return チェックサムバイナリ
	 */
	private final short calcCS(final ByteBuffer buff) {

		final int position = buff.position();

		// The sum runs from offset 2 (after STX) up to the current position, covering size,
		// header, container and CRC. For a 7-byte container the position is 36, so 34 bytes are
		// summed. The position is restored so the caller keeps appending after it.
		final byte[] bytes = new byte[position - 2];
		buff.position(2);
		buff.get(bytes);
		buff.position(position);

		final int cs = BinaryUtils.calcSimpleBytesAdd(bytes);
		return (short) (cs & 0xFFFF);

	}

	/**
	 * CRC計算
	 *
	 * @param head ヘッダーバイナリ
	 * @param container コンテナバイナリ
	 * @return CRCバイナリ
	 */
	private int calcCRC(final byte[] head, final byte[] container) {

		final ByteBuffer buff = ByteBuffer.allocate(head.length + container.length);
		buff.put(head);
		buff.put(container);
		return BinaryUtils.calcCRC16Ex(buff.array());

	}

	/**
	 * 電文ヘッダ作成
	 *
	 * @param counter 通番
	 * @param cmdId コード
	 * @return ヘッダバイナリ
	 */
	private final byte[] createHeader(final short counter, final Const.CmdId cmdId) {

		// Header, 23 bytes: 0x03, major 1, minor 0, fifteen 0xFF bytes, 0x02, the counter, then
		// the command code.
		final ByteBuffer buff = ByteBuffer.allocate(LEN_MSG_HEAD);
		buff.put((byte) 0x03);
		buff.put((byte) 1);
		buff.put((byte) 0x00);
		buff.put(RESERVE);
		buff.put((byte) 0x02);
		buff.putShort(counter);
		buff.putShort(cmdId.getValue());

		return buff.array();
	}

	/**
	 * 指定した時間待機する.
	 *
	 * @param value 待機時間[ms]
	 */
	private void sleep(final long value) {

		// Nothing in this class notifies the mutex, so this acts as a timed pause. An interrupt
		// ends it early and is swallowed, which clears the thread's interrupt status.
		synchronized (this.mutex) {

			try {

				this.mutex.wait(value);

			} catch (final InterruptedException e) {

			}

		}
	}

	//##########################################################################
	//  Inner Class.

	/**
	 * レスポンスバイナリ展開後オブジェクト
	 *
	 * [実装]<BR>
	 * 電文のフィールド順に定義します。
	 */
	public static final class Response {

		/**
		 * データサイズ
		 */
		private short fl = 0;

		/**
		 * 設計品番識別子
		 */
		private byte productId = 0;

		/**
		 * メッセージバージョン（メジャー）
		 */
		private byte msgVerMajor = 0;

		/**
		 * メッセージバージョン（マイナー）
		 */
		private byte msgVerMinor = 0;

		/**
		 * 電文フォーマットタイプ
		 */
		private byte fmtType = 0;

		/**
		 * 通番
		 */
		private short counter = 0;

		/**
		 * コード
		 */
		private Const.CmdId cmdId = Const.CmdId.NONE;

		/**
		 * 実データ部
		 */
		private ByteBuffer result = null;

		/**
		 * crc
		 */
		private short crc = 0;

		/**
		 * cs
		 */
		private short cs = 0;

		public short getFl() {
			return this.fl;
		}

		public void setFl(final short fl) {
			this.fl = fl;
		}

		public byte getProductId() {
			return this.productId;
		}

		public void setProductId(final byte productId) {
			this.productId = productId;
		}

		public byte getMsgVerMajor() {
			return this.msgVerMajor;
		}

		public void setMsgVerMajor(final byte msgVerMajor) {
			this.msgVerMajor = msgVerMajor;
		}

		public byte getMsgVerMinor() {
			return this.msgVerMinor;
		}

		public void setMsgVerMinor(final byte msgVerMinor) {
			this.msgVerMinor = msgVerMinor;
		}

		public byte getFmtType() {
			return this.fmtType;
		}

		public void setFmtType(final byte fmtType) {
			this.fmtType = fmtType;
		}

		public short getCounter() {
			return this.counter;
		}

		public void setCounter(final short counter) {
			this.counter = counter;
		}

		public Const.CmdId getCmdId() {
			return this.cmdId;
		}

		public void setCmdId(final Const.CmdId cmdId) {
			this.cmdId = cmdId;
		}

		public ByteBuffer getResult() {
			return this.result;
		}

		public void setResult(final ByteBuffer result) {
			this.result = result;
		}

		public short getCrc() {
			return this.crc;
		}

		public void setCrc(final short crc) {
			this.crc = crc;
		}

		public short getCs() {
			return this.cs;
		}

		public void setCs(final short cs) {
			this.cs = cs;
		}

	}

	/**
	 * 受信スレッド.
	 */
	private final class Receiver extends AbstractSingleThreadService<Void> {

		/**
		 * レスポンスのスレッドロック
		 */
		private final ReentrantLock resLock = new ReentrantLock();

		/**
		 * プッシュデータ保持
		 */
		private Response pushObj = null;

		/**
		 * レスポンスマップ
		 * <PRE>
		 * [キー]
		 *  通番
		 *
		 * [値]
		 *  レスポンス情報
		 * </PRE>
		 */
		private final Map<Short, Response> resMap = new HashMap<Short, Response>();

		/**
		 * Bytes kept at the start of the read buffer for the next pass: the rest of a frame that
		 * came in part, or the frames after the one parsed.
		 */
		private int held = 0;

		/**
		 * エラーフラグのロック
		 */
		private final ReentrantLock isErrorLock = new ReentrantLock();

		/**
		 * 受信スレッドでエラーが発生したかどうか
		 */
		private final AtomicBoolean isError = new AtomicBoolean(false);

		/**
		 * Polls every 200 ms until the future is cancelled, reading at most 8192 bytes per pass
		 * after the bytes held from earlier passes, and takes one frame per pass.
		 * An IOException sets isError, and nothing here resets it, so later getResponse and
		 * checkPush calls throw.
		 */
		@Override
		public Void call() throws Exception {

			Future<?> future = getFuture();
			ByteBuffer readBuff = ByteBuffer.allocate(BUFF_SIZE);
			while (!future.isCancelled()) {

				// 受信スレッド待機
				sleep(AWAIT_TIME);

				// 読み込みバッファクリア
				readBuff.clear();

				if ((client == null) || !client.isConnected() || client.isClosed()) {

					continue;

				}

				try {

					readLock.lock();
					Response response;
					try {

						int readSize = reader.available();
						// continue leaves through the finally block, so the read lock is still
						// released. Held bytes are parsed even when nothing new has arrived.
						if ((readSize <= 0) && (held == 0)) continue;

						// A frame may come over several reads, and one read may carry several
						// frames, so new bytes go after the held ones.
						readSize = (readSize <= 0) ? 0 : reader.read(readBuff.array(), held, BUFF_SIZE - held);
						if (readSize < 0) continue;

						// 受信情報作成
						response = parseResponse(readBuff, held + readSize);

					} finally {

						readLock.unlock();

					}

					if (response == null) {

						continue;

					}

					// Push messages never enter resMap, so they cannot satisfy a pending request.
					if (execPushMessage(response)) {

						continue;

					}

					resLock.lock();
					try {
						System.out.println("Receiver : put counter="+response.getCounter());
						// The key is the counter alone, so a later response with the same counter
						// replaces an unclaimed earlier one.
						this.resMap.put(response.getCounter(), response);

					} finally {

						resLock.unlock();

					}

				} catch (IOException e) {

					e.printStackTrace();
					isErrorLock.lock();
					try {
						isError.set(true);
					} finally {
						isErrorLock.unlock();
					}
				}

			}

			return null;

		}

		/**
		 * プッシュデータ分岐処理
		 * @param response 受信したレスポンス情報
		 * @return true:プッシュ通知 false:レスポンス通知
		 */
		private final boolean execPushMessage(final Response response) {
			switch (response.cmdId) {
			case PUSH_DISCONNECT:
				// プッシュ切断処理
				if ((response.result == null) || !response.result.hasRemaining()) {
					break;
				}
				// The first payload byte is the disconnect result. Payload buffers start at
				// position 0.
				final byte result = response.result.get();
				final DisconnectResult reqResult = new DisconnectResult();
				reqResult.setAction(DisconnectResult.ActionCode.PUSH);
				reqResult.setResult(result);
				ConnectDR.pushDisconnect(reqResult);
				break;
			case PUSH_SEND_SETTING_RESULT:
			case PUSH_GET_THUMB_CANCEL:
			case PUSH_GET_MOVIE_CANCEL:
			case PUSH_GET_SETTING_CANCEL:
				// プッシュデータを保持
				resLock.lock();
				try {

					// Only the latest push is kept, and an unread earlier one is overwritten.
					this.pushObj = response;

				} finally {

					resLock.unlock();

				}
				break;
			default:
				return false;
			}
			return true;
		}

		/**
		 * 保持しているプッシュデータを取り出します.
		 *
		 * @param req 送信DR電文
		 * @return プッシュデータ（なければnull）
		 * @throws DRCommunicationException
		 */
		private final Response checkPush(final MsgQueue.MsgNode req) throws DRCommunicationException {
			boolean isError = true;
			isErrorLock.lock();
			try {
				isError = this.isError.get();
			} finally {
				isErrorLock.unlock();
			}
			if (isError) {

				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, "read error.", req);

			}
			resLock.lock();

			Response result;
			try {
				result = this.pushObj;
				// Taking the push clears it, so each one is returned once.
				this.pushObj = null;

			} finally {

				resLock.unlock();

			}

			return result;

		}

		/**
		 * レスポンス情報を返却する.
		 *
		 * @param cmdId コード
		 * @param req リクエスト情報
		 * @return レスポンス情報
		 * @throws DRCommunicationException
		 */
		private final Response getResponse(Const.CmdId cmdId, MsgQueue.MsgNode req) throws DRCommunicationException {
			boolean isError = true;
			isErrorLock.lock();
			try {
				isError = this.isError.get();
			} finally {
				isErrorLock.unlock();
			}
			if (isError) {

				throw new DRCommunicationException(ErrorCode.ERR_SOCKET_READ, "read error.", req);

			}

			resLock.lock();

			Response result;
			try {

				Short key = req.getCounter();
				result = this.resMap.get(key);
				if (result != null) {

					// Removed on retrieval, so a response is handed out once.
					this.resMap.remove(key);

				}

			} finally {

				resLock.unlock();

			}

			return result;

		}

		/**
		 * データを解析して、レスポンス情報を生成します
		 *
		 * @param readBuff 受信データ
		 * @param buffSize 受信バイナリサイズ
		 * @return レスポンス情報
		 */
		private final Response parseResponse(final ByteBuffer readBuff, final int buffSize) {

			ByteBuffer tmp = ByteBuffer.allocate(2);

			readBuff.rewind();

			boolean foundStx = false;
			boolean foundEtx = false;
			int start = 0;
			int end = 0;

			// Scans two-byte pairs. A pair that is neither STX nor ETX steps back one byte, so
			// markers at odd offsets are found too. The first STX sets start, and only the ETX where
			// the size field after it puts the frame's end sets end, so the scan stops at the first
			// whole frame and marker bytes inside it are data.
			while (!foundEtx && (readBuff.position() < buffSize)) {

				tmp.put(readBuff.get());

				// 2byte取得時
				if (tmp.position() == tmp.capacity()) {

					tmp.rewind();
					final short marker = (short) (tmp.getShort() & 0xFFFF);
					tmp.clear();

					// 終了コード
					if ((marker == ETX) && !foundStx) {

						// An ETX before any STX discards the bytes up to it.
						hold(readBuff, readBuff.position(), buffSize);
						return null;

					} else if ((marker == ETX) && (readBuff.position() - tmp.capacity() == start + readBuff.getShort(start))) {

						end = readBuff.position() - tmp.capacity();
						foundEtx = true;

					// 開始コード以外
					} else if ((marker != STX) || foundStx) {

						readBuff.position(readBuff.position() - 1);

					// 開始コード
					} else {

						// start points at the data size field, just after STX.
						start = readBuff.position();
						foundStx = true;

					}

				}

			}

			// The slice runs from the size field up to ETX. For the 40-byte example that is
			// offsets 2 to 38, 36 bytes.
			if (!foundStx || !foundEtx || (end < start)) {

				// A frame not yet whole is held from its STX; without an STX only the last byte,
				// which may be the first half of one, is held.
				hold(readBuff, foundStx ? start - tmp.capacity() : buffSize - 1, buffSize);
				return null;

			}

			final ByteBuffer data = ByteBuffer.allocate(end - start);

			readBuff.position(start);
			readBuff.get(data.array());
			hold(readBuff, end + tmp.capacity(), buffSize);

			return createResponse(data);

		}

		/**
		 * Moves the bytes from {@code from} to {@code buffSize} to the start of the buffer and
		 * holds them for the next pass. A full buffer with no whole frame in it is dropped.
		 */
		private void hold(final ByteBuffer readBuff, final int from, final int buffSize) {
			held = ((from == 0) && (buffSize == BUFF_SIZE)) ? 0 : buffSize - from;
			System.arraycopy(readBuff.array(), buffSize - held, readBuff.array(), 0, held);
		}

		/**
		 * レスポンス情報を生成します
		 *
		 * @param data バイナリ
		 * @return レスポンス情報
		 */
		private final Response createResponse(final ByteBuffer data) {

			// データサイズ + ヘッダ + CRC + CS に満たない場合は破棄
			if (data.capacity() < 2 + LEN_MSG_HEAD + 4) {

				return null;

			}

			data.position(0);
			final Response response = new Response();

			response.setFl(data.getShort());
			response.setProductId(data.get());
			response.setMsgVerMajor(data.get());
			response.setMsgVerMinor(data.get());

			data.position(data.position() + RESERVE.length);

			response.setFmtType(data.get());
			response.setCounter(data.getShort());
			response.setCmdId(Const.CmdId.search(data.getShort()));

			// Payload length is what remains after the 25 fixed bytes, minus 4 for CRC and CS. A
			// 36-byte slice gives 36 - 25 - 4 = 7.
			final ByteBuffer result = ByteBuffer.allocate(data.capacity() - data.position() - 4);
			data.get(result.array());
			response.setResult(result);

			response.setCrc(data.getShort());
			response.setCs(data.getShort());

			return response;
		}

	}

}
