package com.alvavia.sfip.monitor.conf;

/**
 * Asip节点配置参数对象
 */
public class AsipNode {
	private String ip;
	private int port;
	private String userName;
	private String password;
	private String passphrase;

	/**
	 * Passphrase and keyFileName stay null with both constructors; NodeConf.load always sets them,
	 * using "" when not configured.
	 */
	private String keyFileName;

	/**
	 * Port stays 0 until set; NodeConf.load uses 22 when no port is configured for a node.
	 */
	public AsipNode() {
	}

	/**
	 * @param ip
	 * @param port
	 * @param userName
	 * @param password
	 */
	public AsipNode(String ip, int port, String userName, String password) {
		this.ip = ip;
		this.port = port;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		// When loaded by NodeConf.load, this holds the decrypted text if decryption succeeded,
		// otherwise the configured value.
		return password;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * @param ip
	 *            the ip to set
	 */
	public void setIp(String ip) {
		this.ip = ip;
	}

	/**
	 * @return the passphrase
	 */
	public String getPassphrase() {
		return passphrase;
	}

	/**
	 * @param passphrase
	 *            the passphrase to set
	 */
	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	/**
	 * @return the keyFileName
	 */
	public String getKeyFileName() {
		return keyFileName;
	}

	/**
	 * @param keyFileName
	 *            the keyFileName to set
	 */
	public void setKeyFileName(String keyFileName) {
		this.keyFileName = keyFileName;
	}

}
