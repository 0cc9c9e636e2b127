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
import lt.selmera.math.geom.Rectangle2D;

/**
 * Draws stock quotes with candles.
 * 
 */
public class QuoteCandleStrategy<ChartProjector extends Projector> extends
		AbstractQuoteStrategy<ChartProjector> {

	private static final long serialVersionUID = -8785144197942187634L;

	// candle width relative to series items deviation
	private double relativeWidth = 2d / 3d;

	// min & max allowed candle width
	private long minWidth = 1, maxWidth = Long.MAX_VALUE;

	protected Point2D p1 = new Point2D(0, 0);

	protected Point2D p2 = new Point2D(0, 0);

	protected Point2D np = new Point2D(0, 0);

	/**
	 * Builds one candle at mapped key. The body spans key ± size/2 between the two extras, and two
	 * wicks run from the body edges to value and extent. It writes the body into frame and
	 * overwrites p1 and p2.
	 */
	protected Line2D[] createLines(double size, Rectangle2D frame, double key,
			double extent, double value, double extra, double extra2) {
		double halfSize = size / 2;
		double minY = Math.min(extra, extra2);
		double maxY = Math.max(extra, extra2);
		projectPoint(projector, np, p1, key - halfSize, minY);
		projectPoint(projector, np, p2, key + halfSize, maxY);

		double x1 = Math.floor(p1.x);
		double y1 = Math.floor(p1.y);
		double x2 = Math.floor(p2.x);
		double y2 = Math.floor(p2.y);

		// The height is y1 - y2, so it is positive only when the smaller extra projects to the
		// larger screen y.
		frame.setFrame(x1, y2, x2 - x1, y1 - y2);

		projectPoint(projector, np, p1, key, value);
		double lineX = Math.floor(p1.x);
		double valueY = Math.floor(p1.y);
		projectPoint(projector, np, p2, key, extent);
		double extentY = Math.floor(p2.y);
		// line1 joins value to the body edge at the larger extra, and line2 joins the
		// smaller-extra edge to extent.
		Line2D line1 = new Line2D(lineX, valueY, lineX, y2);
		Line2D line2 = new Line2D(lineX, y1, lineX, extentY);
		return new Line2D[] { line1, line2 };
	}

	@Override
	public void draw(AbstractGraphics g, ChartProjector projector,
			PlaneMapper planeMapper, HotSpotMap map1, Style style, Object hint,
			StockSeries series) {

		ChartObjectsMap chartObjectsMap = series.getChart().container()
				.getChartObjectsMap();

		super.draw(g, projector, planeMapper, map1, style, hint, series);
		// Clipping after the base draw keeps candles that are cut at the edges inside the
		// projection area.
		g.clip(projector.getProjectionAreaReference());

		int pointCount = model.getPointCount();

		// min distance between given key values
		double keyWidth = 1;

		// check only 10 items for minimal value between item keys
		ArrayList keyValues = new ArrayList();
		int count = 0;
		// Samples at most 10 non-null keys from the first pointCount - 1 rows, and each null key
		// widens the window by one row. With fewer than two keys, keyWidth stays 1.
		for (int i = 0; i < pointCount - 1 && i < count + 10; i++) {
			Object key = model.getValueAt(DataColumnType.KEY, i);
			if (key == null) {
				count++;
				continue;
			}
			keyValues.add(key);
		}

		// check each key pair difference for minimal
		int n = keyValues.size();
		double maxKeyWidth = 0;
		double minKeyGap = 0;
		for (int i = 0; i < n - 1; i++) {
			double key1 = xMapper.map(keyValues.get(i + 1));
			double key0 = xMapper.map(keyValues.get(i));
			double width = key1 - key0;
			maxKeyWidth = Math.max(maxKeyWidth, width);
			width *= relativeWidth;
			if (width < keyWidth) {
				// remember the projected pair with the smallest distance
				projectPoint(projector, np, p1, key1, 0);
				projectPoint(projector, np, p2, key0, 0);
				keyWidth = width;
				minKeyGap = key1 - key0;
			}
		}

		// limit width in pixels
		double maxWidth2 = p1.x - p2.x;

		// max allowed candle width, i.e. maximum width, that still does not
		// overlap neighboring candles
		double maxAllowedCandleWidth = relativeWidth * maxWidth2;
		// Converts the pixel limit back to mapped key units. With a narrowest mapped gap of 0.1, a
		// narrowest pair 30 px apart and minWidth 25, keyWidth = 0.1 * 25 / 30 ≈ 0.083. maxWidth2
		// must be read before the drawing loop, because createLines overwrites p1 and p2.
		if (minKeyGap > 0 && maxWidth2 > 0 && maxAllowedCandleWidth < minWidth) {
			keyWidth = minKeyGap * minWidth / maxWidth2;
		}
		// This is checked after the minimum, so maxWidth wins if both apply.
		if (minKeyGap > 0 && maxWidth2 > 0 && relativeWidth * maxWidth2 > maxWidth) {
			keyWidth = minKeyGap * maxWidth / maxWidth2;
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

			// A row with any missing column is neither drawn nor counted in the min/max ranges.
			if (key == null || extent == null || value == null || extra == null
					|| extra2 == null) {
				continue;
			}

			keyMinMax.setMinMax(key);
			valueMinMax.setMinMax(extent);
			valueMinMax.setMinMax(value);
			double keyMapped = xMapper.map(key);

			// check to draw
			double half = keyWidth / 2;
			// Candles that stick out of [0, 1] by up to half a width are still drawn.
			if (keyMapped < 0 - half) {
				continue;
			} else if (keyMapped > 1 + half) {
				// Returning here treats keys as ascending, so later rows are neither drawn nor
				// counted.
				return;
			} else {
				double extentMapped = yMapper.map(extent);
				double valueMapped = yMapper.map(value);
				double extra2Mapped = yMapper.map(extra2);
				double extraMapped = yMapper.map(extra);

				DefaultPaintTags basicTag = DefaultPaintTags.DEFAULT;
				StockSeriesPaintTags paintTag = extra2Mapped < extraMapped ? StockSeriesPaintTags.DOWN_CANDLE
						: StockSeriesPaintTags.UP_CANDLE;

				Rectangle2D antialiasedRectangleBounds = new Rectangle2D();
				Line2D shape[] = createLines(keyWidth,
						antialiasedRectangleBounds, keyMapped, extentMapped,
						valueMapped, extraMapped, extra2Mapped);

				// fill rectangle
				ShapePainter.paintFill(g, paintTag, paintMode,
						antialiasedRectangleBounds, style, i);
				ShapePainter.paintOutline(g, paintTag,
						antialiasedRectangleBounds, style, i);

				// Each body is registered under both DOWN_CANDLE and UP_CANDLE, whichever tag
				// painted it.
				chartObjectsMap.mapChartObject(series,
						StockSeriesPaintTags.DOWN_CANDLE,
						antialiasedRectangleBounds);
				chartObjectsMap.mapChartObject(series,
						StockSeriesPaintTags.UP_CANDLE,
						antialiasedRectangleBounds);

				if (mapInteraction) {
					map1.mapEntity(new IndexedChartElementEntity(series,
							metaModel, model, i), antialiasedRectangleBounds);
				}
				if (StyleUtils.isFocused(i, style)) {
					chartObjectsMap.mapChartObject(series,
							StockSeriesPaintTags.FOCUS,
							antialiasedRectangleBounds);
				}

				// draw lines
				for (int j = 0; j < shape.length; j++) {
					// Wicks use the default tag, not the up/down candle tag.
					Line2D antialiasedLineBounds = shape[j];
					ShapePainter.paintOutline(g, basicTag, antialiasedLineBounds, style,
							i);
					if (mapInteraction) {
						map1.mapEntity(new IndexedChartElementEntity(series,
								metaModel, model, i), antialiasedLineBounds);
					}
					chartObjectsMap.mapChartObject(series, basicTag,
							antialiasedLineBounds);
					if (StyleUtils.isFocused(i, style)) {
						chartObjectsMap.mapChartObject(series,
								StockSeriesPaintTags.FOCUS,
								antialiasedLineBounds);
					}
				}
			}
		}
	}

	public double getRelativeWidth() {
		return relativeWidth;
	}

	/**
	 * Sets maximum and minimum allowed width (in pixels) of candle.
	 * 
	 * @param min
	 *            minumum allowed width in pixels
	 * @param max
	 *            maximum allowed width in pixels
	 */
	public void setCandleWidthRange(long min, long max) {
		// Zero is accepted, and reversed bounds are swapped, so minWidth <= maxWidth always holds
		// afterwards.
		if (min < 0 || max < 0) {
			throw new IllegalArgumentException(
					"Width of candle  should be positive");
		}
		if (min < max) {
			this.minWidth = min;
			this.maxWidth = max;
		} else {
			this.minWidth = max;
			this.maxWidth = min;
		}

	}

	/**
	 * Set candle width relative to difference in axis values that corresponds
	 * to choosen interval in the series.
	 * 
	 * @param relativeWidth
	 *            relative width between 0 and 1
	 */
	public void setRelativeWidth(double relativeWidth) {
		// Only NaN and infinity throw. Anything below 1e-9, negatives included, becomes 0, and
		// anything above 1 becomes 1.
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
