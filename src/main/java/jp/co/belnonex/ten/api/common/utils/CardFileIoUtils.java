package jp.co.belnonex.ten.api.common.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.belnonex.ten.api.beans.AR;
import jp.co.belnonex.ten.api.beans.Adventure;
import jp.co.belnonex.ten.api.beans.Event;
import jp.co.belnonex.ten.api.constants.Const;

/**
 * FlashBrd SDカード上のデータファイルIOユーティリティ
 * Byte単位で読み込むため、大量のデータとそれらの集合体の読み込みに対しては不向き
 */
public final class CardFileIoUtils {

	/**
	 * Masks a sign-extended int back to its unsigned 32-bit value, e.g. -1 becomes 4294967295.
	 */
	private static final long MAX_UINT = 0xFFFFFFFFL;

	private static final long MILLISEC = 1000L;	// ms変換用乗数

	private static final int EOF = -1;

	// カードリード時のバイト数
	private static final int LEN_FILE_NAME = 16;
	private static final int LEN_FILE_NAME_PREFIX = 12;
	private static final int LEN_FILE_NAME_SUSFIX = 4;
	private static final int LEN_VREC_MOV_MNG_HEAD = 64;
	private static final int LEN_VREC_MOV_MNG = 80;
	private static final int LEN_MOV_PRCT = 512;
	private static final int LEN_ADV_MODE = 512;

	/**
	 * @param obj 解析対象
	 * @param buf 呼び出し毎に解析するByteBuffer、各呼び出し側で定義
	 * @return 解析済のトリガクラス
	 */
	private static final <T extends AR> T parseBaseInfo(final T obj, final ByteBuffer buf){

		// 1byte
		short trg1 = buf.get();
		// 1byte
		buf.get();
		// 4byte
		double arkSecLati = 0; // 緯度
		// Fields are read big-endian, ByteBuffer's default, and exactly 64 bytes are consumed from
		// the buffer's position.
		double arkSecLongi = 0; // 経度
		byte[] bytes;
		// Unsigned seconds scaled to milliseconds; the largest value, 4294967295 s, still fits a
		// long as 4294967295000 ms.
		long detectDate = MILLISEC * (buf.getInt() & MAX_UINT); // 時刻

		// 3byte
		bytes = new byte[3];
		// Longitude precedes latitude in the record, both 3 bytes.
		buf.get(bytes); // 経度
		arkSecLongi = CommonUtils.convArcSec2Degree(bytes); // 経度

		// 3byte
		bytes = new byte[3];
		buf.get(bytes);
		arkSecLati = CommonUtils.convArcSec2Degree(bytes); // 緯度

		// 2byte 速度
		short arkSecSpeed =  buf.getShort();
		// 2byte 方向
		buf.getShort();
		// 2byte G値
		short accelGX = buf.getShort(); // 加速度X
		// 2byte
		short accelGY = buf.getShort(); // 加速度Y
		// 2byte
		short accelGZ = buf.getShort(); // 加速度Z
		// 8byte 予備
		buf.getLong();
		// 1byte SW
		byte sw = buf.get();
		// 1byte 状態
		byte status = buf.get();

		// 8byte 映像ファイルの対象イベントを同期させるための時間チェックデータ
		buf.getLong();

		// 4byte 生成日時
		long createDate = buf.getInt() & MAX_UINT;

		// 4byte データID
		long dataId = buf.getInt() & MAX_UINT;

		// 8byte リザーブ
		buf.getLong();
		// Pads the block to 64: 32 bytes up to status, 8 sync, 4 creation, 4 ID, 16 reserve.
		buf.getLong();



		// パース結果のセット
		obj.setTriggerType(Const.TriggerTypes.search(trg1));
		obj.setDetectDate(detectDate);

		obj.setLongitude(arkSecLongi);
		obj.setLatitude(arkSecLati);
		obj.setSpeed(arkSecSpeed);
		obj.setGravitySensorX(CommonUtils.getSenserGValue(accelGX));
		obj.setGravitySensorY(CommonUtils.getSenserGValue(accelGY));
		obj.setGravitySensorZ(CommonUtils.getSenserGValue(accelGZ));
		obj.setSw(sw);
		obj.setStatus(status);
		obj.setTimestamp(createDate);
		obj.setDataId(dataId);

		return obj;
	}

