// Stand-in for iText 7's com.itextpdf.kernel.geom.PageSize: a page size in points (1/72 inch).
package com.itextpdf.kernel.geom;

public class PageSize {
	/** ISO A4, 210 x 297 mm. */
	public static final PageSize A4 = new PageSize(595, 842);

	private final float width;
	private final float height;

	public PageSize(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
