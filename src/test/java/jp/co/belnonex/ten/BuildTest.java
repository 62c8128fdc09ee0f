package jp.co.belnonex.ten;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import jp.co.belnonex.ten.api.common.utils.BinaryUtils;

public class BuildTest {
	/** The command frame's CRC: reflected CRC-16/CCITT, init 0xFFFF, no final XOR. */
	@Test
	public void frameCrcMatchesTheCheckValue() {
		assertEquals(0x6F91, BinaryUtils.calcCRC16Ex("123456789".getBytes(StandardCharsets.US_ASCII)));
	}
}
