// Stand-in for iText 7's com.itextpdf.layout.borders.Border: the colour and width of a cell border.
// Table cells hand both to OpenPDF.
package com.itextpdf.layout.borders;

import com.itextpdf.kernel.colors.Color;

public abstract class Border {
	private final Color color;
	private final float width;

	protected Border(Color color, float width) {
		this.color = color;
		this.width = width;
	}

	public Color getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}
}
