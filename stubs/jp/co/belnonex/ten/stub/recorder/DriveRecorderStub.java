/*
 * STAND-IN for the drive recorder (a device that cannot be had here). Not part of the app.
 * A TCP server on 127.0.0.1 with the recorder's command line and data line: it answers the app's
 * command frames, builds the list files from the recordings in its folder, serves recordings by
 * picture name, keeps the settings file it is sent and pushes cancel / disconnect messages.
 */
package jp.co.belnonex.ten.stub.recorder;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.belnonex.ten.api.common.utils.BinaryUtils;
import jp.co.belnonex.ten.api.constants.Const;

/**
 * ドライブレコーダーの代役（コマンド回線とデータ回線のTCPサーバ）.<br>
 * 電文: STX(2) | size(2) | header(23) | payload | CRC(2) | CS(2) | ETX(2)、ビッグエンディアン.
 */
public final class DriveRecorderStub implements Closeable {

	/** setting.properties socket_port1 */
	public static final int DEFAULT_CMD_PORT = 50011;
	/** setting.properties socket_port2 */
	public static final int DEFAULT_DATA_PORT = 50012;
	/** setting.properties default_password */
	public static final String DEFAULT_PASSWORD = "12345678";
	/** 録画フォルダ（作業ディレクトリ基準） */
	public static final String DEFAULT_FOLDER = "stubs/recordings";

	private static final short STX = (short) 0xF00F;
	private static final short ETX = (short) 0xAA55;
	private static final int LEN_MSG_HEAD = 23;
	/** 電文内の位置: 通番、コード、ペイロード */
	private static final int OFF_COUNTER = 23;
	private static final int OFF_CODE = 25;
	private static final int OFF_PAYLOAD = 27;
	/** STX + size + header + CRC + CS + ETX */
	private static final int LEN_FRAME_FIXED = 2 + 2 + LEN_MSG_HEAD + 6;
	private static final byte FF = (byte) 0xFF;

	/** 結果コード */
	private static final byte RES_OK = 0;
	private static final byte RES_OTHER = -1;
	private static final byte RES_DRIVING = -2;
	private static final byte RES_NO_FILE = -10;
	private static final byte RES_INVALID_DATA = -12;
	private static final byte RES_PASSWORD = (byte) 0xF3;

	/** データ回線の書き込み単位 */
	private static final int CHUNK = 4096;
	/** データ回線の受信待ち[ms] */
	private static final int DATA_TIMEOUT = 10000;

	/** 一覧ファイルのレイアウト（CardFileIoUtils） */
	private static final int LEN_RECORD = 64;
	private static final int LEN_VREC_HEAD = 64;
	private static final int LEN_VREC = 80;
	private static final int LEN_BLOCK = 512;
	private static final byte AUDIO_ID = (byte) 0xAA;

	private final ServerSocket cmdServer;
	private final ServerSocket dataServer;
	private final File folder;
	private final String password;

	/** 接続中のコマンド回線 */
	private final List<CmdLine> cmdLines = new CopyOnWriteArrayList<CmdLine>();
	/** 最後に受け付けたデータ回線（アプリは一度に一本だけ使う） */
	private Socket dataSocket = null;
	private final Object dataLock = new Object();
	/** データ回線の送受信（順番に一件ずつ） */
	private final ExecutorService dataWorker = Executors.newSingleThreadExecutor(r -> daemon(r, "recorder-data"));
	/** 実行中のGET_MOVIE転送 */
	private volatile Transfer movieTransfer = null;
	/** 最後に受け取った設定ファイル（未受信はnull） */
	private volatile byte[] settingFile = null;

	private volatile boolean driving = false;
	/** 最後に受け取ったCHANGE_RTSP_MODEのモード（未受信は-1） */
	private volatile int rtspMode = -1;
	private volatile long transferDelay = 10L;
	private volatile boolean closed = false;

	//##########################################################################
	//  Constructor.

	public DriveRecorderStub(final int cmdPort, final int dataPort, final File folder, final String password) throws IOException {
		this.folder = folder;
		this.password = password;
		final InetAddress local = InetAddress.getByName("127.0.0.1");
		this.cmdServer = new ServerSocket();
		this.cmdServer.setReuseAddress(true);
		this.cmdServer.bind(new java.net.InetSocketAddress(local, cmdPort));
		this.dataServer = new ServerSocket();
		this.dataServer.setReuseAddress(true);
		this.dataServer.bind(new java.net.InetSocketAddress(local, dataPort));
		daemon(this::acceptCmd, "recorder-cmd-accept").start();
		daemon(this::acceptData, "recorder-data-accept").start();
	}

