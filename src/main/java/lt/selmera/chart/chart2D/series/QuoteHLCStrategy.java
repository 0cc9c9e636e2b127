/*
 * Draws each complete row of the series model as a vertical line from the EXTENT position to the
 * VALUE position, plus a horizontal tick to the right at the EXTRA2 position. draw first derives
 * one tick width in mapped key units from the gaps between up to ten leading keys. It then walks
 * the rows in order, asks createLines for screen lines, and paints each line and records it in the
 * hot spot and chart object maps. createLines keeps its intermediate coordinates in the scratch
 * points p1, p2 and np, and subclasses can override it to change the set of lines.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.DefaultPaintTags;
import lt.selmera.chart.style.tags.StockSeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;

/**
 * Draws stock quotes with HLC bars.
 * 
 */
public class QuoteHLCStrategy<ChartProjector extends Projector> extends
		AbstractQuoteStrategy<ChartProjector> {

	private static final long serialVersionUID = -2022783772403258691L;

	/**
	 * Scratch points reused by every projectPoint call in createLines; each call overwrites them,
	 * so coordinates must be read out before the next projection.
	 */
	protected Point2D p1 = new Point2D(0, 0);

	protected Point2D p2 = new Point2D(0, 0);

	protected Point2D np = new Point2D(0, 0);

	/**
	 * Fraction of the narrowest mapped key gap that is used as the tick width; setRelativeWidth
	 * keeps it between 0 and 1.
	 */
	private double relativeWidth = 2d / 3d;

	/**
	 * size is the tick width in mapped key units, and the tick reaches half of it to the right of
	 * the key; all projected coordinates are floored to whole pixels.
	 */
	protected Line2D[] createLines(double size, double key, double extent,
			double value, double extra, double extra2) {
		projectPoint(projector, np, p1, key, extent);
		projectPoint(projector, np, p2, key, value);
		double x1 = Math.floor(p1.x);
		double y1 = Math.floor(p1.y);
		double y2 = Math.floor(p2.y);
		projectPoint(projector, np, p1, key, extra2);
		projectPoint(projector, np, p2, key + size / 2, extra2);
		double x2 = Math.floor(p2.x);
		double y3 = Math.floor(p2.y);
		// A tick that projects to less than a pixel, as with size 0, is widened to exactly one
		// pixel; x1 100 and x2 100 give x2 101.
		if (x2 - x1 < 1) {
			x2 = x1 + 1;
		}
		Line2D line1 = new Line2D(x1, y1, x1, y2);
		Line2D line2 = new Line2D(x1, y3, x2, y3);
		return new Line2D[] { line1, line2 };
	}

	@Override
	public void draw(AbstractGraphics g, ChartProjector projector,
			PlaneMapper planeMapper, HotSpotMap map1, Style style, Object hint,
			StockSeries series) {

		ChartObjectsMap chartObjectsMap = series.getChart().container()
				.getChartObjectsMap();
		super.draw(g, projector, planeMapper, map1, style, hint, series);
		// Clipping to the projection area stops lines of rows at the edges, which still pass the
		// half-width test below, from drawing outside the plot.
		g.clip(projector.getProjectionAreaReference());

		int pointCount = model.getPointCount();
		// check only 10 items for minimal value between item keys
		ArrayList keyValues = new ArrayList();
		int n = 0;
		// Only the first pointCount - 1 rows are scanned, and each null key bumps n so the window
		// grows until ten non-null keys are collected. With fewer than two keys, keyWidth stays at
		// 1.
		for (int i = 0; i < pointCount - 1 && i < n + 10; i++) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			if (key == null) {
				n++;
				continue;
			}
			keyValues.add(key);
		}

		// check each key pair difference for minimal
		n = keyValues.size();
		double maxKeyWidth = 0;
		double keyWidth = 1; // minimal distance between keys
		for (int i = 0; i < n - 1; i++) {
			double key1 = xMapper.map(keyValues.get(i + 1));
			double key0 = xMapper.map(keyValues.get(i));
			double width = key1 - key0;
			maxKeyWidth = Math.max(maxKeyWidth, width);
			width *= relativeWidth;
			// keyWidth starts at 1, the whole mapped key range, and only shrinks; mapped keys 0.1,
			// 0.2 and 0.4 with relativeWidth 2/3 give widths 0.067 and 0.133, so keyWidth becomes
			// 0.067.
			if (width < keyWidth) {
				keyWidth = width;
			}
		}

		MinMaxValues keyMinMax = minMaxValues.get(DataColumnType.KEY);
		MinMaxValues valueMinMax = minMaxValues.get(DataColumnType.VALUE);

		boolean mapInteraction = !(map1 instanceof NullHotSpotMap);
		for (int i = 0; i < pointCount; i++) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			Object extent = model.getValueAt(DataColumnType.EXTENT, i);
			Object value = model.getValueAt(DataColumnType.VALUE, i);
			Object extra = model.getValueAt(DataColumnType.EXTRA, i);
			Object extra2 = model.getValueAt(DataColumnType.EXTRA2, i);
			// Rows missing any of the five columns are skipped without touching the min/max
			// values.
			if (key == null || extent == null || value == null || extra == null
					|| extra2 == null) {
				continue;
			}

			// Only key, EXTENT and VALUE feed the min/max values; EXTRA and EXTRA2 are drawn but
			// not counted.
			keyMinMax.setMinMax(key);
			valueMinMax.setMinMax(extent);
			valueMinMax.setMinMax(value);

			double keyMapped = xMapper.map(key);

			// check to draw
			double half = keyWidth / 2;
			// A row counts as visible while its mapped key is within half a tick of the 0 to 1
			// range; the first row beyond the right side ends draw, so later rows are neither
			// drawn nor counted.
			if (keyMapped < 0 - half) {
				continue;
			} else if (keyMapped > 1 + half) {
				return;
			} else {
				double extentMapped = yMapper.map(extent);
				double valueMapped = yMapper.map(value);
				double extra2Mapped = yMapper.map(extra2);
				double extraMapped = yMapper.map(extra);

				DefaultPaintTags basicTag = DefaultPaintTags.DEFAULT;
				// A tie between mapped EXTRA2 and EXTRA picks UP_STOCK.
				StockSeriesPaintTags paintTag = extra2Mapped < extraMapped ? StockSeriesPaintTags.DOWN_STOCK
						: StockSeriesPaintTags.UP_STOCK;

				Line2D[] shape = createLines(keyWidth, keyMapped, extentMapped,
						valueMapped, extraMapped, extra2Mapped);

				for (int j = 0; j < shape.length; j++) {
					Line2D antialiasedBounds = shape[j];
					ShapePainter.paintOutline(g, paintTag, antialiasedBounds, style,
							i);

					// Hot spot entities are built only when the map is not a NullHotSpotMap, and
					// each line gets its own entity for row i.
					if (mapInteraction) {
						map1.mapEntity(new IndexedChartElementEntity(series,
								metaModel, model, i), antialiasedBounds);
					}

					chartObjectsMap.mapChartObject(series, paintTag,
							antialiasedBounds);
					if (StyleUtils.isFocused(i, style)) {
						chartObjectsMap.mapChartObject(series,
								StockSeriesPaintTags.FOCUS, antialiasedBounds);
					}
				}
			}
		}
	}

	public double getRelativeWidth() {
		return relativeWidth;
	}

	/**
	 * Set stock bar width relative to difference of separate key values that are
	 * currently being visualized.
	 * 
	 * @param relativeWidth
	 *            relative width to be set, the value should be between
	 *            <code>0.0</code> and <code>1.0</code>
	 */
	public void setRelativeWidth(double relativeWidth) {
		// Negative values fall under the 1e-9 check and become 0, so only NaN and infinities are
		// rejected; 1.5 becomes 1.
		if (Double.isNaN(relativeWidth) || Double.isInfinite(relativeWidth)) {
			throw new IllegalArgumentException(
					"Relative width should be from range [0..1].");
		}
		// check for lower limit
		if (relativeWidth < 1e-9) {
			// treat as zero
			relativeWidth = 0;
		}

		// check for upper limit
		if (relativeWidth > 1) {
			relativeWidth = 1;
		}

		this.relativeWidth = relativeWidth;
	}

}
