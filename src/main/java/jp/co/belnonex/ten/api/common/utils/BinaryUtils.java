/*
 * Computes 16-bit checksums over byte arrays. One CRC-16-CCITT routine works bit by bit, shifting
 * left, with the polynomial given by the caller. A second works a byte at a time against a
 * shifted-right lookup table built once at class load. A plain sum of unsigned bytes is the third
 * checksum.
 */
package jp.co.belnonex.ten.api.common.utils;

/**
 * 2進数のユーティリティ
 */
public final class BinaryUtils {

	// 演算則
	public static final int POLYNOMAL_CRC16CCITT_LEFT = 0x1021;

	public static final int POLYNOMAL_CRC16CCITT_RIGHT = 0x8408;

	// CRCテーブルバイト数
	private static final int TABLE_SIZE = 256;

	// テーブル
	public static final int[] TABLE_CRC16CCITT_RIGHT = createCrcTable(POLYNOMAL_CRC16CCITT_RIGHT);

	/**
	 * Starts from 0xFFFF and, for each bit of the input from most significant, XORs in the
	 * polynomial when that bit differs from the CRC's top bit.
	 */
	public static final int calcCRC16CCITT(final byte[] bytes, final int polynomal){
		int calc, data, add;

		calc = 0xFFFF;	// 初期値

		// バイト毎の繰り返し。
		for(byte b: bytes) {
			// ビット毎に処理
			for(int i = 0; i < 8; i++){
				// 上位ビットを取得（0/1）
				data = (b >> (7 - i)) & 1;
				// Bit 15 is read before the shift, so bits pushed above 16 never affect later
				// steps.
				add = (calc >> 15) & 1;
				calc <<= 1;	// 左シフト

				// ビット状態で分岐
				if((data ^ add) == 1){
					calc ^= polynomal;
				}
			}
		}
		// Masking drops the bits the left shifts pushed above bit 15.
		return calc & 0xffff;
	}

	/**
	 * The & 0xff on the index discards sign extension from a negative byte; the result is returned
	 * without a final mask or inversion.
	 */
	public static final int calcCRC16Ex(final byte[] bytes){
		int crc, index;

		crc = 0xffff;

		for(byte b: bytes){
			index = (crc ^ b) & 0xff;
			crc = (crc >>> 8) ^ TABLE_CRC16CCITT_RIGHT[index];
		}

		return crc;
	}

	/**
	 * バイト列の総和を返す
	 * @param bytes データ列
	 * @return 合算値
	 */
	public static final int calcSimpleBytesAdd(final byte[] bytes){
		int sum = 0;
		for(byte b: bytes){
			sum += b & 0xFF;
		}
		return sum;
	}

	/**
	 * Each entry is the index shifted right eight times, XORing the polynomial whenever a 1 bit
	 * falls out; inputs under 256 keep every entry within 16 bits.
	 */
	private static final int[] createCrcTable(final int polynomal){
		int[] table = new int[TABLE_SIZE];
		int crc;

		for(int i = 0; i < TABLE_SIZE; i++){
			crc = i;

			for(int j = 0; j < 8; j++){
				crc = (crc & 1) == 1 ? (crc >> 1) ^ polynomal: crc >> 1;
			}

			table[i] = crc;
		}

		return table;
	}

	private BinaryUtils() {
	}

}
