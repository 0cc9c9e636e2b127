/*
 * Renders each data point as a bubble, an ellipse by default, centred at its key and value, with a
 * pixel radius that grows linearly with its extent. The constructor scans all extents to set the
 * radius range. draw walks every point through drawShape, which maps and sizes the bubble, culls
 * it when out of range, picks the style and paints it. drawShape also registers the shape in the
 * chart-objects and hot-spot maps. State is shared across calls: temporary points are reused for
 * projection, the paint style background is swapped per point and then restored, and mapped key
 * and value extremes are recorded during drawing for getMinValue and getMaxValue to read.
 */
package lt.selmera.chart.chart2D.series;

import java.io.Serializable;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.Shape2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.Shapes;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Primitive;
import lt.selmera.math.geom.Rectangle2D;

public class BubbleSeries extends MarkerDecorableSeries<SeriesPaintTags, Projector2D> {

	private static final long serialVersionUID = -1689685888564785629L;

	/* range of bubble radius values */
	private BubbleRange bRadiusRange;

	/* this series model */
	protected ArrayDataModel model;

	/* mapper */
	protected PlaneMapper mapper;

	/* temp point holder - reusable for better performance */
	protected GeneralPoint tempPoint = new Point2D(0.0, 0.0);
	/* temp point holder - reusable for better performance */
	protected Point2D planePoint = new Point2D(0.0, 0.0);

	/**
	 * Mapped key and value extremes, filled while drawing and exposed through the inherited
	 * minMaxValues map.
	 */
	private MinMaxValues minMaxKey;

	private MinMaxValues minMaxValue;

	public BubbleSeries(ArrayDataModel axisModel, AxisMapper axisXMapper, AxisMapper axisYMapper) {
		this(axisModel, null, new PlaneMapper2D(), axisXMapper, axisYMapper);
	}

	public BubbleSeries(ArrayDataModel axisModel, PlaneMapper axisMapper, AxisMapper axisXMapper, AxisMapper axisYMapper) {
		this(axisModel, null, axisMapper, axisXMapper, axisYMapper);
	}

    public BubbleSeries(ArrayDataModel axisModel, MetaDataModel metaModel, AxisMapper axisXMapper, AxisMapper axisYMapper) {
		this(axisModel, metaModel, new PlaneMapper2D(), axisXMapper, axisYMapper);
	}

    public BubbleSeries(ArrayDataModel axisModel, MetaDataModel metaDataModel, PlaneMapper planeMapper, AxisMapper axisXMapper, AxisMapper axisYMapper) {
		super(axisModel, metaDataModel, axisXMapper, axisYMapper);
		// drawShape casts the "primitive" object to Shape2D and resizes it for every bubble.
		super.style.setTag("bubble");
		super.style.setObject("primitive", Shapes.ELLIPSE_SHAPE.getShape());
		bRadiusRange = new BubbleRange();
		minMaxKey = new MinMaxValues();
		minMaxValue = new MinMaxValues();
		model = axisModel;
		mapper = planeMapper;

		if (super.paintStyle.getBackground() == null) {
			super.paintStyle.setBackground(getSeriesColor());
		}

		// The range starts at 0..0, so it always includes zero. For example, extents 5..20 give a
		// range of 0..20, and the minimum moves only for negative extents.
		for (int i = 0; i < axisModel.getPointCount(); i++) {
			double radius = ((Number)axisModel.getValueAt(DataColumnType.EXTENT, i)).doubleValue();
			if (radius > bRadiusRange.max) {
				bRadiusRange.setMax(radius);
			}
			if (radius < bRadiusRange.min) {
				bRadiusRange.setMin(radius);
			}
		}
		initMinMaxValues();
	}

