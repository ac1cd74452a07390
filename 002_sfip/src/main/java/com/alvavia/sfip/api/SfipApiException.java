/*
 * A checked exception that carries a string code beside the usual message and cause; the code is
 * fixed at construction and read back through getCode.
 */
package com.alvavia.sfip.api;

public class SfipApiException extends Exception {
	private static final long serialVersionUID = 1165876351848409310L;
	/**
	 * Only the no-argument constructor keeps this "-1" default; every other constructor overwrites
	 * it, even with null.
	 */
	private String code = "-1";

	public SfipApiException() {
	}

	public SfipApiException(String code) {
		this.code = code;
	}

	public SfipApiException(String code, Throwable cause) {
		super(cause);
		this.code = code;
	}

	public SfipApiException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public SfipApiException(String code, String msg, Throwable cause) {
		super(msg, cause);
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}
}
