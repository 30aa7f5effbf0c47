/*
 * Checked IOException subtype whose only added behaviour is passing a caller-supplied message to
 * its parent.
 */
package com.fenmevel.util.base64;

import java.io.IOException;

public class CEFormatException extends IOException {

	public CEFormatException(String s) {
		super(s);
	}
}
