// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfDocument: the low-level document bound to a
// writer. Page content comes from the layout Document stand-in, which renders with OpenPDF.
package com.itextpdf.kernel.pdf;

public class PdfDocument {
	private final PdfWriter writer;

	public PdfDocument(PdfWriter writer) {
		this.writer = writer;
	}

	public PdfWriter getWriter() {
		return writer;
	}
}
