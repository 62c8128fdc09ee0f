/*
 * Requests the movie-protection file from the DR and converts the downloaded copy into an
 * EventListHolder. eventListRequest returns -1 until a handler is set. Otherwise it queues a
 * GET_SETTING command and returns 0 without checking the connection, and the result is delivered
 * later to the handler stored in the message.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.EventListHolder;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * Event list acquisition API
 */
public final class EventList {

	/** Event list callback handler */
	private EventListRequestCallbackHandler eventListRequestCallbackHandler = null;


	/**
	 * Request Event List.
	 */
	public final int eventListRequest() {
		if (eventListRequestCallbackHandler == null) {
			return -1;
		}
		
		ByteBuffer bb = ByteBuffer.wrap(new byte[]{Const.FileType.MOV_PRCT.code()});
		bb.flip();
		
		MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.REQ_EVENT_LIST);
		msg.setCallbakHandler(eventListRequestCallbackHandler);
		msg.setCmdId(Const.CmdId.GET_SETTING);
		msg.setContainer(bb);
		ConnectDR.requestCommand(msg);
				
		return 0;
	}

	/**
	 * Passing null makes later requests return -1 again, since eventListRequest checks this field
	 * on each call.
	 */
	public void setEventListRequestCallbackHandler(EventListRequestCallbackHandler eventListRequestCallbackHandler) {
		this.eventListRequestCallbackHandler = eventListRequestCallbackHandler;
	}

	/**
	 * Create result for user.
	 */
	public static final EventListHolder createResult(byte resultCode, String fullPath) throws IOException {
		EventListHolder holder = new EventListHolder();
		holder.setResultCode(resultCode);
		
		// A nonzero code returns the code alone with no event list. An IOException from reading
		// fullPath propagates to the caller.
		if (resultCode == 0) {
			holder.setEventList(CardFileIoUtils.loadMovPrctDat(fullPath));
		}
		
		return holder;		
	}
	
	/**
	* Event list callback handler (internal use).
	 */
	public interface EventListRequestCallbackHandler extends ICallbackHandler<EventListHolder> {
		
	}
	
}