	public DriveRecorderStub(final int cmdPort, final int dataPort, final File folder) throws IOException {
		this(cmdPort, dataPort, folder, DEFAULT_PASSWORD);
	}

	/**
	 * 起動: [cmdPort dataPort folder]
	 */
	public static void main(final String[] args) throws Exception {
		final int cmdPort = (args.length > 0) ? Integer.parseInt(args[0]) : DEFAULT_CMD_PORT;
		final int dataPort = (args.length > 1) ? Integer.parseInt(args[1]) : DEFAULT_DATA_PORT;
		final File folder = new File((args.length > 2) ? args[2] : DEFAULT_FOLDER);
		final DriveRecorderStub stub = new DriveRecorderStub(cmdPort, dataPort, folder);
		log("listening on 127.0.0.1:" + cmdPort + " (command) and :" + dataPort + " (data), recordings in "
				+ folder.getAbsolutePath());
		synchronized (stub) {
			while (!stub.closed) {
				stub.wait();
			}
		}
	}

	//##########################################################################
	//  public Methods.

	/**
	 * DRIVE_CONDの応答を「走行中」(-2)にする.
	 */
	public void setDriving(final boolean driving) {
		this.driving = driving;
	}

	/**
	 * データ回線の転送速度: CHUNKバイト毎の待ち[ms]（既定10ms）. 中止を試すときに遅くする.
	 */
	public void setTransferDelay(final long transferDelay) {
		this.transferDelay = transferDelay;
	}

	/**
	 * @return 最後に受け取ったCHANGE_RTSP_MODEのモード（0: START, 1: END, 未受信は-1）
	 */
	public int getRtspMode() {
		return this.rtspMode;
	}

	/**
	 * 接続中のアプリへPUSH_DISCONNECT（payload [0]）を送る.
	 */
	public void pushDisconnect() {
		for (CmdLine line : this.cmdLines) {
			line.push(Const.CmdId.PUSH_DISCONNECT, new byte[] { RES_OK });
		}
	}

	@Override
	public void close() {
		this.closed = true;
		closeQuietly(this.cmdServer);
		closeQuietly(this.dataServer);
		for (CmdLine line : this.cmdLines) {
			closeQuietly(line.socket);
		}
		synchronized (this.dataLock) {
			closeQuietly(this.dataSocket);
		}
		this.dataWorker.shutdownNow();
		synchronized (this) {
			notifyAll();
		}
	}

	public void stop() {
		close();
	}

	//##########################################################################
	//  Accept.

	private void acceptCmd() {
		while (!this.closed) {
			try {
				final Socket socket = this.cmdServer.accept();
				final CmdLine line = new CmdLine(socket);
				this.cmdLines.add(line);
				daemon(line::run, "recorder-cmd").start();
			} catch (IOException e) {
				if (!this.closed) log("command accept: " + e);
			}
		}
	}

	private void acceptData() {
		while (!this.closed) {
			try {
				final Socket socket = this.dataServer.accept();
				socket.setTcpNoDelay(true);
				synchronized (this.dataLock) {
					// アプリは古いデータ回線を閉じてから新しく開く
					closeQuietly(this.dataSocket);
					this.dataSocket = socket;
					this.dataLock.notifyAll();
				}
			} catch (IOException e) {
				if (!this.closed) log("data accept: " + e);
			}
		}
	}

	/**
	 * 現在のデータ回線. アプリはコマンドの前に開くので、受付が遅れた場合だけ少し待つ.
	 */
	private Socket currentDataSocket() {
		synchronized (this.dataLock) {
			final long limit = System.currentTimeMillis() + 2000L;
			while ((this.dataSocket == null || this.dataSocket.isClosed()) && System.currentTimeMillis() < limit) {
				try {
					this.dataLock.wait(100L);
				} catch (InterruptedException e) {
					return null;
				}
			}
			return this.dataSocket;
		}
	}

	//##########################################################################
	//  Command line.

	/**
	 * 一本のコマンド回線. 受信した電文を分割して一件ずつ処理する.
	 */
	private final class CmdLine {

		private final Socket socket;
		private final OutputStream out;

