/*
 * Mirrors a wrapped scale. Mark and tick positions become 1 minus the wrapped value, and
 * findNearestMark mirrors its input. Labels and mark count pass through unchanged, and any
 * sub-scale is wrapped the same way.
 */
package lt.selmera.chart.mapper;

import java.util.Locale;

class AxisScaleInverter implements AxisScale {
	private static final long serialVersionUID = 8976703489716147450L;

	private AxisScale scale;

	public AxisScaleInverter(AxisScale scale) {
		this.scale = scale;
	}

	public int findNearestMark(double map) {
		return scale.findNearestMark(1 - map);
	}

	public String getLabelAt(int i) {
		return scale.getLabelAt(i);
	}

	public String getLabelAt(int i, Locale locale) {
		return scale.getLabelAt(i, locale);
	}

	public int getMarkCount() {
		return scale.getMarkCount();
	}

	public AxisScale getSubScale() {
		final AxisScale result = scale.getSubScale();
		// A null sub-scale stays null.
		return result != null ? new AxisScaleInverter(result) : result;
	}

	public double mapMark(int i) {
		return 1 - scale.mapMark(i);
	}

	public double[] mapMarkTicks(int i) {
		// The wrapped scale's ticks for the mark, each mirrored.
		final double[] ticks = scale.mapMarkTicks(i).clone();
		for (int j = 0; j < ticks.length; j++) {
			ticks[j] = 1 - ticks[j];
		}
		return ticks;
	}

}
