/*
 * Checked IOException subtype with no message, so callers can tell this failure apart from other
 * I/O errors only by its type.
 */
package com.fenmevel.util.base64;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
