package jp.co.belnonex.ten.display.beans;

import java.util.List;

import jp.co.belnonex.ten.display.utils.Const;

/**
 * Dcv000の各タブ(Dcv002/003/004)が持つ行データへのアクセス
 */
public interface IDcv000RowDataElement {

	/**
	 * @return 表示中の行データ一覧
	 */
	List<Dcv000RowData> getList();

	/**
	 * @param type リスト種類
	 * @return 指定種類の行データ一覧
	 */
	List<Dcv000RowData> getList(Const.ListType type);

	/**
	 * 基準行から指定数ずらした行を検索する
	 * @param base 基準行
	 * @param offset 行IDに加算する値
	 * @return 該当行、無い場合はnull
	 */
	Dcv000RowData serchElement(Dcv000RowData base, int offset);
}
