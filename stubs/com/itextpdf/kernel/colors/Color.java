// Stand-in for the iText 7 colour base type (com.itextpdf.kernel.colors.Color). iText 7 is not used
// in this build; the layout stand-ins hand the drawing to OpenPDF, which takes java.awt.Color.
package com.itextpdf.kernel.colors;

public class Color {
	private final java.awt.Color awtColor;

	protected Color(int red, int green, int blue) {
		awtColor = new java.awt.Color(red, green, blue);
	}

	/** The same colour in the form OpenPDF draws with. */
	public java.awt.Color toAwtColor() {
		return awtColor;
	}
}