    /**
     * Points with a null key, value or extent are skipped. Key and value are normalized by the
     * axis mappers, while the radius is in pixels.
     */
    private void drawShape(AbstractGraphics g, Projector2D projector, HotSpotMap hmap, PaintMode pMode, int i) {
		Object k = model.getValueAt(DataColumnType.KEY, i);
		Object v = model.getValueAt(DataColumnType.VALUE, i);
		Object b = model.getValueAt(DataColumnType.EXTENT, i);
		if (k == null || v == null || b == null) {
			return;
		}
		double keyMapped = this.xMapper.map(k);
		double valueMapped = this.yMapper.map(v);
		double bRadiusMapped = getBubbleRadius(((Number)b).doubleValue(), projector);

		/* nullify under 1 px diameter bubbles */
		if (bRadiusMapped < 1.0) {
			return;
		}
		// The radius expressed as a fraction of the projection area's width (x) and height (y), so
		// it can be compared with normalized coordinates.
		Point2D normalizedBubbleRadius = normalizeBubbleRadius(bRadiusMapped, projector);

		// Extremes are recorded before the visibility test, so points culled below still count.
		minMaxValues.get(DataColumnType.KEY).setMinMax(keyMapped);
		minMaxValues.get(DataColumnType.KEY).setMinMax(keyMapped);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(valueMapped);
		minMaxValues.get(DataColumnType.VALUE).setMinMax(valueMapped);

		/* nullify (from rendering) outside of series axis range (from both sides) */
		if (normalizedBubbleRadius.y + valueMapped < 0.0 || valueMapped - normalizedBubbleRadius.y > 1.0
				|| normalizedBubbleRadius.x + keyMapped < 0.0 || keyMapped - normalizedBubbleRadius.x > 1.0) {
			// A bubble is dropped only when it lies entirely outside 0..1 on an axis. For example,
			// value 1.05 with a normalized radius of 0.1 gives 0.95, so that bubble is still drawn
			// partly clipped.
			return;
		}

		// The returned point is the reused planePoint, and the next call overwrites it.
		Point2D offset = projectPoint(projector, tempPoint, planePoint, keyMapped, valueMapped);

		Shape2D shape2d = (Shape2D)this.style.getObject("primitive");
		shape2d.setBounds(offset.x - bRadiusMapped, offset.y - bRadiusMapped, 2.0 * bRadiusMapped, 2.0 * bRadiusMapped);
		// Per-point style metadata brings its own style and paint mode. Otherwise the series style
		// is used and the color mapper may recolor the background from the key, the value or, by
		// default, the extent.
		Object metaObj = SeriesHelper.getMetaData(metaModel, this.model, DataColumnType.STYLE, i);
		Style shapeStyle;
		PaintMode ppMode;
		// The background is saved here and restored after painting so a mapped color does not
		// carry over to the next bubble.
		Color oldColor = this.paintStyle.getBackground();
		if (metaObj != null) {
			shapeStyle = ((AbstractStyles)metaObj).getStyle();
			ppMode = shapeStyle.getPaintStyle().getPaintMode();
		} else {
			shapeStyle = style;
			ppMode = pMode;
			if (super.colorMapper != null) {
				switch (super.colorMapper.getValueType()) {
					case KEY :
						this.paintStyle.setBackground(super.colorMapper.getColor(k));
						break;
					case VALUE :
						this.paintStyle.setBackground(super.colorMapper.getColor(v));
						break;
					default :
						this.paintStyle.setBackground(super.colorMapper.getColor(b));
						break;
				}
			}
		}
		ChartObjectsMap map = getChart().container().getChartObjectsMap();
		Primitive primit = shape2d.getShape();
		map.mapChartObject(this, SeriesPaintTags.DEFAULT, primit);
		if (this.paintStyle.isFocused(i)) {
			map.mapChartObject(this, SeriesPaintTags.FOCUS, primit);
		}
		// Bubbles under 2 px in radius are only filled, and larger ones get the full fill and
		// outline paint.
		if (bRadiusMapped < 2.0) {
			ShapePainter.paintFill(g, SeriesPaintTags.DEFAULT, ppMode, primit, shapeStyle, i);
		} else {
			ShapePainter.paint(g, SeriesPaintTags.DEFAULT, ppMode, primit, shapeStyle, i);
		}
		this.paintStyle.setBackground(oldColor);

		// Hot-spot entities are created only when a real hot-spot map is in use.
		if (!(hmap instanceof NullHotSpotMap)) {
			hmap.mapEntity(new IndexedChartElementEntity(this, metaModel, model, i), primit);
		}
	}

	/**
	 * Resets the key and value ranges and registers them as this series' min/max values.
	 */
	private void initMinMaxValues() {
		minMaxKey.resetMinMax();
		minMaxValue.resetMinMax();
		minMaxValues.put(DataColumnType.KEY, minMaxKey);
		minMaxValues.put(DataColumnType.VALUE, minMaxValue);
	}

	private Point2D normalizeBubbleRadius(double bRadius, Projector projector) {
		Rectangle2D area = projector.getProjectionAreaReference();
		double aWidth = Math.abs(area.width);
		double aHeight = Math.abs(area.height);
		Point2D ret = new Point2D();
		ret.x = bRadius / aWidth;
		ret.y = bRadius / aHeight;
		return ret;
	}

