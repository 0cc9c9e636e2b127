// Stand-in for iText 7's com.itextpdf.layout.properties.UnitValue. The app only creates percentages
// (table widths), so a value here is always a percentage of the available width.
package com.itextpdf.layout.properties;

public class UnitValue {
	private final float value;

	private UnitValue(float value) {
		this.value = value;
	}

	public static UnitValue createPercentValue(float percent) {
		return new UnitValue(percent);
	}

	public float getValue() {
		return value;
	}
}
