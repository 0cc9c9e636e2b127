// Stand-in for iText 7's com.itextpdf.layout.properties.VerticalAlignment: only the alignment the
// app uses.
package com.itextpdf.layout.properties;

public enum VerticalAlignment {
	MIDDLE
}
