package com.jalbevel.fruitvegonline;

/**
 * Fixed-width receipt columns in the C printf style. PrintUtil only builds "%[-]W.Ps" formats
 * with String arguments, and String.format pads and truncates those the same way: W is the
 * column width, P cuts longer text, '-' left-aligns.
 */
public class PrintfFormat {

	private String fmt;

	public PrintfFormat(String fmt) {
		this.fmt = fmt;
	}

	/**
	 * For a one-column format, e.g. "%-32.32s".
	 */
	public String sprintf(String s) {
		return String.format(fmt, s);
	}

	/**
	 * For the multi-column formats; one element per column.
	 */
	public String sprintf(Object[] o) {
		return String.format(fmt, o);
	}
}
