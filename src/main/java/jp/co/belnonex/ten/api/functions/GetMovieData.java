/*
 * Downloads a movie or thumbnail from the DR and reports the outcome as a MovieInfo. getMovie
 * queues the request and ensures a directory named after the command exists under the connection's
 * root path. cancel sends a cancel command directly, bypassing the queue. createResult turns a
 * result code into a MovieInfo and deletes the partial file on failure.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.File;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ConnectRequest;
import jp.co.belnonex.ten.api.beans.MovieInfo;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.exceptions.DRCommunicationException;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

/**
 * Event movie request API.
 */
public final class GetMovieData {

	/** Movie file request callback */
	private GetMovieDataCallbackHandler getMovieDataCallbackHandler = null;

	/** Receive file information */
	private MsgQueue.ReceiveFileInfo receiveInfo = null;

	public MsgQueue.ReceiveFileInfo getReceiveFileInfo() {
		return receiveInfo;
	}

	/**
	 * Request file/thumbnail.
	 *
	 * @param dataType Movie or thumbnail
	 * @param filename Filename.
	 */
	public final int getMovie(Const.DataType dataType, String filename) {
		// This is replaced before the handler check, so even a call that returns -1 discards the
		// previous transfer's info.
		receiveInfo = new MsgQueue.ReceiveFileInfo();
		
		if (getMovieDataCallbackHandler == null) {
			return -1;
		}

		MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.REQ_AR_DATA);
		// Only movies go in at high priority and carry receive info; thumbnails keep the message's
		// default priority.
		if (dataType == Const.DataType.MOVIE) {
			msg.setCmdId(Const.CmdId.GET_MOVIE);
			msg.setPriority(MsgQueue.Priority.HIGH);
			msg.setReserve1(receiveInfo);
		} else {
			msg.setCmdId(Const.CmdId.GET_THUMB);
		}
		msg.setCallbakHandler(getMovieDataCallbackHandler);

		// This needs a prior connect. Until connect stores a request this is null and getRootPath
		// throws NullPointerException. For a movie the directory is root/GET_MOVIE.
		ConnectRequest request = ConnectDR.getConnectRequest();
		File f = new File(request.getRootPath(), msg.getCmdId().name());
		if (!f.exists()) {
			f.mkdirs();
		}

		// Each char is cast to a byte, keeping its low 8 bits, so "a.mp4" becomes 5 bytes. flip
		// then limits the buffer to those bytes.
		char[] charStrArray = filename.toCharArray();
		ByteBuffer bb = ByteBuffer.allocate(charStrArray.length);
		for (char c : charStrArray) {
			bb.put((byte)c);
		}
		bb.flip();
		
		msg.setContainer(bb);
		ConnectDR.requestCommand(msg);
		
		return 0;
	}
	
	public void setGetMovieDataCallbackHandller(GetMovieDataCallbackHandler getMovieDataCallbackHandler) {
		this.getMovieDataCallbackHandler = getMovieDataCallbackHandler;
	}
	
	/**
	 * Cancel.
	 * @return File information. Receive result = always 0.
	 * @throws DRCommunicationException System error
	 */
	final public MovieInfo cancel() throws DRCommunicationException {
		MsgQueue.MsgNode msg = new MsgQueue.MsgNode(Const.FuncId.REQ_AR_DATA_CANCEL);
		msg.setCmdId(Const.CmdId.GET_MOVIE_CANCEL);
		msg.setContainer(ByteBuffer.wrap(new byte[]{0}));
		// This blocks until the worker thread finishes. Errors there are printed, not thrown, so 0
		// is reported whether or not the cancel succeeded.
		ConnectDR.requestWaitAsyncDirect(msg, true);
		
		MovieInfo ret =  new MovieInfo();
		ret.setRecieveResult(0);
		return ret;
	}

	/**
	 * File information.
	 * @param fullPath File creation path.
	 */
	public static final MovieInfo createResult(byte resultCode, String fullPath) {
		// Reception failed
		if (resultCode != 0) {
			// Delete file
			ConnectRequest request = ConnectDR.getConnectRequest();
			// The root path and fullPath are joined by plain concatenation with no separator
			// added, and a failed delete is ignored.
			File file = new File(request.getRootPath() + fullPath);
			file.delete();
		}
	
		MovieInfo ret =  new MovieInfo();
		ret.setRecieveResult(resultCode);
		if (resultCode == 0) {
			ret.setSaveFileFullPath(fullPath);
		}
		return ret;
	}
	
	/**
	 * Movie file request callback handler.
	 */
	public interface GetMovieDataCallbackHandler extends ICallbackHandler<MovieInfo> {
		
	}
}
