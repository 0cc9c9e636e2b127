/*
 * Draws a waterfall bar chart in which each bar starts where the previous non-null bars of the
 * series ended, so bars form a running total. getBarBottom and getBarTop add the summed offsets of
 * earlier points, found by getPreviousBarTop, to the usual base; stacked models are followed to
 * their topmost or bottom neighbours. After the inherited loop, draw can append one extra bar
 * holding the cumulative total, placed at the key given by the title and enabled through the two
 * setters.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.AbstractBarSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.IndexedClipList;
import lt.selmera.chart.chart2D.engine.Transformation;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.StyleUtils;
import lt.selmera.math.geom.Primitive;

public class WaterfallBarStrategy extends BarStrategy {

	private static final long serialVersionUID = 4198773348317787884L;

	/**
	 * The cumulative bar is drawn only when this flag is set and a title is given.
	 */
	private boolean cumulativeValueVisible = false;
	/**
	 * Key-axis value at which the cumulative bar is placed.
	 */
	private Object cumulativeTitle;

	/**
	 * Draws the total bar after the last point, using the point count as its index so it is one
	 * past the last regular point in hot spots and focus checks.
	 */
	private void drawCumulativeValue(final AbstractGraphics g, final Projector p, final HotSpotMap hotSpotMap, final Object baseValue,
			final AbstractBarSeries<?> series) {
		int index = model.getPointCount();

		// sum of the stacked models lying below this one
		double bottomSum = 0;
		ArrayDataModel modelTmp = model;
		while (true) {
			if (modelTmp instanceof StackedDataModel) {
				StackedDataModel stackedModel = (StackedDataModel) modelTmp;
				if (stackedModel.getBottomModel() == null) {
					break;
				}
				modelTmp = stackedModel.getBottomModel();
				bottomSum += getCumulativeValue(modelTmp);
			} else {
				break;
			}
		}

		// The running total of this model alone; the models below only shift where the bar starts.
		double cumulative = getCumulativeValue(model);

		double bottom = 0, top = 0;
		// Reuses the width of the last regular point.
		double barWidth = getBarWidth(index - 1);
		Transformation trans = getBarTransformation(size, barWidth);

		switch (orientation) {
		case VERTICAL:
			// E.g. bottomSum 30, base mapped to 10 with zero 10, cumulative 60: bottom 30, top 70,
			// so the bar is 40 high.
			bottom = bottomSum + (yMapper.map(baseValue) - getZeroValue(yMapper));
			top = cumulative + yMapper.map(baseValue);
			double x = xMapper.map(cumulativeTitle);
			shape.setBounds(x - barWidth / 2, bottom, barWidth, top - bottom);
			shape.transform(trans);

			break;
		case HORIZONTAL:
			bottom = bottomSum + (xMapper.map(baseValue) - getZeroValue(xMapper));
			top = cumulative + xMapper.map(baseValue);
			double y = yMapper.map(cumulativeTitle);
			shape.setBounds(bottom, y + barWidth / 2, barWidth, top - bottom);
			shape.transform(trans);
			// Horizontal bars are laid out vertically and rotated by -90 degrees, as in the
			// regular bars.
			trans = new Transformation(Math.toRadians(-90));
			shape.transform(trans);
			break;
		}

		Primitive prim = shape.getShape();

		// Drawn with the series style and paint mode; per-point metadata styles are not consulted
		// for this bar.
		shape.draw(index, g, p, mapper, style, series.getPaintMode());
		if (!(hotSpotMap instanceof NullHotSpotMap)) {
			hotSpotMap.mapEntity(new IndexedChartElementEntity(series, metaModel, model, index), prim);
		}
		ChartObjectsMap map = series.getChart().container().getChartObjectsMap();
		map.mapChartObject(series, SeriesPaintTags.DEFAULT, prim);

		if (StyleUtils.isFocused(index, style)) {
			map.mapChartObject(series, SeriesPaintTags.FOCUS, prim);
		}

	}

	/**
	 * Sums each point's mapped offset from the axis zero, skipping points with a null key or
	 * value. E.g. mapped values 30 and 50 with zero 10 give 20 + 40 = 60.
	 */
	private double getCumulativeValue(ArrayDataModel model) {
		double result = 0;

		for (int i = 0; i < model.getPointCount(); i++) {
			Object x = model.getValueAt(DataColumnType.KEY, i);
			Object y = model.getValueAt(DataColumnType.VALUE, i);
			if (x == null || y == null)
				continue;

			// Any orientation other than the two listed adds nothing.
			switch (orientation) {
			case VERTICAL:
				result += yMapper.map(y) - getZeroValue(yMapper);
				break;
			case HORIZONTAL:
				result += xMapper.map(x) - getZeroValue(xMapper);
				break;
			}

		}

		return result;
	}

	/**
	 * Returns the summed offsets of all non-null points before index in the topmost stacked model,
	 * recursing once per such point. E.g. mapped values 15 and 25 at indices 0 and 1 with zero 5
	 * give 10 + 20 = 30 for index 2.
	 */
	private double getPreviousBarTop(ArrayDataModel model, DataColumnType type, AxisMapper mapper, int index) {
		int i = index - 1;
		if (i >= 0) {
			ArrayDataModel modelTmp = model;
			// Climbs to the top of the stacked chain, so the running total follows the outermost
			// layer.
			while (true) {
				if (modelTmp instanceof StackedDataModel) {
					StackedDataModel stackedModel = (StackedDataModel) modelTmp;
					if (stackedModel.getTopModel() == null) {
						break;
					}
					modelTmp = stackedModel.getTopModel();
				} else {
					break;
				}
			}

			// Points whose value in the chosen column is null are passed over; if none remain, the
			// total is 0.
			while (i >= 0 && modelTmp.getValueAt(type, i) == null) {
				i--;
			}

			if (i < 0) {
				return 0;
			}

			double result = 0;

			switch (orientation) {
			case VERTICAL:
				result += mapper.map(modelTmp.getValueAt(type, i)) - getZeroValue(yMapper);
				break;
			case HORIZONTAL:
			default:
				result += mapper.map(modelTmp.getValueAt(type, i)) - getZeroValue(xMapper);
				break;
			}

			// The recursive call climbs the chain again, but it is already at the top, so it only
			// steps to the earlier points.
			return result + getPreviousBarTop(modelTmp, type, mapper, i);
		}

		return 0;
	}

	public void draw(final AbstractGraphics g, final Projector p, final PlaneMapper mapper, final HotSpotMap hotSpotMap, final boolean simplified,
			final Style style, final int startIndex, final int endIndex, Object baseValue, final float offsetX, final float offsetY,
			final AbstractBarSeries series, final IndexedClipList indexedClipList, ColorMapper colorMapper) {
		super.draw(g, p, mapper, hotSpotMap, simplified, style, startIndex, endIndex, baseValue, offsetX, offsetY, series, indexedClipList, colorMapper);

		// The total bar is added after the regular bars so it is drawn above them.
		if (cumulativeValueVisible && cumulativeTitle != null) {
			drawCumulativeValue(g, p, hotSpotMap, baseValue, series);
		}
	}

	/**
	 * Waterfall bottom: the inherited stacked bottom plus the base offset, plus the running total
	 * of the previous bars when the index is not the first. Rejects out-of-range indices, a null
	 * base and a base that is not finite or equals ±Double.MAX_VALUE.
	 */
	@Override
	public double getBarBottom(int index, Object baseValue) {
		if (index < 0 || index >= model.getPointCount()) {
			throw new IllegalArgumentException("Index must be positive or zero.");
		}

		if (baseValue == null) {
			throw new IllegalArgumentException("Base value can't be null.");
		}

		if (baseValue instanceof Number) {
			Number num = (Number) baseValue;
			if (Double.isInfinite(num.doubleValue()) || Double.isNaN(num.doubleValue())
					|| Math.abs(num.doubleValue()) == Double.MAX_VALUE) {
				throw new IllegalArgumentException("Base value must be finite number between (-Double.MAX_VALUE..Double.MAX_VALUE).");
			}
		}

		double result = 0;
		switch (orientation) {
		case VERTICAL:
			// The first point starts at the ordinary base.
			result = getBottomBarTop(index, DataColumnType.VALUE, yMapper, baseValue) + yMapper.map(baseValue) - getZeroValue(yMapper);
			if (index == 0) {
				return result;
			}
			// Later points start where the earlier non-null points ended.
			result += getPreviousBarTop(model, DataColumnType.VALUE, yMapper, index);
			break;
		case HORIZONTAL:
		default:
			result = getBottomBarTop(index, DataColumnType.KEY, xMapper, baseValue) + xMapper.map(baseValue) - getZeroValue(xMapper);
			if (index == 0) {
				return result;
			}
			result += getPreviousBarTop(model, DataColumnType.KEY, xMapper, index);
			break;
		}
		return result;
	}

	/**
	 * Top of a waterfall bar: its own mapped offset plus the base field, plus the same running
	 * total as getBarBottom, so the bar spans exactly its own value above that total.
	 */
	public double getBarTop(int index) {
		double result = 0;
		switch (orientation) {
		case VERTICAL:
			result = yMapper.map(model.getValueAt(DataColumnType.VALUE, index)) + yMapper.map(baseValue) - getZeroValue(yMapper);
			if (index == 0) {
				return result;
			}
			result += getPreviousBarTop(model, DataColumnType.VALUE, yMapper, index);
			break;
		case HORIZONTAL:
		default:
			result = xMapper.map(model.getValueAt(DataColumnType.KEY, index)) + xMapper.map(baseValue) - getZeroValue(xMapper);
			if (index == 0) {
				return result;
			}
			result += getPreviousBarTop(model, DataColumnType.KEY, xMapper, index);
			break;
		}

		return result;
	}

	public boolean isCumulativeValueVisible() {
		return cumulativeValueVisible;
	}

	public void setCumulativeValueTitle(final Object cumulativeValueTitle) {
		this.cumulativeTitle = cumulativeValueTitle;
	}

	public void setCumulativeValueVisible(boolean x) {
		cumulativeValueVisible = x;
	}

}
