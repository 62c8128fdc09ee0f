package jp.co.belnonex.ten.common.beans;

import java.io.Serializable;

/**
 * 画面遷移時に受け渡す拡張情報。<br>
 * Intent・Bundleへ{@link #getName()}をキーとしてSerializableで格納される。
 */
public interface IExtraValue extends Serializable {

	/**
	 * 拡張情報の名称(Intent・Bundleのキー)を返す。
	 * @return 拡張情報名称
	 */
	String getName();
}
