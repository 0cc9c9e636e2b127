// Stand-in for iText 7's com.itextpdf.layout.Document, written with OpenPDF: blocks are laid out
// top to bottom onto pages of the given size, a table that does not fit continues on the next page,
// and close() finishes the PDF file.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.AreaBreak;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.properties.AreaBreakType;
import com.lowagie.text.Rectangle;

public class Document {
	private final com.lowagie.text.Document document;

	public Document(PdfDocument pdfDoc, PageSize pageSize) {
		document = new com.lowagie.text.Document(new Rectangle(pageSize.getWidth(), pageSize.getHeight()));
		com.lowagie.text.pdf.PdfWriter.getInstance(document, pdfDoc.getWriter().getOutputStream());
	}

	/** iText's order (top, right, bottom, left); applies to pages not yet started. */
	public void setMargins(float top, float right, float bottom, float left) {
		document.setMargins(left, right, top, bottom);
	}

	public Document add(Table table) {
		open();
		document.add(table.toPdfPTable());
		return this;
	}

	public Document add(AreaBreak areaBreak) {
		open();
		if (areaBreak.getType() == AreaBreakType.NEXT_PAGE) {
			document.newPage();
		}
		return this;
	}

	public void close() {
		open();
		document.close();
	}

	private void open() {
		if (!document.isOpen()) {
			document.open();
		}
	}
}
