/*
 * Carries an event list result as a one-byte result code and a list of Event rows. The list is
 * null until set, so check the code before reading it.
 */
package jp.co.belnonex.ten.api.beans;

import java.util.List;

/**
 * イベント一覧の取得結果
 */
public class EventListHolder extends AbstratListHolder<Event> {

	/** 結果コード */
	private byte resultCode;
	/** 一覧（結果コード0のときのみ） */
	private List<Event> eventList = null;

	public byte getResultCode() {
		return this.resultCode;
	}

	public void setResultCode(final byte resultCode) {
		this.resultCode = resultCode;
	}

	public List<Event> getEventList() {
		return this.eventList;
	}

	public void setEventList(final List<Event> eventList) {
		this.eventList = eventList;
	}
}
