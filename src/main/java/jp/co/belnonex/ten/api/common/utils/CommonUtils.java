/*
 * Converts numbers to and from big-endian byte arrays and decodes sensor values. It turns 24-bit
 * sign-and-magnitude angles into degrees and scaled G readings into doubles. It also gives a
 * two-axis magnitude and an XOR of bytes. BigDecimal with RoundingMode.DOWN truncates every
 * decoded value instead of rounding it.
 */
package jp.co.belnonex.ten.api.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;

public final class CommonUtils {

	// 0 d000 0000 0000 0000 0000 0000
	private static final int DEGREE_THRESHOLD_VALUE = 0x800000;
	private static final BigDecimal SEC_OF_ARK;
	private static final int DEGREE_SCALE = 6;
	private static final int G_VALUE_SCALE = 3;
	private static final BigDecimal G_VALUE_MUL;
	private static final int	CAPACITY_INT 			= Integer.BYTES;			// 4 intのバイト数


	static{
		SEC_OF_ARK = new BigDecimal(3600);
		G_VALUE_MUL = new BigDecimal(1000);
	}


	/**
	 * ByteBuffer defaults to big-endian, e.g. 0x01020304 gives {1,2,3,4}; flip() does not change
	 * what array() returns.
	 */
	public static final byte[] num2bytes(final int value){
		ByteBuffer buf = ByteBuffer.allocate(Integer.BYTES);
		buf.putInt(value);
		buf.flip();
		return buf.array();
	}

	public static final byte[] num2bytes(final short value){
		ByteBuffer buf = ByteBuffer.allocate(Short.BYTES);
		buf.putShort(value);
		buf.flip();
		return buf.array();
	}

	public static final byte[] num2bytes(final long value){
		ByteBuffer buf = ByteBuffer.allocate(Long.BYTES);
		buf.putLong(value);
		buf.flip();
		return buf.array();
	}

	/**
	 * 4byte未満のByte列を32bit Interge型に変換
	 * @param bytes byte列
	 * @return 変換済intデータ
	 */
	public static int bytes2Integer(final byte[] bytes){

		// 1 サイズがintに達しないときに前半をnullで埋める
		int delta = CAPACITY_INT - bytes.length;
		// Arrays longer than four bytes give 0 instead of an exception; shorter ones are
		// zero-padded at the front, e.g. {0x01,0x00,0x00} becomes 65536.
		if(delta < 0){
			return 0;
		}
		ByteBuffer buf = ByteBuffer.allocate(CAPACITY_INT);
		for(int i = 0; i < delta; i++){
			buf.put((byte)0);
		}
		buf.put(bytes);
		buf.flip();

		return buf.getInt();
	}

	/**
	 * 0x800000以上の場合、-=0x800000、負数の場合 2の補数、666666.. が返される (小数点第6位まで計算、切り捨て)
	 * @param bytes byte列
	 * @return 数値
	 */
	public static double convArcSec2Degree(final byte[] bytes){
		BigDecimal rtn;
		int value = bytes2Integer(bytes);
		// The top bit of a 24-bit value marks a negative angle and the rest is its magnitude.
		boolean arc = DEGREE_THRESHOLD_VALUE <= value;		// 1 0x800000以上
		if(arc == true){
			value -= DEGREE_THRESHOLD_VALUE;
		}
		// Scale 6 here fixes the scale that divide keeps, so the quotient is truncated to six
		// places: 65536 → 655360 / 3600 = 182.044444 → 1.82044444 after movePointLeft(2).
		rtn = new BigDecimal(value).setScale(DEGREE_SCALE); //  0を補足 検討

		 // 6 秒→時計の秒→度数法の度
		rtn = rtn.multiply(BigDecimal.TEN).divide(SEC_OF_ARK, RoundingMode.DOWN).movePointLeft(2);

		if(arc == true){
			rtn = rtn.negate(); // 2 2の補数
		}
		// Truncating to six places yields 1.820444 for 65536, or -1.820444 when the flag bit was
		// also set.
		rtn = rtn.setScale(DEGREE_SCALE, RoundingMode.DOWN);	// 5
		return rtn.doubleValue();
	}

	/**
	 * @param value エンコード済G値
	 * @return G値
	 */
	public static final double getSenserGValue(final int value){
		double rtn = 0.0;
		// A value is divided by 1000 and cut to three places, e.g. 1234 gives 1.234 and -1500
		// gives -1.5.
		if(value != 0){
			BigDecimal target = new BigDecimal(value);
			rtn = target.divide(G_VALUE_MUL,G_VALUE_SCALE, RoundingMode.DOWN).doubleValue();
		}
		return rtn;
	}

	/**
	 * 三平方の定理を用いてベクトルを計算する
	 * @param x
	 * @param y
	 * @return
	 */
	public static final BigDecimal calcVectorMotion(final double x, final double y){
		BigDecimal x2 = new BigDecimal(x);
		BigDecimal y2 = new BigDecimal(y);
		BigDecimal stocker = x2.abs().pow(2);
		stocker = stocker.add(y2.abs().pow(2));

		// The square root goes through double, e.g. x=3, y=4 gives 5.000 after truncation to three
		// places.
		double isGonnaBeDouble = Math.sqrt(stocker.doubleValue());
		stocker = new BigDecimal(isGonnaBeDouble);	// ルート計算してるからBigDecimalにする意味あるか
		return stocker.setScale(G_VALUE_SCALE, RoundingMode.DOWN);
	}

	public static final byte calcXorBytes(final byte[] bytes){
		return calcXorBytes(bytes, 0, (byte)0x00);
	}

	/**
	 * Each call XORs one byte and recurses; an empty array gives 0, and the recursion depth equals
	 * the array length.
	 */
	private static final byte calcXorBytes(final byte[] bytes, int point, byte value){
		if(point == bytes.length){
			return value;
		}
		return calcXorBytes(bytes, point + 1, (byte)(value ^ bytes[point]));
	}

	private CommonUtils() {
		// 何もしない
	}

}
