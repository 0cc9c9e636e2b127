// Stand-in for iText 7's com.itextpdf.kernel.pdf.PdfWriter. It opens the target file at once, as
// the original does; the layout Document stand-in has OpenPDF write the PDF into that stream.
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PdfWriter {
	private final OutputStream out;

	public PdfWriter(String filename) throws FileNotFoundException {
		out = new FileOutputStream(filename);
	}

	public OutputStream getOutputStream() {
		return out;
	}
}
