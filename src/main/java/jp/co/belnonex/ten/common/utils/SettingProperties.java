package jp.co.belnonex.ten.common.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Properties;

/**
 * 設定ファイルを取得するためのSingletonクラスです。
 *
 * <code>initialize(AssetManager)</code>の実行後から利用可能となります。
 */
public final class SettingProperties {
	/**
	 * ファイル名：setting.properties
	 */
	public final static String FILE_NAME = "setting.properties";
	/**
	 * 自クラスのSingleton
	 */
	private static final SettingProperties INSTANCE = new SettingProperties();
	/**
	 * Properties
	 */
	private Properties props;

	/**
	 * コンストラクタ
	 */
	private SettingProperties() {

	}

	/**
	 * Singleton（自クラスのインスタンス）を返却します。
	 *
	 * @return 自クラスのインスタンス
	 */
	public final static SettingProperties getInstance() {
		return INSTANCE;
	}

	/**
	 * setting.propertiesの初期設定を行います。
	 *
	 * @param assets resources.assets
	 */
	public final void initialize(final AssetManager assets) {
		// props is assigned before load. If open fails, props stays null and a later call retries.
		// If load fails, a non-null, possibly partial props stays and is never reloaded.
		if (props != null) {
			return;
		}

		try {
			InputStream inputStream = assets.open(SettingProperties.FILE_NAME);
			try {
				props = new Properties();
				props.load(inputStream);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			Log.e(this.getClass().getSimpleName(), e.getMessage());
		}
	}

	/**
	 * keyで取得できる設定値を返却します。
	 *
	 * @param key 設定キー
	 * @return key値
	 */
	public final String getString(final String key) {
		// Throws NullPointerException until initialize has loaded the file. A missing key returns
		// null.
		return this.props.getProperty(key);
	}

	/**
	 * keyで指定されたString値をカンマ区切りの文字列として解析し配列で返却します。
	 *
	 * 例：<br />
	 * setting.properties記述内容 - <code>key=A,B,C</code><br />
	 * SettingProperties.getInstance().getStringArray("key")の結果 - {"A", "B", "C"}<br />
	 *
	 * @param key カンマ区切りの文字列の設定キー
	 * @return keyで指定可能な文字列配列値
	 */
	public final String[] getStringArray(final String key) {
		String base = getString(key);
		// A missing or empty value gives null, not an empty array.
		if (!TextUtils.isEmpty(base)) {
			return TextUtils.split(base, ",");
		} else {
			return null;
		}
	}

	/**
	 * keyで設定された値をBoolean型に変換し返却します。
	 *
	 * 設定値は以下の2種です。<br />
	 * <br />
	 * "0"... 偽<br />
	 * "1"... 真
	 *
	 * @param key boolean設定キー
	 * @return アプリケーションが解釈可能な真偽値
	 */
	public final boolean getBoolean(final String key) {
		String string = getString(key);
		if ("0".equals(string)) {
			return false;
		} else if ("1".equals(string)) {
			return true;
		} else {
			// Any other value goes through Boolean.valueOf. Only "true" (any case) is true, and a
			// missing key is false.
			return Boolean.valueOf(string);
		}
	}

	/**
	 * 指定したkeyで文字列をBigDecimalに変換しShort型に変換し返却します。
	 *
	 * 正常に変換できない場合は例外が発生する恐れがあります。
	 *
	 * @param key BigDecimal文字列値変数名
	 * @return key値のShort値
	 */
	public final short getShort(final String key) {
		// Fractions are truncated and only the low 16 bits are kept. Example: "70000" gives 4464.
		// getInteger and getLong narrow the same way.
		return getDecimal(key).shortValue();
	}

	/**
	 * 指定したkeyで文字列をBigDecimalに変換しDouble型に変換し返却します。
	 *
	 * 正常に変換できない場合は例外が発生する恐れがあります。
	 *
	 * @param key BigDecimal文字列値変数名
	 * @return key値のDouble値
	 */
	public final double getDouble(final String key) {
		return getDecimal(key).doubleValue();
	}

	/**
	 * 指定したkeyで文字列をBigDecimalに変換しLong型に変換し返却します。
	 *
	 * 正常に変換できない場合は例外が発生する恐れがあります。
	 *
	 * @param key BigDecimal文字列値変数名
	 * @return key値のLong値
	 */
	public final long getLong(final String key) {
		return getDecimal(key).longValue();
	}

	/**
	 * 指定したkeyで文字列をBigDecimalに変換しInteger型に変換し返却します。
	 *
	 * 正常に変換できない場合は例外が発生する恐れがあります。
	 *
	 * @param key BigDecimal文字列値変数名
	 * @return key値のInteger値
	 */
	public final int getInteger(final String key) {
		return getDecimal(key).intValue();
	}

	/**
	 * 指定したkeyで文字列をBigDecimalに変換し返却します。
	 *
	 * 正常に変換できない場合は例外が発生する恐れがあります。
	 *
	 * @param key BigDecimal文字列値変数名
	 * @return key値のBigDecimal値
	 */
	public final BigDecimal getDecimal(final String key) {
		// A missing key throws NullPointerException. A malformed value throws
		// NumberFormatException.
		return new BigDecimal(getString(key));
	}

	/**
	 * 指定したkeyで文字列と捉えた16進数文字列値をInteger型に変換し返却します。
	 *
	 * <code>
	 * PROP_KEY_HEX=FF
	 * getHexInteger(PROP_KEY_HEX)の値 - 255(16進数で「FF」)
	 * </code>
	 *
	 * 正常に変換できない場合は例外が発生する恐れがあります。
	 *
	 * @param key 16進数表記である文字列Integer変数名
	 * @return key値のInteger値
	 */
	public final int getHexInteger(final String key) {
		// Parsed as a long, then cut to int. Example: "FFFFFFFF" gives -1.
		return Long.valueOf(getString(key), 16).intValue();
	}

}
