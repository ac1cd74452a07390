package com.alvavia.sfip.management.clioam.adapter;

/**
 * Connection state and error buffer shared by the SSH2 and SFTP adapters.
 */
public abstract class AbstractBaseAdapter {
	protected String host;
	protected int port = 22;
	protected String username;
	protected String password;
	/**
	 * Connect timeout in milliseconds
	 */
	protected int timeOut = 30000;

	private boolean connected = false;
	private StringBuffer errorBuffer = new StringBuffer();

	public abstract boolean openSession();

	public abstract void closeSession();

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public void addErrorBuffer(String error) {
		errorBuffer.append(error).append("\r\n");
	}

	public StringBuffer getErrorBuffer() {
		return errorBuffer;
	}

	public String getHost() {
		return host;
	}
}