	/**
	 * @param obj 解析対象
	 * @param buf 呼び出し毎に解析するByteBuffer、各呼び出し側で定義
	 * @return 解析済のトリガクラス
	 */
	private static final <T extends AR> T parseDetail(final T obj, final ByteBuffer buf){

		// 1byte
		short trg1 = buf.get();
		// 1byte
		buf.get();
		// 4byte
		double arkSecLati = 0; // 緯度
		// Also consumes 64 bytes: the same first 32 as parseBaseInfo, then 32 bytes of per-frame
		// fields.
		double arkSecLongi = 0; // 経度
		byte[] bytes;
		long detectDate = MILLISEC * (buf.getInt() & MAX_UINT); // 時刻

		// 3byte
		bytes = new byte[3];
		buf.get(bytes); // 経度
		arkSecLongi = CommonUtils.convArcSec2Degree(bytes); // 経度

		// 3byte
		bytes = new byte[3];
		buf.get(bytes);
		arkSecLati = CommonUtils.convArcSec2Degree(bytes); // 緯度

		// 2byte 速度
		short arkSecSpeed =  buf.getShort();
		// 2byte 方向
		buf.getShort();
		// 2byte G値
		short accelGX = buf.getShort(); // 加速度X
		// 2byte
		short accelGY = buf.getShort(); // 加速度Y
		// 2byte
		short accelGZ = buf.getShort(); // 加速度Z
		// 8byte 予備
		buf.getLong();
		// 1byte SW
		byte sw = buf.get();
		// 1byte 状態
		byte status = buf.get();
		// 1 入力ch番号 1byte
		byte inputChNo = buf.get();

		// 2 絵番号
		short pictureNo = buf.getShort(); // id



		// 1 フレーム番号 1byte
		byte frameNo = buf.get(); // フレーム番号

		// 4 フレームサイズ
		long frameSize = MAX_UINT & (buf.getInt()); // size

		// 4 時刻
		long date = MAX_UINT & (buf.getInt());



		// 1byte ID
		byte id = buf.get();

		// 2byte Event種別予約
		short eventt = buf.getShort();

		// 8byte リザーブ1
		buf.getLong();

		// 1byte リザーブ2
		buf.get();
		// 4byte 生成日時
		long createDate = buf.getInt() & MAX_UINT;

		// 4byte データID
		long dataId = buf.getInt() & MAX_UINT;

		// パース結果のセット
		obj.setTriggerType(Const.TriggerTypes.search(trg1));

		obj.setDetectDate(detectDate);
		obj.setLongitude(arkSecLongi);
		obj.setLatitude(arkSecLati);
		obj.setSpeed(arkSecSpeed);
		obj.setGravitySensorX(CommonUtils.getSenserGValue(accelGX));
		obj.setGravitySensorY(CommonUtils.getSenserGValue(accelGY));
		obj.setGravitySensorZ(CommonUtils.getSenserGValue(accelGZ));
		obj.setSw(sw);
		obj.setStatus(status);
		obj.setInputChNo(inputChNo);
		obj.setPictureNo(pictureNo);
		obj.setFrameNo(frameNo);
		obj.setFrameSize(frameSize);
		// Unlike parseBaseInfo, timestamp takes this frame time and the creation date goes to
		// timestamp2.
		obj.setTimestamp(date);
		obj.setId(id);
		obj.setEventType(eventt);
		obj.setTimestamp2(createDate);
		obj.setDataId(dataId);

		return obj;
	}

