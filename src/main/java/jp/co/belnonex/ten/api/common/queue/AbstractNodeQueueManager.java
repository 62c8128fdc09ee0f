/*
 * Keeps a bounded priority queue of nodes behind synchronized methods, so several threads can
 * share one instance. A subclass must call createNewQueue before add, next or removeAll, because
 * the queue starts as null. Each node is wrapped with a rising sequence number, which keeps nodes
 * that compare equal in first-in-first-out order.
 */
package jp.co.belnonex.ten.api.common.queue;

import java.util.PriorityQueue;

/**
 * 優先順位付きキュー（スレッドセーフ）.<br>
 * compareToの小さいノードから取り出し、同順位は追加順.<br>
 */
public abstract class AbstractNodeQueueManager<T extends INode> {

	private PriorityQueue<Entry<T>> queue = null;

	private int capacity = 0;

	/** 追加順 */
	private long sequence = 0L;

	/**
	 * キューを作り直す
	 * @param capacity 最大件数
	 */
	protected synchronized void createNewQueue(final int capacity) {
		this.capacity = capacity;
		this.queue = new PriorityQueue<Entry<T>>();
		this.sequence = 0L;
	}

	/**
	 * @return false:満杯
	 */
	public synchronized boolean add(final T node) {
		// With capacity 0 every node is rejected. When the queue is full, the new node is dropped
		// instead of blocking.
		if (this.queue.size() >= this.capacity) {
			return false;
		}
		return this.queue.add(new Entry<T>(node, this.sequence++));
	}

	/**
	 * 待たずに先頭を取り出す
	 * @return 空ならnull
	 */
	public synchronized T next() {
		final Entry<T> entry = this.queue.poll();
		return (entry == null) ? null : entry.node;
	}

	public synchronized void removeAll() {
		this.queue.clear();
	}

	private static final class Entry<T> implements Comparable<Entry<T>> {
		private final T node;
		private final long seq;

		private Entry(final T node, final long seq) {
			this.node = node;
			this.seq = seq;
		}

		@SuppressWarnings("unchecked")
		@Override
		public int compareTo(final Entry<T> o) {
			// PriorityQueue alone does not keep insertion order, so ties fall back to seq. Two
			// equal nodes added as 3 and 5 come out with 3 first, and nodes that are not
			// Comparable come out purely in order of addition.
			final int c = (this.node instanceof Comparable) ? ((Comparable<T>) this.node).compareTo(o.node) : 0;
			return (c != 0) ? c : Long.compare(this.seq, o.seq);
		}
	}
}
