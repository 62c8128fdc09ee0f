/*
 * Wraps a single integer result code so it can pass through callbacks as an IResult.
 */
package jp.co.belnonex.ten.api.beans;

import jp.co.belnonex.ten.api.common.callback.IResult;

/**
 * 結果コードのみの結果
 */
public class ResultInt implements IResult {

	private final int resultInt;

	public ResultInt(final int resultInt) {
		this.resultInt = resultInt;
	}

	/**
	 * Keeps only the low 8 bits, so -103 comes back as -103 but 300 becomes 44.
	 */
	public byte byteValue() {
		return (byte) this.resultInt;
	}

	@Override
	public String toString() {
		return "result = " + this.resultInt;
	}
}
