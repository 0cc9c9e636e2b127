// Stand-in for Star Micronics' com.starmicronics.stario.StarIOPortException (StarIO is not served
// by any registry): a port could not be opened, written or read.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {
	public StarIOPortException(String message) {
		super(message);
	}

	public StarIOPortException(String message, Throwable cause) {
		super(message, cause);
	}
}
