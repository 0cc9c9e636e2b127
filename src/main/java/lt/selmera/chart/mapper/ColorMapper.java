/*
 * Turns a value into a colour. It maps the value through an AxisMapper and that mapper's view
 * range to a fraction. With no palette, the colour is interpolated in HSB between a first and last
 * colour, red and green by default. With a palette, the nearest entry is picked. setMapper must be
 * called before getColor, because the mapper starts null and getColor uses it directly.
 */
package lt.selmera.chart.mapper;

import java.io.Serializable;

import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.models.DataColumnType;

/**
 * <p>
 * Konvertuoja modelio reiksmes i spalva.
 * </p>
 */
public class ColorMapper implements Serializable {
	private static final long serialVersionUID = 3460500846194157972L;

	private AxisMapper mapper = null;
	/**
	 * Stored only to be returned by getValueType.
	 */
	private DataColumnType valueType;
	private Color first = Color.red;
	private Color last = Color.green;
	private Color[] palette = null;

	public ColorMapper(DataColumnType valueType) {
		this.valueType = valueType;
	}

	public Color getColor(Object value) {
		final double componentFrom = mapper.getViewRange().getMinimum().doubleValue();
		final double componentVal = mapper.getViewRange().getMaximum().doubleValue();
		final double componentSize = (componentVal - componentFrom);
		// The mapped fraction is placed inside the view range. Example: view range [0.2, 0.6] and
		// map result 0.5 give 0.5 * 0.4 + 0.2 = 0.4.
		final double perc = mapper.map(value) * componentSize + componentFrom;

		if (palette == null) {
			// spalva interpoliuojama HSB erdveje tarp pirmos ir paskutines spalvos
			final float[] min = Color.RGBtoHSB(first.getRed(), first.getGreen(), first.getBlue(), null);
			final float[] max = Color.RGBtoHSB(last.getRed(), last.getGreen(), last.getBlue(),
					null);

			// Each HSB component moves linearly. Example: red (hue 0) to green (hue 1/3) at 0.4
			// gives hue of about 0.133, and saturation and brightness stay 1.
			final float finalHue = (float) (min[0] + perc * (max[0] - min[0]));
			final float finalSat = (float) (min[1] + perc * (max[1] - min[1]));
			final float finalBri = (float) (min[2] + perc * (max[2] - min[2]));

			return Color.getHSBColor(finalHue, finalSat, finalBri);
		} else {
			// Rounds to the nearest entry. Example: 5 colours and 0.4 give round(1.6) = 2. The
			// fraction must lie in [0, 1] for the index to stay inside the array.
			final int colorIndex = (int) Math.round(perc * (palette.length - 1));
			return palette[colorIndex];
		}
	}

	public Color[] getColorPalette() {
		return palette;
	}

	public AxisMapper getMapper() {
		return mapper;
	}

	public DataColumnType getValueType() {
		return valueType;
	}

	public void setColorPalette(Color[] colorPalette) {
		this.palette = colorPalette;
	}

	public void setColors(Color first, Color last) {
		this.first = first;
		this.last = last;
	}

	/**
	 * Nustato naudojama modeli.
	 */
	public void setMapper(AxisMapper mapper) {
		this.mapper = mapper;
	}
}
