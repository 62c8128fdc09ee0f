/*
 * Queues requests to a drive recorder to fetch a settings file or to announce one for sending.
 * Each request builds a MsgQueue node with a function id, a command id, the registered callback
 * handler and a parameter buffer, then passes it to ConnectDR.requestCommand. The matching setter
 * must be called before each request kind, or the request returns -1 and queues nothing. A return
 * of 0 only means the node was handed over, and the outcome reaches the registered handler.
 * createResult builds the SettingFileInfo for a fetch result.
 */
package jp.co.belnonex.ten.api.functions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import jp.co.belnonex.ten.api.beans.ResultInt;
import jp.co.belnonex.ten.api.beans.SettingFileInfo;
import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.utils.BinaryUtils;
import jp.co.belnonex.ten.api.constants.Const;
import jp.co.belnonex.ten.api.functions.queue.MsgQueue;

public final class SettingFileRequest {

	/**
	 * リクエスト時コールバック
	 */
	private GetSettingFileRequestCallbackHandler getSettingFileRequestCallbackHandler = null;

	/**
	 * リクエスト時コールバック
	 */
	private SendSettingFileRequestCallbackHandler sendSettingFileRequestCallbackHandler = null;

	/**
	 * 設定ファイル取得を依頼します。
	 *
	 * 依頼時にコールバックインターフェースを登録します。
	 *
	 * @param fileType ファイルタイプ
	 * @return 0:成功、 0以外:失敗
	 */
	public final int getSettingFile(final Const.FileType fileType) {

		if (this.getSettingFileRequestCallbackHandler == null) {
			return -1;
		}

		// パラメータ
		final byte[] param = new byte[]{fileType.code()};
		final ByteBuffer paramBuff = ByteBuffer.wrap(param);
		paramBuff.flip();

		// メッセージ
		final MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.REQ_SETTING_FILE);
		node.setCallbakHandler(this.getSettingFileRequestCallbackHandler);
		node.setCmdId(Const.CmdId.GET_SETTING);
		node.setContainer(paramBuff);

		ConnectDR.requestCommand(node);

		return 0;
	}

	/**
	 * 設定ファイル送信を依頼します。
	 *
	 * 依頼時にコールバックインターフェースを登録します。
	 *
	 * @param uploadFileFullPath アップロードファイルフルパス
	 * @return 0:成功、 -1:コールバック未登録、 -2:ファイル読み込み失敗
	 */
	public int sendSettingFile(final String uploadFileFullPath) {
		if (this.sendSettingFileRequestCallbackHandler == null) {
			return -1;
		}

		FileInputStream fileInputStream = null;
		// 設定ファイルの読み込み
		int size, crc;
		try {
			// For a file stream, available() gives the bytes left in the file, so the buffer is
			// sized to the whole file and the CRC-16 covers all of it.
			fileInputStream = new FileInputStream(new File(uploadFileFullPath));
			size = fileInputStream.available();
			final ByteBuffer byteBuffer = ByteBuffer.allocate(size);
			fileInputStream.read(byteBuffer.array());
			crc = BinaryUtils.calcCRC16Ex(byteBuffer.array());
		} catch (final IOException e) {
			return -2;
		} finally {
			// A failed close also returns -2, even after the read and CRC succeeded, because a
			// return in finally replaces the normal path.
			try {
				if (fileInputStream != null) {
					fileInputStream.close();
				}
			} catch (final IOException e) {
				return -2;
			}
		}

		// パラメータ
		final ByteBuffer paramBuff = ByteBuffer.allocate(1 + 4 + 2);
		paramBuff.put((byte) 0);
		paramBuff.putInt(size);
		paramBuff.putShort((short) crc);
		// flip sets the limit to the 7 bytes written and rewinds to position 0.
		paramBuff.flip();

		// メッセージ
		final MsgQueue.MsgNode node = new MsgQueue.MsgNode(Const.FuncId.SEND_SETTING_FILE);
		node.setCallbakHandler(this.sendSettingFileRequestCallbackHandler);
		node.setCmdId(Const.CmdId.SEND_SETTING);
		node.setContainer(paramBuff);

		ConnectDR.requestCommand(node);

		return 0;
	}

	/**
	 * コールバックインターフェースを登録します。<BR>
	 *
	 * @param getSettingFileRequestCallbackHandler 設定ファイル取得依頼時コールバック通知で使用するコールバックインターフェース<BR>
	 * nullの場合、設定ファイル取得依頼は失敗します。
	 */
	public void setGetSettingFileRequestCallbackHandler(final GetSettingFileRequestCallbackHandler getSettingFileRequestCallbackHandler) {
		this.getSettingFileRequestCallbackHandler = getSettingFileRequestCallbackHandler;
	}

	/**
	 * コールバックインターフェースを登録します。<BR>
	 *
	 * @param sendSettingFileRequestCallbackHandler 設定ファイル送信依頼時コールバック通知で使用するコールバックインターフェース<BR>
	 * nullの場合、設定ファイル送信依頼は失敗します。
	 */
	public void setSendSettingFileRequestCallbackHandler(final SendSettingFileRequestCallbackHandler sendSettingFileRequestCallbackHandler) {
		this.sendSettingFileRequestCallbackHandler = sendSettingFileRequestCallbackHandler;
	}

	public interface GetSettingFileRequestCallbackHandler extends ICallbackHandler<SettingFileInfo> { }

	public interface SendSettingFileRequestCallbackHandler extends ICallbackHandler<ResultInt> { }

	/**
	 * 設定ファイル取得の結果を編集する
	 *
	 * @param recieveResult リクエスト時コールバック通知の戻り値
	 * @param saveFileFullPath ダウンロードファイルフルパス
	 * @return コールバック通知の戻り値にセットする値
	 */
	public final static SettingFileInfo createResult(final byte recieveResult, final String saveFileFullPath) {
		final SettingFileInfo settingFileInfo = new SettingFileInfo();
		settingFileInfo.setRecieveResult(recieveResult);
		// For a non-zero result the save path stays unset, so callers get a path only on success.
		if (recieveResult == 0) {
			settingFileInfo.setSaveFileFullPath(saveFileFullPath);
		}
		return settingFileInfo;
	}

}
