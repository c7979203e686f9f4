/*
 * Checked exception with a cause; DecoderFactory throws it when it cannot create a decoder.
 */
package com.dalvalio.exception;

public class CallHomeException extends Exception {

	private static final long serialVersionUID = 1L;

	public CallHomeException(String message, Throwable cause) {
		super(message, cause);
	}
}
