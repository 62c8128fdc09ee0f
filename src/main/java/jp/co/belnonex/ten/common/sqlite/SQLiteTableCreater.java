/*
 * Collects the create and drop statements of AppSettingDao and MovieInfoDao in the same order, so
 * a caller can run either array in a loop to build or reset those tables.
 */
package jp.co.belnonex.ten.common.sqlite;

import jp.co.belnonex.ten.common.sqlite.dao.AppSettingDao;
import jp.co.belnonex.ten.common.sqlite.dao.MovieInfoDao;

/**
 * アプリの全テーブルのcreate・drop文。
 */
public final class SQLiteTableCreater {

	/**
	 * 全テーブルのcreate table文。
	 * @return create table文の配列
	 */
	public static String[] getSqlCreateTables() {
		return new String[] { AppSettingDao.getSqlCreateTable(), MovieInfoDao.getSqlCreateTable() };
	}

	/**
	 * 全テーブルのdrop table文。
	 * @return drop table文の配列
	 */
	public static String[] getSqlDropTables() {
		return new String[] { AppSettingDao.getSqlDropTable(), MovieInfoDao.getSqlDropTable() };
	}
}
