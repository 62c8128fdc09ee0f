package jp.co.belnonex.ten.api.functions;

import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * Drive condition request API (keep-alive).
 */
public final class DriveCondRequest {

	/** Drive condition callback handler */
	private GetDriveCondRequestCalbackHandler getDriveCondRequestCalbackHandler = null;

	/**
	 * Request drive condition.
	 * @return 0: queued, -1: no handler
	 */
	public final int getDriveCond() {
		if (getDriveCondRequestCalbackHandler == null) {
			return -1;
		}

		// One zero byte; the container must not be null because the command line sends its array.
		ByteBuffer bb = ByteBuffer.wrap(new byte[]{0});

		// Needs no data line; the reply code reaches the handler as ResultInt.
		MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.DRIVE_COND);
		msg.setCallbakHandler(getDriveCondRequestCalbackHandler);
		msg.setCmdId(Const.CmdId.DRIVE_COND);
		msg.setContainer(bb);
		ConnectDR.requestCommand(msg);

		return 0;
	}

	public void setGetDriveCondRequestCallbackHandler(GetDriveCondRequestCalbackHandler handler) {
		this.getDriveCondRequestCalbackHandler = handler;
	}

	/**
	 * Drive condition callback handler.
	 */
	public interface GetDriveCondRequestCalbackHandler extends ICallbackHandler<ResultInt> {

	}
}
