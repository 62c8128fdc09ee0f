/*
 * Lists the 16 headings clockwise from North. Mp4FileParser indexes values() by sector number, so
 * reordering the constants would change every decoded direction.
 */
package jp.co.belnonex.ten.common.mp4.beans;

/**
 * 動画情報の定数。
 */
public final class VideoConst {

	/**
	 * 進行方向(16方位)。<br>
	 * 北から時計回りに22.5度毎の区分、ordinal()が区分番号。
	 */
	public enum IconId {
		North, NNEast, NorthEast, NorthEE,
		East, SouthEE, SouthEast, SSEast,
		South, SSWest, SouthWest, SouthWW,
		West, NorthWW, NorthWest, NNWest
	}
}
