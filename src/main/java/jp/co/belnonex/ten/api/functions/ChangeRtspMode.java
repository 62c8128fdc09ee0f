/*
 * Asks the DR to start or end RTSP mode by queuing a CHANGE_RTSP_MODE command whose single payload
 * byte comes from the chosen mode. execute returns -1 if no handler is set. Otherwise it returns 0
 * after queuing, and the ResultInt arrives later through that handler.
 */
package jp.co.belnonex.ten.api.functions;

import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * RTSP mode change API
 *
 */
public final class ChangeRtspMode {

	/**
	 * Mode enum. Start, end. 
	 */
	public static enum RtspMode {
		/**
		 * The payload byte is the ordinal, so START sends 0 and END sends 1. Reordering or
		 * inserting constants changes what the device receives.
		 */
		START, END;
	}

	/**
	 * Change RTSP callback handler
	 */
	private ChangeRtspModeCalbackHandler changeRtspModeCalbackHandler = null;

	/**
	 * Change RTSP Mode.
	 * 
	 * @param rtspMode RTSP mode
	 * @throws DRCommunicationException System error
	 */
	public final int execute(RtspMode rtspMode) throws DRCommunicationException {
		if (changeRtspModeCalbackHandler == null) {
			return -1;
		}
		
		// A null mode throws NullPointerException here, after the handler check has passed.
		ByteBuffer bb = ByteBuffer.wrap(new byte[]{(byte)rtspMode.ordinal()});
		bb.flip();
		
		MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.CHANGE_RTSP_MODE);
		msg.setCallbakHandler(changeRtspModeCalbackHandler);
		msg.setCmdId(Const.CmdId.CHANGE_RTSP_MODE);
		msg.setContainer(bb);
		ConnectDR.requestCommand(msg);
				
		return 0;
	}

	public void setChangeRtspModeCalbackHandler(ChangeRtspModeCalbackHandler handler) {
		this.changeRtspModeCalbackHandler = handler;
	}

	/**
	 * RTSP mode callback handler
	 *
	 */
	public interface ChangeRtspModeCalbackHandler extends ICallbackHandler<ResultInt> {

	}

}
