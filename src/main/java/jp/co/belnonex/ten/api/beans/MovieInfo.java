/*
 * Result of a movie or thumbnail download, handed to callbacks as an IResult. The save path stays
 * null unless set, so read it only when the receive code reports success.
 */
package jp.co.belnonex.ten.api.beans;

import jp.co.belnonex.ten.api.common.callback.IResult;

/**
 * 動画・サムネイル取得結果
 */
public class MovieInfo implements IResult {

	/** 受信結果（0:成功、-103:中止） */
	private int recieveResult;
	/** 保存先フルパス（成功時のみ） */
	private String saveFileFullPath = null;

	public int getRecieveResult() {
		return this.recieveResult;
	}

	public void setRecieveResult(final int recieveResult) {
		this.recieveResult = recieveResult;
	}

	public String getSaveFileFullPath() {
		return this.saveFileFullPath;
	}

	public void setSaveFileFullPath(final String saveFileFullPath) {
		this.saveFileFullPath = saveFileFullPath;
	}
}
