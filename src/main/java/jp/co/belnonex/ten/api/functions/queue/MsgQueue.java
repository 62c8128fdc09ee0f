/*
 * Provides a single process-wide message queue built on AbstractNodeQueueManager. The private
 * constructor sets the queue's capacity to 65,535 once, during class initialization. Each MsgNode
 * carries a function id fixed at construction, a command id, a priority, a callback handler, a
 * ByteBuffer payload and an untyped extra slot. Nodes compare by priority alone. A shared atomic
 * counter stamps each node with a sequence number cut to a short. ReceiveFileInfo holds a file's
 * total size and bytes read, with no checks.
 */
package jp.co.belnonex.ten.api.functions.queue;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.belnonex.ten.api.common.callback.ICallbackHandler;
import jp.co.belnonex.ten.api.common.queue.AbstractNodeQueueManager;
import jp.co.belnonex.ten.api.common.queue.INode;
import jp.co.belnonex.ten.api.constants.Const;

/**
 * メッセージキュー.<br>
 * <p>
 * キューデータの構造と詳細については、{@link MsgNode}のJavaDocを参照.<br>
 * キューデータの優先順位については、{@link Priority}のJavaDocを参照.<br>
 * <p>
 *
 */


public final class MsgQueue extends AbstractNodeQueueManager<MsgQueue.MsgNode> {


	/**
	 * キューキャパシティ.<br>
	 */
	private static final int QUEUE_CAPACITY = 0xffff;

 	/**
  * 順序カウンタ.<br>
  */
 private final static AtomicInteger COUNTER = new AtomicInteger(0);

	/**
	 * インスタンス.<br>
	 */
	private static final MsgQueue INSTANCE	 = new MsgQueue();



// #################################################
// ##
// ## Public Class
// ##
// #################################################



	/**
	 * ファイル受信中の管理データ.<br>
	 *
	 */
	public static final class ReceiveFileInfo {
		private int fileSize = 0;
		private int readSize = 0;

		/**
		 * ファイルサイズ
		 */
		public int getFileSize() {
			return fileSize;
		}

		public void setFileSize(int fileSize) {
			this.fileSize = fileSize;
		}

		/**
		 * 読み取り済みのファイルサイズ
		 */
		public int getReadSize() {
			return readSize;
		}

		public void setReadSize(int readSize) {
			this.readSize = readSize;
		}

	}


// #################################################
// ##
// ## Inner Class
// ##
// #################################################



	/**
	 * キューデータ.<br>
	 * <P>
	 * キューデータの項目 <BR>
	 * ・優先順位 <Br>
	 * ・コマンドID <br>
	 * ・ファンクションID <br>
	 * ・データコンテナ（ByteBuffer）<br>
	 * <p>
	 *
	 */
	public final static class MsgNode  implements INode, Comparable<MsgNode> {

		private final Const.FuncId funcId;
		/**
		 * Stays NONE unless setCmdId is called.
		 */
		private Const.CmdId cmdId				= Const.CmdId.NONE;
		private final short counter;
		/**
		 * NORMAL unless setPriority is called, so an unset node ranks between HIGH and LOW.
		 */
		private Priority priority		= Priority.NORMAL;
		private ICallbackHandler<?> callbakHandler = null;
		private ByteBuffer container		= null;
		/**
		 * Stored and returned as given, with no type or meaning checked here.
		 */
		private	Object reserve1 = null;	// reserved

		/**
	  	* コンストラクタ
	  	* @param fid ファンクションID
	  	*/
		public MsgNode(Const.FuncId fid) {
			this.funcId = fid;
			// getAndIncrement gives each construction a distinct int even across threads, but the
			// short cast keeps only the low 16 bits. For example, 32,768 becomes -32,768 and
			// 65,536 becomes 0, so counters repeat every 65,536 nodes.
			this.counter = (short)COUNTER.getAndIncrement();
		}

		/**
		 * ファンクションIDの取得.<br>
		 * @return ファンクションID
		 */
		public Const.FuncId getFuncId() {
			return this.funcId;
		}

		/**
		 * コマンドIDの取得.<br>
		 * @return コマンドID
		 */
		public Const.CmdId getCmdId() {
			return cmdId;
		}


		/**
		 * コマンドIDの設定
		 * @param cmdId コマンドID
		 */
		public void setCmdId(Const.CmdId cmdId) {
			this.cmdId = cmdId;
		}

		/**
		 * カウンタの取得
		 */
		public short getCounter() {
			return this.counter;
		}

		/**
		 * 優先順位の取得.<br>
		 * @return 優先順位
		 */
		public Priority getPriority() {
			return priority;
		}

		/**
		 * 優先順位を設定する
		 * @param priority 優先順位
		 */
		public void setPriority(Priority priority) {
			this.priority = priority;
		}

		/**
		 * コールバック処理の実装を返す.<br>
		 * @return コールバック処理の定義
		 */
		public ICallbackHandler<?> getCallbakHandler() {
			return callbakHandler;
		}

		/**
		 * コールバック処理の実装を設定する.<br>
		 * @param callbakHandler コールバック処理の定義
		 */
		public void setCallbakHandler(ICallbackHandler<?> callbakHandler) {
			this.callbakHandler = callbakHandler;
		}

		/**
		 * コンテナの取得<br>
		 * @return コンテナ
		 */
		public ByteBuffer getContainer() {
			return container;
		}

		/**
		 * コンテナの設定
		 * @param container コンテナ
		 */
		public void setContainer(ByteBuffer container) {
			this.container = container;
		}

		/**
		 * 予備1の取得.<br>
		 * @return reserve1 予備1
		 */
		public Object getReserve1() {
			return reserve1;
		}

		/**
		 * 予備1の設定
		 * @param reserve1 予備1
		 */
		public void setReserve1(Object reserve1) {
			this.reserve1 = reserve1;
		}



		@Override
		public int compareTo(MsgNode o) {
			// Compares enum ordinals. HIGH (0) against LOW (2) gives a negative result, so HIGH
			// ranks first. Equal priorities give 0 regardless of counter.
			return Integer.compare(this.priority.ordinal(), o.getPriority().ordinal());
		}

		@Override
		public String toString() {
			// The container, callback and extra slot are left out of the text.
			StringBuilder sb = new StringBuilder();
			sb.append(this.getClass().getSimpleName()).append(':');
			sb.append("function id=").append(this.funcId).append(',');
			sb.append("priority=").append(this.priority).append(',');
			sb.append("cmdId=").append(this.cmdId).append(',');
			sb.append("counter=").append(this.counter);
			return sb.toString();
		}
	}

	/**
	 * キューデータの優先順位.<br>
	 */
	public enum Priority {
		/**
		 * compareTo uses declaration order, so reordering these constants changes how nodes rank.
		 */
		HIGH,
		NORMAL,
		LOW
	}



// #################################################
// ##
// ## Constructor
// ##
// #################################################



	private MsgQueue() {
		// Capacity 0xffff, or 65,535 nodes.
		createNewQueue(QUEUE_CAPACITY);
	}



// #################################################
// ##
// ## Public Method
// ##
// #################################################


	/**
	 * キューマネージャのインスタンスを返す
	 * @return キューマネージャーのインスタンス（ユニーク）
	 */
	public static MsgQueue getInstance() {
		// Always the same object, built by the static initializer after COUNTER.
		return INSTANCE;
	}

}
