package jp.co.belnonex.ten.api.common.callback;

/**
 * コールバックに渡す結果の目印
 */
public interface IResult {
}
