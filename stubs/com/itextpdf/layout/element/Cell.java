// Stand-in for iText 7's com.itextpdf.layout.element.Cell. It collects content and style and
// becomes an OpenPDF PdfPCell when its table is laid out. Like the original, a cell has 2pt padding
// and a thin border unless told otherwise.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.properties.VerticalAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

public class Cell {
	private final int rowspan;
	private final int colspan;
	private final List<Paragraph> content = new ArrayList<>();
	private Color backgroundColor;
	private Border border;
	private float paddingTop = 2f;
	private float paddingRight = 2f;
	private float paddingBottom = 2f;
	private float paddingLeft = 2f;
	private VerticalAlignment verticalAlignment;
	/** Fixed height in points; 0 lets the content decide. */
	private float height;

	public Cell() {
		this(1, 1);
	}

	public Cell(int rowspan, int colspan) {
		this.rowspan = rowspan;
		this.colspan = colspan;
	}

	public Cell add(Paragraph paragraph) {
		content.add(paragraph);
		return this;
	}

	public Cell setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		return this;
	}

	public Cell setBorder(Border border) {
		this.border = border;
		return this;
	}

	public Cell setPadding(float padding) {
		paddingTop = padding;
		paddingRight = padding;
		paddingBottom = padding;
		paddingLeft = padding;
		return this;
	}

	public Cell setPaddingTop(float padding) {
		paddingTop = padding;
		return this;
	}

	public Cell setPaddingBottom(float padding) {
		paddingBottom = padding;
		return this;
	}

	public Cell setPaddingLeft(float padding) {
		paddingLeft = padding;
		return this;
	}

	public Cell setPaddingRight(float padding) {
		paddingRight = padding;
		return this;
	}

	public Cell setVerticalAlignment(VerticalAlignment verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
		return this;
	}

	public Cell setHeight(float height) {
		this.height = height;
		return this;
	}

	public int getColspan() {
		return colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	/** The OpenPDF cell with this content, spans, colours, border, padding and height. */
	public PdfPCell toPdfPCell() {
		PdfPCell cell = new PdfPCell();
		cell.setRowspan(rowspan);
		cell.setColspan(colspan);
		for (Paragraph paragraph : content) {
			cell.addElement(paragraph.toPdfParagraph());
		}
		if (backgroundColor != null) {
			cell.setBackgroundColor(backgroundColor.toAwtColor());
		}
		// A null border, including one passed to setBorder(null), leaves the PdfPCell's own
		// default box border in this stub, unlike iText 7, where setBorder(null)
		// (Border.NO_BORDER) removes the cell's border.
		if (border != null) {
			cell.setBorder(Rectangle.BOX);
			cell.setBorderColor(border.getColor().toAwtColor());
			cell.setBorderWidth(border.getWidth());
		}
		cell.setPaddingTop(paddingTop);
		cell.setPaddingRight(paddingRight);
		cell.setPaddingBottom(paddingBottom);
		cell.setPaddingLeft(paddingLeft);
		if (verticalAlignment == VerticalAlignment.MIDDLE) {
			cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
		}
		if (height > 0) {
			cell.setFixedHeight(height);
		}
		return cell;
	}
}
