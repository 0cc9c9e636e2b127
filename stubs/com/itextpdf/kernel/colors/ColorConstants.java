// Stand-in for iText 7's com.itextpdf.kernel.colors.ColorConstants: only the colour the app uses.
package com.itextpdf.kernel.colors;

public final class ColorConstants {
	public static final Color WHITE = new DeviceRgb(255, 255, 255);

	private ColorConstants() {
	}
}
