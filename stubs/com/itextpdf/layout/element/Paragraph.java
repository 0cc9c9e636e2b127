// Stand-in for iText 7's com.itextpdf.layout.element.Paragraph. It collects the text and its style
// and becomes an OpenPDF paragraph when its table is laid out.
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.properties.TextAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Font;

public class Paragraph {
	private final String text;
	private PdfFont font;
	private float fontSize = 12f;
	private Color fontColor;
	private TextAlignment textAlignment = TextAlignment.LEFT;
	private float multipliedLeading = 1.2f;

	public Paragraph(String text) {
		this.text = text;
	}

	public Paragraph setFont(PdfFont font) {
		this.font = font;
		return this;
	}

	public Paragraph setFontSize(float fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public Paragraph setFontColor(Color fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public Paragraph setTextAlignment(TextAlignment textAlignment) {
		this.textAlignment = textAlignment;
		return this;
	}

	/** Line spacing as a multiple of the font size. */
	public Paragraph setMultipliedLeading(float multipliedLeading) {
		this.multipliedLeading = multipliedLeading;
		return this;
	}

	/** The OpenPDF paragraph with this text, font, colour, alignment and leading. */
	public com.lowagie.text.Paragraph toPdfParagraph() {
		Font pdfFont = (font == null) ? new Font(Font.HELVETICA, fontSize) : new Font(font.getBaseFont(), fontSize);
		if (fontColor != null) {
			pdfFont.setColor(fontColor.toAwtColor());
		}
		com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(text, pdfFont);
		paragraph.setLeading(0f, multipliedLeading);
		switch (textAlignment) {
			case CENTER:
				paragraph.setAlignment(Element.ALIGN_CENTER);
				break;
			case RIGHT:
				paragraph.setAlignment(Element.ALIGN_RIGHT);
				break;
			default:
				paragraph.setAlignment(Element.ALIGN_LEFT);
		}
		return paragraph;
	}
}
