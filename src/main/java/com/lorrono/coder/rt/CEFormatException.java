/*
 * An IOException subtype whose single constructor passes its message straight through.
 */
package com.lorrono.coder.rt;

import java.io.IOException;

@SuppressWarnings("serial")
public class CEFormatException extends IOException {
	public CEFormatException(String message) {
		super(message);
	}
}
