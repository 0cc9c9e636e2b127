// Stand-in for iText 7's com.itextpdf.layout.properties.AreaBreakType: only the break the app uses.
package com.itextpdf.layout.properties;

public enum AreaBreakType {
	NEXT_PAGE
}
