/*
 * Queues a settings read for the adventure-protection file type, and turns the result code and
 * downloaded file into an AdvListHolder. A callback handler must be set before
 * adventureListRequest; without one it returns -1 and queues nothing. With one, the reply reaches
 * that handler later through the shared queue that ConnectDR serves.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.AdvListHolder;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.utils.CardFileIoUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * Adventure list acquisition API
 */
public final class AdventureList {

	/** Adventure list callback handler */
	private AdventureListRequestCallbackHandler adventureListRequestCallbackHandler = null;

	/**
	 * Request Adventure List.
	 */
	public final int adventureListRequest() {
		if (adventureListRequestCallbackHandler == null) {
			return -1;
		}
		
		// The backing array holds the one-byte adventure file-type code as the command payload.
		ByteBuffer bb = ByteBuffer.wrap(new byte[]{Const.FileType.ADV_PRCT.code()});
		bb.flip();
		
		MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.REQ_ADV_LIST);
		msg.setCallbakHandler(adventureListRequestCallbackHandler);
		msg.setCmdId(Const.CmdId.GET_SETTING);
		msg.setContainer(bb);
		// This queues rather than sends, so 0 only means the request was accepted. No connection
		// check is made here, unlike the always-record request.
		ConnectDR.requestCommand(msg);

		return 0;
	}

	public void setAdventureListRequestCallbackHandler(AdventureListRequestCallbackHandler adventureListRequestCallbackHandler) {
		this.adventureListRequestCallbackHandler = adventureListRequestCallbackHandler;
	}

	/**
	 * Create result for user.
	 */
	public static final AdvListHolder createResult(byte resultCode, String fullPath) throws IOException {
		AdvListHolder holder = new AdvListHolder();
		holder.setResultCode(resultCode);

		// Only a zero code loads the list; any other code returns a holder with just the code.
		// Read errors from the loader propagate as IOException.
		if (resultCode == 0) {
			holder.setAdventureList(CardFileIoUtils.loadAdvPrctDat(fullPath));
		}

		return holder;
	}

	/**
	 * Adventure list callback handler (internal use).
	 */
	public interface AdventureListRequestCallbackHandler extends ICallbackHandler<AdvListHolder> {

	}

}
