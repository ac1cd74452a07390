/*
 * A checked exception that carries only a message text.
 */
package com.alvavia.sfip.api;

public class DefaultSfipException extends Exception {
	private static final long serialVersionUID = -5231807260447316741L;

	public DefaultSfipException(String msg) {
		super(msg);
	}
}