	/**
	 * @param path 対象のVREC_MOV_MNG.DATファイルパス
	 * @return トリガクラスのリスト
	 * @throws IOException ファイルアクセス時のIOエラー
	 */
	public static final List<AR> loadVRecMovMngDat(final String path) throws IOException{
		List<AR> ret = null;
		// Closed in finally, so the file is released even when parsing throws.
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)));
		try{
			// ステップ1.ファイルの中身をすべて読み出すためのバイト数を取得
			int len = bis.available();

			// ステップ2.HEADERを読み飛ばす
			bis.read(ByteBuffer.allocate(LEN_VREC_MOV_MNG_HEAD).array());

			// ステップ3.単一のイベントを読み出すためのByteBufferを取得
			ByteBuffer buf = ByteBuffer.allocate(LEN_VREC_MOV_MNG);

			// ステップ4.単一のイベントを格納するオブジェクトを生成
			AR ar = null;

			// ステップ5.ファイル名のバイトを受けるバッファ
			byte[] fName = new byte[LEN_FILE_NAME];

			// ステップ6.リターン格納用
			ret = new ArrayList<AR>();

			// ステップ7. 読み出し
			for(int pos = LEN_VREC_MOV_MNG_HEAD; pos < len; pos += LEN_VREC_MOV_MNG, buf.rewind()){
				// 1イベントを読み出す
				bis.read(buf.array());
				// Each 80-byte record is 64 bytes of fields, parsed first, then the 16-byte file
				// name.
				buf.rewind();

				// ステップ3.4bufに単一のイベントを格納,parser呼び出し
				ar = parseBaseInfo(new AR(), buf);

				// ステップ3.4ファイル名
				buf.get(fName);
				ar.setPictureName(createMovieFileName(fName));

				// ステップ5.歯抜け回避
				if(ar.getTriggerType() == null){
					// Records whose trigger code maps to no known type are skipped, so the list
					// can hold fewer entries than records.
					continue;
				}
				ret.add(ar);
			}

		} finally {
			bis.close();

		}
		// A file holding only the header yields an empty list, not null.
		return ret;
	}

	/**
	 * @param path MOV_PRCTDATファイルパス
	 * @return イベントクラスのリスト
	 * @throws IOException ファイルアクセス時のIOエラー
	 */
	public static final List<Event> loadMovPrctDat(final String path) throws IOException{
		List<Event> ret = null;
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)));
		try{
			// ステップ1.ファイルの中身をすべて読み出すためのバイト数を取得
			int len = bis.available();

			// ステップ3.単一のイベントを読み出すためのByteBufferを取得
			ByteBuffer buf = ByteBuffer.allocate(LEN_MOV_PRCT);

			// ステップ4.リターン格納用
			ret = new ArrayList<Event>();

			// ステップ4.ファイル名のバイトを受けるバッファ
			byte[] fName = new byte[LEN_FILE_NAME];

			// ステップ5. 読み出し
			for(int pos = 0, cnt = 0; pos < len; pos += LEN_MOV_PRCT, cnt++){
				// 1イベントを読み出す
				bis.read(buf.array());
				// Blocks are 512 bytes; only the first 82 are read: 64 of fields, 16 of name, two
				// flags.
				buf.rewind();

				// Block 0 is the header, but cnt still counts it, so the first record gets picture
				// ID 1.
				if(cnt == 0){
					// カウント0はヘッダなのでスキップ
					continue;
				}

				// ステップ3.4bufに単一のイベントを格納,parser呼び出し
				Event ar = parseDetail(new Event(), buf);

				// ステップ3.4ファイル名
				buf.get(fName);
				ar.setPictureName(createMovieFileName(fName));

				// Protect and parking-movie flags sit at offsets 80 and 81, right after the name.
				ar.setProtect(buf.get());
				ar.setValidateParkingMovie(buf.get());
				// The byte cast wraps: block 128 gets picture ID -128.
				ar.setPictureID((byte)cnt);

				// ステップ4.歯抜け回避
				if(ar.getTriggerType() == null){
					continue;
				}

				ret.add(ar);
			}

		} finally {
			bis.close();

		}
		return ret;
	}

	/**
	 * @param path ADV_PRCT.DATファイルパス
	 * @return アドベンチャーモードクラスのリスト
	 * @throws IOException ファイルアクセス時のIOエラー
	 */
	public static final List<Adventure> loadAdvPrctDat(final String path) throws IOException{
		List<Adventure> ret = null;
		BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(path)));
		try{
			// ステップ1.ファイルの中身をすべて読み出すためのバイト数を取得
			int len = bis.available();

			// ステップ3.単一のイベントを読み出すためのByteBufferを取得
			ByteBuffer buf = ByteBuffer.allocate(LEN_ADV_MODE);

			// ステップ4.リターン格納用
			ret = new ArrayList<Adventure>();

			// ステップ4.ファイル名のバイトを受けるバッファ
			byte[] fName = new byte[LEN_FILE_NAME];

			// ステップ5. 読み出し
			for(int pos = 0, cnt = 0; pos < len; pos += LEN_MOV_PRCT, cnt++){
				// 1イベントを読み出す
				bis.read(buf.array());
				buf.rewind();

				// Both block constants are 512, so stepping by LEN_MOV_PRCT matches this buffer.
				if(cnt == 0){
					// カウント0はヘッダなのでスキップ
					continue;
				}

				// ステップ3.4bufに単一のイベントを格納,parser呼び出し
				Adventure ar = parseDetail(new Adventure(), buf);

				// ステップ3.4ファイル名
				buf.get(fName);
				// No protect or parking-movie flags are read for adventure blocks.
				ar.setPictureName(createMovieFileName(fName));

				ar.setPictureID((byte)cnt);

				// ステップ4.歯抜け回避
				if(ar.getTriggerType() == null){
					continue;
				}

				ret.add(ar);
			}

		} finally {
			bis.close();

		}
		return ret;
	}

	/**
	 * Java7リソースリーク回避を未適応の場合、別個に実装が必要
	 * @param in 入力ストーム
	 * @param out 出力ストーム
	 * @param buffer コピー処理時にバッファするバイト配列
	 * @return コピーサイズをlong型で返す
	 * @throws IOException ストーム操作時の入出力エラー
	 */
	public static long copy(final InputStream in, final OutputStream out, final byte[] buffer) throws IOException {
		long rtn = 0L;

		for(int len = 0; EOF != (len = in.read(buffer)); ){
			out.write(buffer, 0, len);
			// Flushes after every chunk; neither stream is closed here, the caller owns both.
			out.flush();
			rtn += len;
		}
		// Total bytes copied; 0 for an empty input.
		return rtn;
	}
	private static final String createMovieFileName(final byte[] bt){
		StringBuilder sb = new StringBuilder();
		ByteBuffer buf = ByteBuffer.wrap(bt);
		byte[] restruction = new byte[LEN_FILE_NAME_PREFIX];
		buf.get(restruction);
		// Uses the platform default charset; ASCII bytes give 12 chars, '_', 4 chars, 17 in all.
		sb.append(new String(restruction));
		sb.append('_');
		restruction = new byte[LEN_FILE_NAME_SUSFIX];
		buf.get(restruction);
		sb.append(new String(restruction));
		return sb.toString();
	}

	private CardFileIoUtils() {
		// 何もしない
	}

}
