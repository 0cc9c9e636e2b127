/*
 * Draws each row as a floating bar that spans from the mapped VALUE to the mapped EXTENT at the
 * row's KEY, reusing the bar drawing of BarStrategy. getBarBoundaries positions the inherited
 * shape through getBarBottom and getBarTop and returns its bounds. drawPrimitive must call it
 * before painting, because shape.draw uses the bounds it has just set. Drawn bars are then
 * recorded in the hot spot map and the chart objects map.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Strategy for statistical process control chart.
 * 
 */
public class SPCBarStrategy extends BarStrategy {

	private static final long serialVersionUID = -8658555935678191314L;

	@Override
	public void drawPrimitive(AbstractGraphics g, int i, Projector projector,
			HotSpotMap map, boolean isGraphview, Object object, AbstractBarSeries series) {
		Object key = model.getValueAt(DataColumnType.KEY, i);
		Object value = model.getValueAt(DataColumnType.VALUE, i);
		Object extent = model.getValueAt(DataColumnType.EXTENT, i);
		Styles styles = (Styles) SeriesHelper.getMetaData(metaModel, model,
				DataColumnType.STYLE, i);
		// Rows lacking key, VALUE or EXTENT go to drawNoData instead of a bar.
		if (key == null || value == null || extent == null) {
			drawNoData(g, i, projector, isGraphview, key, value, null);
		} else {
			Rectangle2D barBoundaries = getBarBoundaries(i, object);
			// A null boundary means the bar lies outside the visible range, so nothing is drawn or
			// mapped.
			if (barBoundaries == null) {
				return;
			}
			// Per-row Styles metadata overrides both the strategy style and the series paint mode.
			Style style = styles != null ? styles.getStyle() : this.style;
			shape
					.draw(
							i,
							g,
							projector,
							mapper,
							style,
							styles != null ? styles.getPaintStyle().getPaintMode()
									: series.getPaintMode());

			// The hot spot and chart object entries use the drawn primitive itself, not its
			// bounding rectangle.
			Primitive shape2 = shape.getShape();
			if (!(map instanceof NullHotSpotMap)) {
				map.mapEntity(new IndexedChartElementEntity(series, metaModel,
						model, i), shape2);
			}

			ChartObjectsMap chartObjectsMap = series.getChart().container()
					.getChartObjectsMap();
			chartObjectsMap.mapChartObject(series, SeriesPaintTags.DEFAULT,
					shape2);
			if (StyleUtils.isFocused(i, style)) {
				chartObjectsMap.mapChartObject(series, SeriesPaintTags.FOCUS,
						shape2);
			}
		}
	}

	@Override
	public double getBarBottom(int i, Object object) {
		// The bar's base is the mapped VALUE rather than an axis baseline, so each bar floats
		// between VALUE and EXTENT.
		Object value = model.getValueAt(DataColumnType.VALUE, i);
		switch (orientation) {
		case VERTICAL:
			return yMapper.map(value);
		default:
			return xMapper.map(value);
		}
	}

	/**
	 * Returns the bounds of the bar.
	 * 
	 * @param i
	 *            bar index
	 * @param object
	 *            not used
	 */
	@Override
	protected Rectangle2D getBarBoundaries(int i, Object object) {
		Object key = model.getValueAt(DataColumnType.KEY, i);
		// Both key and yKey read the KEY column; the orientation decides which mapper maps it.
		Object yKey = model.getValueAt(DataColumnType.KEY, i);
		double barWidth = getBarWidth(i);
		Transformation restoreTransform = getBarTransformation(size,
				barWidth);
		switch (orientation) {
		case HORIZONTAL: {
			double mappedAxisY = yMapper.map(yKey);
			if (isBarInvisible(size, mappedAxisY)) {
				return null;
			}
			double y = getBarBottom(i, object);
			double yt = getBarTop(i);
			// Bounds are set from the mapped values and then transformed first by the bar
			// transformation and then by a -90 degree rotation, in that order.
			shape.setBounds(y, mappedAxisY + barWidth / 2, barWidth,
					yt - y);

			shape.transform(restoreTransform);

			Transformation transform = new Transformation(Math.toRadians(-90));
			shape.transform(transform);
			break;
		}
		case VERTICAL: {
			double mappedAxisX = xMapper.map(key);
			if (isBarInvisible(size, mappedAxisX)) {
				return null;
			}
			double y = getBarBottom(i, object);
			double yt = getBarTop(i);
			// The bar is centred on the mapped key: key 0.5 and width 0.1 give a bar from 0.45 to
			// 0.55, with height EXTENT minus VALUE in mapped units.
			shape.setBounds(mappedAxisX - barWidth / 2, y, barWidth,
					yt - y);
			break;
		}
		default:
			break;
		}
		// A new rectangle is built from the shape bounds; for any other orientation the shape
		// keeps the bounds it had before.
		return new Rectangle2D(shape.getShape().getBounds2D());
	}

	@Override
	public double getBarTop(int i) {
		// EXTENT marks the far end of the bar and is mapped with the value-axis mapper for the
		// orientation.
		Object extent = model.getValueAt(DataColumnType.EXTENT, i);
		switch (orientation) {
		case VERTICAL:
			return yMapper.map(extent);
		default:
			return xMapper.map(extent);
		}
	}

	/**
	 * Get the default bar shape.
	 * 
	 */
	@Override
	public Shape2D getDefaultShape() {
		return Shapes.BAR_SHAPE.getShape();
	}

}