		CmdLine(final Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void run() {
			byte[] buf = new byte[8192];
			int len = 0;
			try {
				final InputStream in = this.socket.getInputStream();
				while (true) {
					if (len == buf.length) {
						buf = Arrays.copyOf(buf, buf.length * 2);
					}
					final int n = in.read(buf, len, buf.length - len);
					if (n < 0) break;
					len += n;
					// 一回の読み込みに複数の電文や電文の一部が入りうる
					int pos = 0;
					while (true) {
						final int stx = indexOfStx(buf, pos, len);
						if (stx < 0) {
							// 末尾のF0だけはSTXの前半かもしれないので残す
							pos = ((len > pos) && (buf[len - 1] == (byte) 0xF0)) ? len - 1 : len;
							break;
						}
						pos = stx;
						if (len - pos < 4) break;
						final int total = (((buf[pos + 2] & 0xFF) << 8) | (buf[pos + 3] & 0xFF)) + 4;
						if (total < LEN_FRAME_FIXED) {
							pos += 2;
							continue;
						}
						if (len - pos < total) break;
						if (ByteBuffer.wrap(buf, pos + total - 2, 2).getShort() != ETX) {
							log("frame without ETX dropped");
							pos += 2;
							continue;
						}
						handleFrame(Arrays.copyOfRange(buf, pos, pos + total));
						pos += total;
					}
					System.arraycopy(buf, pos, buf, 0, len - pos);
					len -= pos;
				}
			} catch (IOException e) {
				if (!closed) log("command line: " + e);
			} finally {
				cmdLines.remove(this);
				closeQuietly(this.socket);
			}
		}

		private void handleFrame(final byte[] frame) {
			final int n = frame.length - LEN_FRAME_FIXED;
			final ByteBuffer bb = ByteBuffer.wrap(frame);
			// CRCはヘッダ+ペイロード、CSはサイズ欄からCRCまで
			final int crc = BinaryUtils.calcCRC16Ex(Arrays.copyOfRange(frame, 4, OFF_PAYLOAD + n)) & 0xFFFF;
			final int cs = BinaryUtils.calcSimpleBytesAdd(Arrays.copyOfRange(frame, 2, OFF_PAYLOAD + n + 2)) & 0xFFFF;
			if ((bb.getShort(OFF_PAYLOAD + n) & 0xFFFF) != crc || (bb.getShort(OFF_PAYLOAD + n + 2) & 0xFFFF) != cs) {
				log("frame with bad CRC/CS dropped");
				return;
			}
			final short counter = bb.getShort(OFF_COUNTER);
			final Const.CmdId cmd = Const.CmdId.search(bb.getShort(OFF_CODE));
			final byte[] payload = Arrays.copyOfRange(frame, OFF_PAYLOAD, OFF_PAYLOAD + n);

			switch (cmd) {
			case CONNECT:
				final boolean ok = Arrays.equals(trimZero(payload), trimZero(currentPassword().getBytes()));
				log("CONNECT -> " + (ok ? "OK" : "password mismatch"));
				reply(counter, Const.CmdId.RES_CONNECT, new byte[] { ok ? RES_OK : RES_PASSWORD });
				break;
			case DISCONNECT:
				log("DISCONNECT");
				reply(counter, Const.CmdId.RES_DISCONNECT, new byte[] { RES_OK });
				break;
			case DRIVE_COND:
				reply(counter, Const.CmdId.RES_DRIVE_COND, new byte[] { driving ? RES_DRIVING : RES_OK });
				break;
			case GET_SETTING:
				getSetting(counter, (payload.length > 0) ? payload[0] : 0);
				break;
			case GET_MOVIE:
			case GET_THUMB:
				getMovie(counter, cmd, new String(payload, StandardCharsets.US_ASCII));
				break;
			case GET_MOVIE_CANCEL:
				log("GET_MOVIE_CANCEL");
				reply(counter, Const.CmdId.RES_GET_MOVIE_CANCEL, new byte[] { RES_OK });
				final Transfer running = movieTransfer;
				if (running != null) {
					running.cancel = true;
				}
				break;
			case SEND_SETTING:
				sendSetting(counter, payload);
				break;
			case CHANGE_RTSP_MODE:
				rtspMode = (payload.length > 0) ? payload[0] : -1;
				log("CHANGE_RTSP_MODE " + rtspMode);
				reply(counter, Const.CmdId.RES_CHANGE_RTSP_MODE, new byte[] { RES_OK });
				break;
			default:
				log("unknown command " + bb.getShort(OFF_CODE) + " ignored");
				break;
			}
		}

		/**
		 * 一覧ファイル（VREC_MOV_MNG / MOV_PRCT / ADV_PRCT）か設定ファイルを返す.
		 */
		private void getSetting(final short counter, final byte fileType) {
			byte[] data;
			try {
				if (fileType == Const.FileType.VREC_MOV_MNG.code()) {
					data = buildVRecMovMng(scanRecordings());
				} else if (fileType == Const.FileType.MOV_PRCT.code()) {
					data = buildBlocks(scanRecordings(), true);
				} else if (fileType == Const.FileType.ADV_PRCT.code()) {
					data = buildBlocks(scanRecordings(), false);
				} else {
					final byte[] setting = settingFile;
					data = (setting == null) ? new byte[0] : setting;
				}
			} catch (IOException e) {
				log("GET_SETTING " + fileType + ": " + e);
				reply(counter, Const.CmdId.RES_GET_SETTING, fileReply(RES_OTHER, null));
				return;
			}
			log("GET_SETTING " + fileType + " -> " + data.length + " bytes");
			reply(counter, Const.CmdId.RES_GET_SETTING, fileReply(RES_OK, data));
			startTransfer(data, null);
		}

		/**
		 * 録画（GET_THUMBも同じファイル: サムネイル用の短いクリップ）を返す.
		 */
		private void getMovie(final short counter, final Const.CmdId cmd, final String name) {
			final Const.CmdId res = (cmd == Const.CmdId.GET_MOVIE) ? Const.CmdId.RES_GET_MOVIE : Const.CmdId.RES_GET_THUMB;
			final File file = findRecording(name);
			byte[] data = null;
			try {
				if (file != null) {
					data = Files.readAllBytes(file.toPath());
				}
			} catch (IOException e) {
				log(cmd + " " + name + ": " + e);
			}
			if (data == null) {
				log(cmd + " " + name + " -> no file");
				reply(counter, res, fileReply(RES_NO_FILE, null));
				return;
			}
			log(cmd + " " + name + " -> " + data.length + " bytes");
			reply(counter, res, fileReply(RES_OK, data));
			startTransfer(data, cmd);
		}

		/**
		 * 設定ファイルを受け取る: payload [00, size i32, crc i16]、データ回線からsizeバイト.
		 */
		private void sendSetting(final short counter, final byte[] payload) {
			final ByteBuffer bb = ByteBuffer.wrap(payload);
			bb.get();
			final int size = bb.getInt();
			final int crc = bb.getShort() & 0xFFFF;
			log("SEND_SETTING " + size + " bytes");
			final Socket data = currentDataSocket();
			reply(counter, Const.CmdId.RES_SEND_SETTING, new byte[] { RES_OK });
			dataWorker.execute(() -> {
				byte result = RES_OK;
				try {
					final byte[] file = new byte[size];
					data.setSoTimeout(DATA_TIMEOUT);
					final InputStream in = data.getInputStream();
					for (int len = 0; len < size;) {
						final int n = in.read(file, len, size - len);
						if (n < 0) throw new IOException("data line closed");
						len += n;
					}
					if ((BinaryUtils.calcCRC16Ex(file) & 0xFFFF) == crc) {
						settingFile = file;
					} else {
						log("SEND_SETTING: CRC mismatch");
						result = RES_INVALID_DATA;
					}
				} catch (IOException | RuntimeException e) {
					log("SEND_SETTING: " + e);
					result = RES_INVALID_DATA;
				}
				push(Const.CmdId.PUSH_SEND_SETTING_RESULT, new byte[] { result });
			});
		}

		/**
		 * データ回線へbytesを流す. GET_MOVIEはGET_MOVIE_CANCELで止まり、PUSH_GET_MOVIE_CANCELを送る.
		 */
		private void startTransfer(final byte[] bytes, final Const.CmdId cmd) {
			final Socket data = currentDataSocket();
			final Transfer transfer = new Transfer();
			if (cmd == Const.CmdId.GET_MOVIE) {
				movieTransfer = transfer;
			}
			dataWorker.execute(() -> {
				try {
					final OutputStream out = data.getOutputStream();
					for (int pos = 0; pos < bytes.length; pos += CHUNK) {
						if (transfer.cancel) {
							log("transfer cancelled at " + pos + "/" + bytes.length);
							push(Const.CmdId.PUSH_GET_MOVIE_CANCEL, new byte[] { RES_OK });
							return;
						}
						out.write(bytes, pos, Math.min(CHUNK, bytes.length - pos));
						out.flush();
						if (transferDelay > 0) Thread.sleep(transferDelay);
					}
				} catch (IOException | RuntimeException e) {
					log("data line: " + e);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					if (movieTransfer == transfer) {
						movieTransfer = null;
					}
				}
			});
		}

		private void reply(final short counter, final Const.CmdId code, final byte[] payload) {
			write(createFrame(counter, code, payload));
		}

		void push(final Const.CmdId code, final byte[] payload) {
			log(code.name());
			write(createFrame((short) 0, code, payload));
		}

		private synchronized void write(final byte[] frame) {
			try {
				this.out.write(frame);
				this.out.flush();
			} catch (IOException e) {
				log("command line write: " + e);
			}
		}
	}

