/*
 * Requests the always-record movie management file over the DR connection and builds an
 * ArListHolder from the downloaded copy. arListRequest needs a handler set first, or it returns
 * -1, and a live connection, or it returns -3. On 0 the message has been queued, and the result
 * arrives later through that handler.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ArListHolder;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * Always record list acquisition API
 *
 */
public final class AlwaysRecordList {

	/** Always record list callback handler */
	private AlwaysRecordListRequestCallbackHandler alwaysRecordListRequestCallbackHandler = null;

	/**
	 * Request always record list.
	 */
	public final int arListRequest() {
		if (alwaysRecordListRequestCallbackHandler == null) {
			return -1;
		}
		// The connection state is read under ConnectDR's lock, but it can still change before the
		// queued message is sent.
		if ( !ConnectDR.isConnected() ) {
			System.out.println("Error! arListRequest was not connected.");
			return -3;
		}
		
		ByteBuffer bb = ByteBuffer.wrap(new byte[]{Const.FileType.VREC_MOV_MNG.code()});
		bb.flip();
		
		MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.REQ_AR_LIST);
		msg.setCallbakHandler(alwaysRecordListRequestCallbackHandler);
		msg.setCmdId(Const.CmdId.GET_SETTING);
		msg.setContainer(bb);
		// Returns 0 once queued. The reply goes to the handler set at this moment, because the
		// handler is stored in the message.
		ConnectDR.requestCommand(msg);
		
		return 0;
	}

	public void setAlwaysRecordListRequestCallbackHandler(AlwaysRecordListRequestCallbackHandler alwaysRecordListRequestCallbackHandler) {
		this.alwaysRecordListRequestCallbackHandler = alwaysRecordListRequestCallbackHandler;
	}

	/**
	 * Create result for user.
	 */
	public static final ArListHolder createResult(byte resultCode, String fullPath) throws IOException {
		ArListHolder holder = new ArListHolder();
		holder.setResultCode(resultCode);

		// A nonzero code skips the file read and leaves the list unset in the returned holder. An
		// IOException from the loader propagates.
		if (resultCode == 0) {
			holder.setArList(CardFileIoUtils.loadVRecMovMngDat(fullPath));
		}

		return holder;
	}

	/**
	 * Always record list callback handler (internal use).
	 */
	public interface AlwaysRecordListRequestCallbackHandler extends ICallbackHandler<ArListHolder> {

	}
}
