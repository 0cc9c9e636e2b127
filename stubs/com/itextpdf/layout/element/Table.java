// Stand-in for iText 7's com.itextpdf.layout.element.Table, laid out by OpenPDF's PdfPTable. The
// widths are in points; with a percentage width they only give the columns' proportions. Header
// cells become the table's first rows and repeat at the top of every page the table runs onto.
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.UnitValue;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

public class Table {
	private final float[] columnWidths;
	private final List<Cell> headerCells = new ArrayList<>();
	private final List<Cell> cells = new ArrayList<>();
	private UnitValue width;
	private float marginTop;

	public Table(float[] pointColumnWidths) {
		columnWidths = pointColumnWidths.clone();
	}

	public Table setWidth(UnitValue width) {
		this.width = width;
		return this;
	}

	public Table setMarginTop(float marginTop) {
		this.marginTop = marginTop;
		return this;
	}

	public Table addHeaderCell(Cell cell) {
		headerCells.add(cell);
		return this;
	}

	public Table addCell(Cell cell) {
		cells.add(cell);
		return this;
	}

	/** The OpenPDF table: header rows first, then the body cells in the order they were added. */
	public PdfPTable toPdfPTable() {
		PdfPTable table = new PdfPTable(columnWidths);
		if (width != null) {
			table.setWidthPercentage(width.getValue());
		} else {
			table.setTotalWidth(columnWidths);
			table.setLockedWidth(true);
		}
		table.setSpacingBefore(marginTop);
		int headerSlots = 0;
		for (Cell cell : headerCells) {
			table.addCell(cell.toPdfPCell());
			headerSlots += cell.getColspan() * cell.getRowspan();
		}
		table.setHeaderRows((headerSlots + columnWidths.length - 1) / columnWidths.length);
		for (Cell cell : cells) {
			table.addCell(cell.toPdfPCell());
		}
		return table;
	}
}
