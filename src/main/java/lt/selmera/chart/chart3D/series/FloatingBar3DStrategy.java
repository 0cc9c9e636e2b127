/*
 * Works out where a 3D bar sits for a floating bar series, whose bottom and top both come from
 * data rather than from a fixed axis level. getBarTop adds the mapped value, the mapped EXTENT and
 * the mapped base value, then subtracts twice the mapper's zero value. It reads the VALUE column
 * when the orientation is vertical and the KEY column otherwise. getBarBottom does the same, with
 * the inherited getBottomBarTop in place of the mapped value. getTransformation turns the two into
 * a height, divides width and depth by the projector's chart scale, clips the bar at both ends of
 * the unit range along x and z, and shifts the result so that range is centred on the origin.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Transformation3D;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Orientation;

/**
* Strategy used by <code>Bar3DSeries</code> instances to draw bars floating from a predefined base.
* */
public class FloatingBar3DStrategy<ChartProjector extends Projector> extends Bar3DStrategy<ChartProjector> {

	private static final long serialVersionUID = -5269060230029987587L;

	@Override
	public double getBarBottom(int i, Object baseValue) {
		double zeroLevelTop = 0;
		AxisMapper mapper = xMapper;
		final Object extent = model.getValueAt(DataColumnType.EXTENT, i);

		// HORIZONTAL falls through to default, so every orientation other than VERTICAL measures
		// along the x mapper and the KEY column.
		switch (orientation) {
		case VERTICAL:
			mapper = yMapper;
			zeroLevelTop = getBottomBarTop(i, DataColumnType.VALUE, mapper, baseValue) + mapper.map(extent) + mapper.map(baseValue);
			break;
		case HORIZONTAL:

		default:
			mapper = xMapper;
			zeroLevelTop = getBottomBarTop(i, DataColumnType.KEY, mapper, baseValue) + mapper.map(extent) + mapper.map(baseValue);
			break;
		}
		return zeroLevelTop - getZeroValue(mapper) * 2;
	}

	@Override
	public double getBarTop(int i) {
		final Object extent = model.getValueAt(DataColumnType.EXTENT, i);
		return getBarTopValue(i, extent);
	}

	protected double getBarTopValue(int i, final Object extent) {
		double barTop = 0;
		AxisMapper mapper = xMapper;

		switch (orientation) {
		case VERTICAL:
			mapper = yMapper;
			barTop = mapper.map(model.getValueAt(DataColumnType.VALUE, i)) + mapper.map(extent) + mapper.map(baseValue);
			break;
		case HORIZONTAL:

		default:
			mapper = xMapper;
			barTop = mapper.map(model.getValueAt(DataColumnType.KEY, i)) + mapper.map(extent) + mapper.map(baseValue);
			break;
		}

		// For example, with a zero value of 0.1 and summed terms of 0.3 + 0.2 + 0.1 = 0.6, the top
		// is 0.6 - 0.2 = 0.4.
		return barTop - getZeroValue(mapper) * 2;
	}

	@Override
	protected Transformation3D getTransformation(Orientation orientation, int i, int dataIndex, double width, double depth,
			ChartProjector projector) {

		Projector3D p3D = (Projector3D) projector;

		double barBottom = getBarBottom(dataIndex, baseValue);
		// A bottom below 0 is raised to 0, and the height below is measured from this clamped
		// bottom, so the bar is shortened rather than moved.
		if (barBottom < 0) {
			barBottom = 0;
		}

		width /= p3D.getChartScaleX();

		double height = getBarTop(dataIndex) - barBottom;

		double correctedDepth = depth / p3D.getChartScaleZ();

		double dx = xMapper.map(model.getValueAt(DataColumnType.KEY, dataIndex));

		// clip the bar width at the chart edges
		if (dx - width / 2 <= 0) {
			// newWidth is the part of the bar right of 0, and the centre moves right by half the
			// cut. For example, width 0.2 at dx 0.05 gives newWidth 0.15 and dx 0.075, so the bar
			// spans 0 to 0.15. A negative newWidth returns null and yields no transformation.
			double newWidth = width / 2 + dx;
			if (newWidth >= 0) {
				dx += (width - newWidth) / 2;
				width = newWidth;
			} else {
				return null;
			}
		} else if (dx + width / 2 >= 1) {
			// This mirrors the left edge: width 0.2 at dx 0.95 gives newWidth 0.15 and dx 0.925,
			// so the bar spans 0.85 to 1.
			double newWidth = 1 - dx + width / 2;
			if (newWidth >= 0) {
				dx -= (width - newWidth) / 2;
				width = newWidth;
			} else {
				return null;
			}
		}

		// Depth is positioned by the EXTRA column through zMapper and clipped against 0 and 1 the
		// same way as width.
		double dz = zMapper.map(model.getValueAt(DataColumnType.EXTRA, dataIndex));

		// clip the bar depth at the chart edges
		if (dz - correctedDepth / 2 <= 0) {
			double newDepth = correctedDepth / 2 + dz;
			if (newDepth >= 0) {
				dz += (correctedDepth - newDepth) / 2;
				correctedDepth = newDepth;
			} else {
				return null;
			}
		} else if (dz + correctedDepth / 2 >= 1) {
			double newDepth = 1 - dz + correctedDepth / 2;
			if (newDepth >= 0) {
				dz -= (correctedDepth - newDepth) / 2;
				correctedDepth = newDepth;
			} else {
				return null;
			}
		}

		// Subtracting 0.5 from dx and dz moves the unit range to -0.5..0.5; barBottom is passed
		// unshifted and the three trailing arguments are zero.
		return new Transformation3D(width, height, correctedDepth, dx - 0.5, barBottom, dz - 0.5, 0, 0, 0);
	}
}
