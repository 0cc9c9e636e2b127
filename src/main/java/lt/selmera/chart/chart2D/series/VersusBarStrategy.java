/*
 * Draws a "versus" bar chart in which each point gets two overlaid bars sharing one base: a
 * full-width auxiliary bar reaching the EXTENT value and a narrower main bar reaching the normal
 * value. draw picks the two shapes from the style and then hands off to the inherited drawing
 * loop, which calls back into getBarBoundaries and drawPrimitive per point. getBarBoundaries must
 * run before drawing, since it sizes both shape objects that drawPrimitive then paints and
 * registers. The fields auxShape and shape are shared state overwritten for every point.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class VersusBarStrategy extends BarStrategy {

	/**
	 * Auxiliary full-width bar shape; it is reset on each draw call and resized for every point in
	 * getBarBoundaries.
	 */
	protected Shape2D auxShape;

	private static final long serialVersionUID = -4131730959493743367L;
	/**
	 * Fraction of the bar width given to the main bar: 1.0 makes it as wide as the auxiliary bar,
	 * 0.5 makes it half as wide.
	 */
	private double currentVSFillRatio;

	protected VersusBarStrategy(boolean lightenColor) {
		currentVSFillRatio = lightenColor ? 1.0d : 0.5d;
	}

	/**
	 * Top of the auxiliary bar along the value axis, read from the EXTENT column on either
	 * orientation; it is measured from the inherited baseValue field, not from a passed-in base.
	 */
	private double getBarTopAux(int index) {
		if (index < 0 || index >= model.getPointCount()) {
			throw new IllegalArgumentException("Index must be positive or zero.");
		}

		double res = 0;
		AxisMapper mapper = null;

		switch (orientation) {
		case VERTICAL:
			res = yMapper.map(model.getValueAt(DataColumnType.EXTENT, index)) + yMapper.map(baseValue);
			mapper = yMapper;
			break;
		case HORIZONTAL:
		default:
			res = xMapper.map(model.getValueAt(DataColumnType.EXTENT, index)) + xMapper.map(baseValue);
			mapper = xMapper;
			break;
		}

		return res - getZeroValue(mapper);
	}

	/**
	 * Top of the main bar: VALUE through yMapper when vertical, KEY through xMapper otherwise,
	 * offset by the mapped base value less the axis zero.
	 */
	private double getBarTopNormal(int index) {
		if (index < 0 || index >= model.getPointCount()) {
			throw new IllegalArgumentException("Index must be positive or zero.");
		}

		double res = 0;
		AxisMapper mapper = null;

		switch (orientation) {
		case VERTICAL:
			res = yMapper.map(model.getValueAt(DataColumnType.VALUE, index)) + yMapper.map(baseValue);
			mapper = yMapper;
			break;
		case HORIZONTAL:
		default:
			res = xMapper.map(model.getValueAt(DataColumnType.KEY, index)) + xMapper.map(baseValue);
			mapper = xMapper;
			break;
		}

		return res - getZeroValue(mapper);
	}

	public void draw(AbstractGraphics g, Projector p, PlaneMapper mapper, HotSpotMap hotSpotMap, boolean simplified, Style style, int startIndex, int endIndex,
			Object baseValue, float offsetX, float offsetY, AbstractBarSeries series, IndexedClipList indexedClipList, ColorMapper colorMapper) {
		// The auxiliary shape is looked up under the alternative-color tag and the main one under
		// the plain key.
		auxShape = (Shape2D) style.getObject(SeriesPaintTags.ALTERNATIVE_COLOR.getTag(), "primitive");
		shape = (Shape2D) style.getObject("primitive");
		// The fallback keeps the two bars from resolving to the very same object, which would
		// otherwise receive both sets of bounds in getBarBoundaries.
		if (auxShape == null || auxShape == shape) {
			auxShape = Shapes.BAR_SHAPE.getShape();
		}

		super.draw(g, p, mapper, hotSpotMap, simplified, style, startIndex, endIndex, baseValue, offsetX, offsetY, series, indexedClipList, colorMapper);
	}

	/**
	 * Paints one point: the auxiliary bar first so the main bar lies on top, then maps both for
	 * hot spots and chart objects.
	 */
	public void drawPrimitive(AbstractGraphics g, int index, Projector p, HotSpotMap hotSpotMap, boolean simplified, Object baseValue, AbstractBarSeries series) {
		Object key = model.getValueAt(DataColumnType.KEY, index);
		Object value = model.getValueAt(DataColumnType.VALUE, index);

		if (key == null || value == null) {
			drawNoData(g, index, p, simplified, key, value, hotSpotMap);
			return;
		}

		// A null result means the point was left unlaid-out because it is invisible, so nothing is
		// drawn or mapped.
		Rectangle2D bounds = getBarBoundaries(index, baseValue);

		if (bounds == null) {
			return;
		}

		// Skips bars with zero length along the value axis; the combined bounds are checked, so a
		// zero main bar still passes when the auxiliary bar has length.
		if (orientation == Orientation.VERTICAL ? bounds.height != 0 : bounds.width != 0) {

			// A shape squeezed to zero width or height is neither drawn nor mapped.
			boolean empty = shape.getBounds().width == 0 || shape.getBounds().height == 0;
			boolean emptyAlt = auxShape.getBounds().width == 0 || auxShape.getBounds().height == 0;

			// Per-point style metadata, when present, replaces the series style and its paint
			// mode.
			Object metaDataStruct = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);
			Style drawStyle = metaDataStruct != null ? ((AbstractStyles) metaDataStruct).getStyle() : style;

			if (!emptyAlt) {
				auxShape.draw(index, g, p, mapper, drawStyle, SeriesPaintTags.ALTERNATIVE_COLOR, drawStyle.getPaintStyle().getPaintMode(SeriesPaintTags.ALTERNATIVE_COLOR));
			}

			if (!empty) {
				// The color mapper only applies without per-point metadata; it writes into the
				// shared style, so the old background is saved and put back right after drawing to
				// keep later points unaffected.
				if (colorMapper != null && metaDataStruct == null) {
					Color tmp = drawStyle.getBackground();
					drawStyle.setBackground(colorMapper.getColor(model.getValueAt(colorMapper.getValueType(), index)));
					shape.draw(index, g, p, mapper, drawStyle, series.getPaintMode());
					drawStyle.setBackground(tmp);
				} else {
					shape.draw(index, g, p, mapper, drawStyle, metaDataStruct != null ? ((AbstractStyles) metaDataStruct).getPaintStyle().getPaintMode()
							: series.getPaintMode());
				}
			}

			ChartObjectsMap map = series.getChart().container().getChartObjectsMap();
			boolean isFocused = StyleUtils.isFocused(index, drawStyle);
			boolean isNullHotSpots = hotSpotMap instanceof NullHotSpotMap;

			if (!emptyAlt) {
				Primitive primitive = auxShape.getShape();
				// Entities are mapped only when the bar overlaps the projection area; with no
				// projection area nothing is mapped.
				if (projectionArea != null && primitive.intersects(projectionArea)) {
					if (!isNullHotSpots) {
						hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), primitive);
					}

					// The auxiliary bar is registered under the alternative-color tag so it can be
					// told apart from the main bar, which uses DEFAULT below.
					map.mapChartObject(series, SeriesPaintTags.ALTERNATIVE_COLOR, primitive);

					if (isFocused) {
						map.mapChartObject(series, SeriesPaintTags.FOCUS, primitive);
					}
				}
			}

			if (!empty) {
				Primitive primitive = shape.getShape();

				if (projectionArea != null && primitive.intersects(projectionArea)) {
					if (!isNullHotSpots) {
						hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), primitive);
					}
					map.mapChartObject(series, SeriesPaintTags.DEFAULT, primitive);

					if (isFocused) {
						map.mapChartObject(series, SeriesPaintTags.FOCUS, primitive);
					}
				}
			}
		}
	}

	/**
	 * Fill color of the auxiliary bar, taken from the style's alternative-color background.
	 */
	protected Color getAuxColor(Style style) {
		return style.getBackground(SeriesPaintTags.ALTERNATIVE_COLOR.getTag());
	}

	/**
	 * Lays out both bars for one point and returns the bounds of their combined extent, or null
	 * when the point is invisible. The main shape is first stretched to the higher of the two tops
	 * so the recorded min/max covers both bars, then resized to its own height.
	 */
	protected Rectangle2D getBarBoundaries(int index, Object baseValue) {
		double barWidth = getBarWidth(index);
		// E.g. barWidth 20 with ratio 0.5 gives fillWidth 10; at x = 100 the main bar spans
		// 95..105 and the auxiliary bar 90..110.
		double fillWidth = barWidth * currentVSFillRatio;
		double x = 0, y = 0;
		boolean invisible = false;

		if (orientation == Orientation.VERTICAL) {
			x = xMapper.map(model.getValueAt(DataColumnType.KEY, index));
			invisible = isBarInvisible(size, x);
		} else if (orientation == Orientation.HORIZONTAL) {
			y = yMapper.map(model.getValueAt(DataColumnType.VALUE, index));
			invisible = isBarInvisible(size, y);
		}

		// Returning here skips even the min/max bookkeeping; without that flag invisible bars
		// still count toward the ranges below.
		if (avoidLayoutingInvisible && invisible) {
			return null;
		}

		Transformation trans = getBarTransformation(size, barWidth);

		switch (orientation) {
		case VERTICAL:
			double bottom = getBarBottom(index, baseValue);
			double topN = getBarTopNormal(index);
			double topAux = getBarTopAux(index);
			// E.g. bottom 0, topN 40, topAux 60: the combined layout is 60 high, then the main bar
			// is cut back to 40 and the auxiliary bar set to 60.
			double top = Math.max(topN, topAux);
			shape.setBounds(x - fillWidth / 2, bottom, fillWidth, top - bottom);
			shape.transform(trans);

			// Bounds are read after the transformation, so the min/max values are in transformed
			// coordinates.
			Rectangle2D bounds = getShapeBounds();
			minMaxValues.get(DataColumnType.KEY).setMinMax(bounds.x);
			minMaxValues.get(DataColumnType.KEY).setMinMax(bounds.x + bounds.width);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(bounds.y);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(bounds.y + bounds.height);

			// Invisible bars have already contributed to the ranges but are not laid out further.
			if (invisible) {
				return null;
			}

			// Same placement as before, now with the main bar's own height; the transformation has
			// to be applied again because setBounds starts from untransformed coordinates.
			shape.setBounds(x - fillWidth / 2, bottom, fillWidth, topN - bottom);
			shape.transform(trans);

			auxShape.setBounds(x - barWidth / 2, bottom, barWidth, topAux - bottom);
			auxShape.transform(trans);

			return bounds;
		case HORIZONTAL:
			bottom = getBarBottom(index, baseValue);
			topN = getBarTopNormal(index);
			topAux = getBarTopAux(index);
			top = Math.max(topN, topAux);
			// Horizontal bars are laid out as vertical rectangles, with the base on the first
			// coordinate, and then turned by -90 degrees.
			shape.setBounds(bottom, y + fillWidth / 2, fillWidth, top - bottom);
			shape.transform(trans);
			Transformation rotation = new Transformation(Math.toRadians(-90));
			shape.transform(rotation);

			bounds = getShapeBounds();
			minMaxValues.get(DataColumnType.KEY).setMinMax(bounds.x);
			minMaxValues.get(DataColumnType.KEY).setMinMax(bounds.x + bounds.width);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(bounds.y);
			minMaxValues.get(DataColumnType.VALUE).setMinMax(bounds.y + bounds.height);

			if (invisible) {
				return null;
			}

			// Each reshaped bar repeats both the bar transformation and the rotation, in the same
			// order as the combined layout.
			shape.setBounds(bottom, y + fillWidth / 2, fillWidth, topN - bottom);
			shape.transform(trans);
			shape.transform(rotation);

			auxShape.setBounds(bottom, y + barWidth / 2, barWidth, topAux - bottom);
			auxShape.transform(trans);
			auxShape.transform(rotation);
			return bounds;
		}

		// Reached only when the orientation is neither vertical nor horizontal.
		return null;
	}

}