	@Override
	public void draw(AbstractGraphics g) {
		// After the superclass has drawn, every point is passed to drawShape in index order.
		super.draw(g);
		HotSpotMap hmap = getChart().container().getHotSpotMap();
		Projector2D projector = getProjector();
		PaintMode pMode = getPaintMode();
		for (int i = 0; i < model.getPointCount(); i++) {
			drawShape(g, projector, hmap, pMode, i);
		}
	}

	/**
	 * Maps a bubble value to a radius in pixels, scaled between a minimum and maximum
	 * radius derived from the projection area.
	 */
	public double getBubbleRadius(double bubbleData, Projector projector) {
		Rectangle2D area = projector.getProjectionAreaReference();

		// For a 400x320 area, the smaller side is 320, so minR is 10 and maxR is 40. The floors
		// apply only on very small areas.
		double minR = Math.min(Math.abs(area.width), Math.abs(area.height)) / 32;
		double maxR = Math.min(Math.abs(area.width), Math.abs(area.height)) / 8;

		// at least 2 px and 4 px
		minR = Math.max(minR, 2.0);
		maxR = Math.max(maxR, 4.0);

		// Linear interpolation across the radius range, so values outside that range extrapolate
		// beyond minR and maxR. For example, with a range of 0..20, a value of 10 gives 0.5 * 30 +
		// 10 = 25 px.
		double ret = ((bubbleData - bRadiusRange.min()) / bRadiusRange.range()) * (maxR - minR) + minR;
		return ret;
	}

	@Override
	public Object getMaxValue(DataColumnType key) {
		// The recorded maximum is passed through mapMinMaxValue. When nothing is recorded for the
		// key, as before any point is drawn, the superclass decides.
		MinMaxValues maxVal = this.minMaxValues.get(key);
		if (this.minMaxValues.get(key) != null && this.minMaxValues.get(key).getMax() != null) {
			Object obj = this.minMaxValues.get(key).getMax();
			if (obj != null) {
				double toRet = ((Number)obj).doubleValue();
				if (maxVal != null && maxVal.getMax() != null) {
					toRet = Math.max(toRet, ((Number)maxVal.getMax()).doubleValue());
				}
				return mapMinMaxValue(key, toRet);
			} else {
				return mapMinMaxValue(key, obj);
			}
		}
		return super.getMaxValue(key);
	}

	@Override
	public Object getMinValue(DataColumnType key) {
		MinMaxValues minVal = this.minMaxValues.get(key);
		if (this.minMaxValues.get(key) != null && this.minMaxValues.get(key).getMin() != null) {
			Object obj = this.minMaxValues.get(key).getMin();
			if (obj != null) {
				double toRet = ((Number)obj).doubleValue();
				if (minVal != null && minVal.getMin() != null) {
					toRet = Math.min(toRet, ((Number)minVal.getMin()).doubleValue());
				}
				return mapMinMaxValue(key, toRet);
			} else {
				return mapMinMaxValue(key, obj);
			}
		}
		return super.getMinValue(key);
	}

	/**
	 * The plane mapper writes into temp, then the projector writes pixel coordinates into target,
	 * which is returned.
	 */
	protected Point2D projectPoint(Projector projector, GeneralPoint temp, Point2D target, double keyMapped, double valueMapped) {
		return (Point2D)projector.project(mapper.map(keyMapped, valueMapped, temp), target);
	}

	/**
	 * Arguments are put in order, so (50, 10) stores 10..50. This replaces the range derived from
	 * the data in the constructor.
	 */
	public void setBubblesRadiusRange(double min, double max) {
		if (min <= max) {
			this.bRadiusRange.setRange(min, max);
		} else {
			this.bRadiusRange.setRange(max, min);
		}
	}

	/**
	 * drawShape casts the stored shape to Shape2D.
	 */
	public void setPrimitive(Shapes primitive) {
		this.style.setObject("primitive", primitive.getShape());
	}

	/**
	 * Range of bubble radius
	 */
	private static class BubbleRange implements Serializable {

		private static final long serialVersionUID = 7774836672833019819L;
		private double min;
		private double max;

		/**
		 * An empty 0..0 range that the constructor widens as it scans the extents.
		 */
		public BubbleRange() {
			min = 0.0;
			max = 0.0;
		}

		/**
		 * Arguments are put in order so that min never exceeds max.
		 */
		public BubbleRange(double min, double max) {
			if (min <= max) {
				this.setRange(min, max);
			} else {
				this.setRange(max, min);
			}
		}

		public double max() {
			return max;
		}

		public double min() {
			return min;
		}

		public void setMax(double max) {
			this.max = max;
		}

		public void setMin(double min) {
			this.min = min;
		}

		public double range() {
			return max - min;
		}

		public void setRange(double min, double max) {
			this.min = min;
			this.max = max;
		}
	}
}
