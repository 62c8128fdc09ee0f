package jp.co.belnonex.ten.common.sqlite;

/**
 * テーブルのEntityを表すマーカーインタフェース。
 */
public interface ISQLiteEntity {
}
