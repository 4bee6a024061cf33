/*
 * Checked exception type that only forwards an optional message and cause to Exception, adding no
 * state of its own.
 */
package com.elnolia.exception;

public class XNetException extends Exception{
	private static final long serialVersionUID = 1L;

	public XNetException() {
	}

	public XNetException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public XNetException(String detailMessage) {
		super(detailMessage);
	}

	public XNetException(Throwable throwable) {
		super(throwable);
	}
}