	/** 一件のデータ回線転送 */
	private static final class Transfer {
		volatile boolean cancel = false;
	}

	//##########################################################################
	//  Frames.

	/**
	 * 応答・プッシュ電文（アプリの要求と同じ形）.
	 */
	public static byte[] createFrame(final short counter, final Const.CmdId code, final byte[] payload) {
		final int n = payload.length;
		final ByteBuffer bb = ByteBuffer.allocate(LEN_FRAME_FIXED + n);
		bb.putShort(STX);
		bb.putShort((short) (6 + LEN_MSG_HEAD + n));
		bb.put((byte) 0x03);
		bb.put((byte) 1);
		bb.put((byte) 0x00);
		for (int i = 0; i < 15; i++) {
			bb.put(FF);
		}
		bb.put((byte) 0x02);
		bb.putShort(counter);
		bb.putShort(code.getValue());
		bb.put(payload);
		bb.putShort((short) BinaryUtils.calcCRC16Ex(Arrays.copyOfRange(bb.array(), 4, bb.position())));
		bb.putShort((short) BinaryUtils.calcSimpleBytesAdd(Arrays.copyOfRange(bb.array(), 2, bb.position())));
		bb.putShort(ETX);
		return bb.array();
	}

	/**
	 * ファイルを伴う応答: [code, size i32, crc i16]（エラー時はsize 0, crc 0）.
	 */
	private static byte[] fileReply(final byte code, final byte[] data) {
		final ByteBuffer bb = ByteBuffer.allocate(7);
		bb.put(code);
		bb.putInt((data == null) ? 0 : data.length);
		bb.putShort((data == null) ? 0 : (short) BinaryUtils.calcCRC16Ex(data));
		return bb.array();
	}

