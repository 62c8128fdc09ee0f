/*
 * Holds the settings for one recorder connection: address, command and data ports, the local save
 * root and the password. None of them is checked, and each is null or zero until set.
 */
package jp.co.belnonex.ten.api.beans;

/**
 * 接続要求
 */
public class ConnectRequest {

	/** 接続先アドレス */
	private String address = null;
	/** コマンド回線のポート */
	private int portNo1;
	/** データ回線のポート */
	private int portNo2;
	/** 保存先ルート（区切り文字で終わること） */
	private String rootPath = null;
	/** パスワード */
	private String password = null;

	public String getAddress() {
		return this.address;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public int getPortNo1() {
		return this.portNo1;
	}

	public void setPortNo1(final int portNo1) {
		this.portNo1 = portNo1;
	}

	public int getPortNo2() {
		return this.portNo2;
	}

	public void setPortNo2(final int portNo2) {
		this.portNo2 = portNo2;
	}

	/**
	 * The root is joined to file names by plain concatenation, not path joining. Root "dl/" with
	 * name "a.mp4" gives "dl/a.mp4", but root "dl" gives "dla.mp4".
	 */
	public String getRootPath() {
		return this.rootPath;
	}

	public void setRootPath(final String rootPath) {
		this.rootPath = rootPath;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(final String password) {
		this.password = password;
	}
}
