// Stand-in for iText 7's com.itextpdf.kernel.font.PdfFontFactory, built on OpenPDF. Only the
// standard PDF fonts by name ("Helvetica", "Helvetica-Bold", ...) are supported; they need no font
// file and use the WinAnsi (CP1252) encoding.
package com.itextpdf.kernel.font;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public final class PdfFontFactory {
	private PdfFontFactory() {
	}

	public static PdfFont createFont(String fontName) throws IOException {
		try {
			return new PdfFont(BaseFont.createFont(fontName, BaseFont.CP1252, BaseFont.NOT_EMBEDDED));
		} catch (DocumentException e) {
			throw new IOException("cannot load font " + fontName, e);
		}
	}
}