	private static int indexOfStx(final byte[] buf, final int from, final int len) {
		for (int i = from; i + 1 < len; i++) {
			if (buf[i] == (byte) 0xF0 && buf[i + 1] == (byte) 0x0F) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 接続のパスワード: 受け取った設定ファイルのpasswordキー、無ければ作成時のもの.
	 */
	private String currentPassword() {
		final byte[] setting = this.settingFile;
		final Properties kept = new Properties();
		try {
			if (setting != null) kept.load(new ByteArrayInputStream(setting));
		} catch (IOException e) {
			log("settings file: " + e);
		}
		return kept.getProperty("password", this.password);
	}

	private static byte[] trimZero(final byte[] bytes) {
		int len = bytes.length;
		while (len > 0 && bytes[len - 1] == 0) {
			len--;
		}
		return Arrays.copyOf(bytes, len);
	}

	//##########################################################################
	//  Recordings and list files.

	/**
	 * 録画一件: ピクチャー名(16byte)と先頭の映像テレメトリレコード(64byte).
	 */
	private static final class Recording {
		final byte[] name;
		final byte[] record;

		Recording(final byte[] name, final byte[] record) {
			this.name = name;
			this.record = record;
		}

		Const.TriggerTypes trigger() {
			return Const.TriggerTypes.search(this.record[0]);
		}
	}

	/**
	 * フォルダの `AAAAAAAAAAAA_BBBB.MP4` を名前順に読む.
	 */
	private List<Recording> scanRecordings() throws IOException {
		final List<Recording> list = new ArrayList<Recording>();
		final String[] names = this.folder.list();
		if (names == null) {
			throw new IOException("no folder " + this.folder);
		}
		Arrays.sort(names);
		for (String fileName : names) {
			if (!isRecordingName(fileName)) continue;
			final byte[] record = readFirstVideoRecord(new File(this.folder, fileName));
			if (record == null) {
				log(fileName + ": no telemetry, not listed");
				continue;
			}
			final byte[] name = (fileName.substring(0, 12) + fileName.substring(13, 17)).getBytes(StandardCharsets.US_ASCII);
			list.add(new Recording(name, record));
		}
		return list;
	}

	private static boolean isRecordingName(final String fileName) {
		return fileName.length() == 21 && fileName.charAt(12) == '_' && fileName.toUpperCase().endsWith(".MP4");
	}

	/**
	 * picture name（アプリの17文字 `AAAAAAAAAAAA_BBBB`）の録画ファイル.
	 */
	private File findRecording(final String name) {
		final String[] names = this.folder.list();
		if (names == null) return null;
		for (String fileName : names) {
			if (isRecordingName(fileName) && fileName.substring(0, 17).equals(name)) {
				return new File(this.folder, fileName);
			}
		}
		return null;
	}

	/**
	 * トップレベルの `tele` ボックスから最初の映像レコード（id != 0xAA）を読む.
	 */
	static byte[] readFirstVideoRecord(final File file) throws IOException {
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			final long length = raf.length();
			long pos = 0L;
			while (pos + 8 <= length) {
				raf.seek(pos);
				long size = raf.readInt() & 0xFFFFFFFFL;
				final int type = raf.readInt();
				int header = 8;
				if (size == 1L) {
					size = raf.readLong();
					header = 16;
				} else if (size == 0L) {
					size = length - pos;
				}
				if (size < header) return null;
				if (type == RecordingMaker.BOX_TELE) {
					final byte[] record = new byte[LEN_RECORD];
					for (long p = pos + header; p + LEN_RECORD <= pos + size; p += LEN_RECORD) {
						raf.seek(p);
						raf.readFully(record);
						if (record[44] != AUDIO_ID) {
							return record;
						}
					}
					return null;
				}
				pos += size;
			}
			return null;
		}
	}

	/**
	 * VREC_MOV_MNG: 64byteヘッダ + 80byteレコード（共通32byte、同期8byte、生成時刻=ms時計、データID、予約16、名前16）.
	 */
	private static byte[] buildVRecMovMng(final List<Recording> list) {
		final ByteBuffer bb = ByteBuffer.allocate(LEN_VREC_HEAD + LEN_VREC * list.size());
		bb.putInt(list.size());
		bb.putShort((short) LEN_VREC);
		bb.position(LEN_VREC_HEAD);
		for (Recording rec : list) {
			final ByteBuffer r = ByteBuffer.wrap(rec.record);
			final int start = bb.position();
			bb.put(rec.record, 0, 32);
			bb.position(start + 40);
			bb.putInt(r.getInt(40)); // ms時計
			bb.putInt(r.getInt(60)); // データID
			bb.position(start + LEN_RECORD);
			bb.put(rec.name);
		}
		return bb.array();
	}

	/**
	 * MOV_PRCT（イベント）/ ADV_PRCT: 512byteブロック、ブロック0はヘッダ. レコード = テレメトリ64byte、名前16、
	 * MOV_PRCTのみprotect(0)とvalidateParkingMovie(1).
	 */
	private static byte[] buildBlocks(final List<Recording> all, final boolean event) {
		final List<Recording> list = new ArrayList<Recording>();
		for (Recording rec : all) {
			final Const.TriggerTypes trigger = rec.trigger();
			final boolean isEvent = trigger == Const.TriggerTypes.DETECT_G || trigger == Const.TriggerTypes.DETECT_SW
					|| trigger == Const.TriggerTypes.PARKING_REC;
			if (event ? isEvent : (trigger == Const.TriggerTypes.ADV)) {
				list.add(rec);
			}
		}
		final ByteBuffer bb = ByteBuffer.allocate(LEN_BLOCK * (list.size() + 1));
		bb.putInt(list.size());
		bb.putShort((short) LEN_BLOCK);
		int block = 1;
		for (Recording rec : list) {
			bb.position(LEN_BLOCK * block++);
			bb.put(rec.record);
			bb.put(rec.name);
			if (event) {
				bb.put((byte) 0); // protect: イベントのファイルが先、次の章を後に取る
				bb.put((byte) 1); // validateParkingMovie
			}
		}
		return bb.array();
	}

	//##########################################################################
	//  Helpers.

	private static Thread daemon(final Runnable r, final String name) {
		final Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static void closeQuietly(final Closeable c) {
		if (c == null) return;
		try {
			c.close();
		} catch (IOException e) {
			// ignore
		}
	}

	private static void log(final String message) {
		System.out.println("[recorder] " + message);
	}
}
