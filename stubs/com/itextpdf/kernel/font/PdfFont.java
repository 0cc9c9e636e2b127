// Stand-in for iText 7's com.itextpdf.kernel.font.PdfFont. It wraps an OpenPDF BaseFont, which the
// Paragraph stand-in turns into a sized, coloured OpenPDF Font.
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

public class PdfFont {
	private final BaseFont baseFont;

	PdfFont(BaseFont baseFont) {
		this.baseFont = baseFont;
	}

	public BaseFont getBaseFont() {
		return baseFont;
	}
}
