// Stand-in for iText 7's com.itextpdf.layout.element.AreaBreak. Adding one to the Document starts
// a new page (NEXT_PAGE is the only type).
package com.itextpdf.layout.element;

import com.itextpdf.layout.properties.AreaBreakType;

public class AreaBreak {
	private final AreaBreakType type;

	public AreaBreak(AreaBreakType type) {
		this.type = type;
	}

	public AreaBreakType getType() {
		return type;
	}
}
