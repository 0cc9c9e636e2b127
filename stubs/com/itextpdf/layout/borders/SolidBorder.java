// Stand-in for iText 7's com.itextpdf.layout.borders.SolidBorder: a solid line of the given colour
// and width (points) on all four sides of a cell.
package com.itextpdf.layout.borders;

import com.itextpdf.kernel.colors.Color;

public class SolidBorder extends Border {
	public SolidBorder(Color color, float width) {
		super(color, width);
	}
}
