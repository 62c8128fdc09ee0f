package jp.co.belnonex.ten.api.common.queue;

/**
 * キューデータの目印
 */
public interface INode {
}
