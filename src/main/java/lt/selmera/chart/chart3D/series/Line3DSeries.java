/*
 * Draws a 3D line series by handing the work to a line strategy kept in the style under
 * "strategy". That strategy starts as the direct-line strategy and can be replaced through
 * setStrategy. Each draw passes the strategy the plane mapper, the chart's hotspot map, the
 * null-value flag and the base value. Axis extents come from the strategy's min/max values, which
 * are converted back to data values through the mapper of the matching column. Line and series
 * spacing are held per axis mapper in static tables shared by every instance; values are clamped
 * to 0..1 on write, and reads fall back to 0.3 and 0.2.
 */
package lt.selmera.chart.chart3D.series;

import java.util.Hashtable;

import lt.selmera.chart.chart2D.engine.Bar2D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.legend.symbols.LegendBarSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;

public class Line3DSeries extends MarkerDecorableSeries3D<SeriesPaintTags, Projector3D> {

	private static final long serialVersionUID = 5068285439038486201L;

	/**
	 * The table is static and keyed by mapper, so a spacing set once applies to every series that
	 * uses that mapper. Hashtable throws a NullPointerException for a null mapper on get, put or
	 * remove.
	 */
	protected static final Hashtable<AxisMapper, Float> lineSpacings = new Hashtable<AxisMapper, Float>();

	protected static final Hashtable<AxisMapper, Float> seriesSpacings = new Hashtable<AxisMapper, Float>();

	/**
	 * A plane mapper used to draw the line series.
	 * */
	protected PlaneMapper3D mapper;

	public Line3DSeries(ArrayDataModel pointsModel, PlaneMapper3D planeMapper, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		this(pointsModel, null, planeMapper, xMapper, yMapper, zMapper);
	}

	public Line3DSeries(ArrayDataModel pointsModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		this(pointsModel, null, new PlaneMapper3D(), xMapper, yMapper, zMapper);
	}

	/**
	 * The other constructors delegate here, passing null meta data, a new PlaneMapper3D, or both.
	 */
	public Line3DSeries(ArrayDataModel pointsModel, MetaDataModel metaModel, PlaneMapper3D planeMapper, AxisMapper xMapper,
			AxisMapper yMapper, AxisMapper zMapper) {
		super(pointsModel, metaModel, xMapper, yMapper, zMapper);

		style.setTag("line3D");
		style.setObject("strategy", Line3DStrategies.DIRECT_LINE_STRATEGY.getStrategy());

		mapper = planeMapper;

		// A foreground already supplied by the style is kept; only a missing one is filled with
		// the series colour.
		if (getPaintStyle().getForeground() == null) {
			getPaintStyle().setForeground(getSeriesColor());
		}

		initLegendSymbol();
	}

	public Line3DSeries(ArrayDataModel pointsModel, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		this(pointsModel, metaModel, new PlaneMapper3D(), xMapper, yMapper, zMapper);
	}

	/**
	 * Gets the line spacing stored for the given mapper, or 0.3 when none is set.
	 * */
	public static float getLineSpacing(AxisMapper valueMapper) {
		Float value = lineSpacings.get(valueMapper);
		if (value != null) {
			return value.floatValue();
		}
		return 0.3f;
	}

	/**
	 * Gets the series spacing stored for the given mapper, or 0.2 when none is set.
	 * */
	public static float getSeriesSpacing(AxisMapper valueMapper) {
		Float value = seriesSpacings.get(valueMapper);
		if (value != null) {
			return value.floatValue();
		}
		return 0.2f;
	}

	/**
	 * Removes a line spacing information.
	 * */
	public static void removeLineSpacing(AxisMapper mapper) {
		lineSpacings.remove(mapper);
	}

	/**
	 * Removes a series spacing information.
	 * */
	public static void removeSeriesSpacing(AxisMapper mapper) {
		seriesSpacings.remove(mapper);
	}

	/**
	 * Sets the line spacing for the given mapper, clamped to the range 0..1.
	 * */
	public static void setLineSpacing(AxisMapper mapper, float spacing) {
		// Out-of-range values are clamped, not rejected: 1.5 is stored as 1 and -0.2 as 0.
		// seriesSpacings is clamped the same way.
		if (spacing > 1f) {
			spacing = 1f;
		}
		if (spacing < 0) {
			spacing = 0;
		}
		lineSpacings.put(mapper, spacing);
	}

	/**
	 * Sets the series spacing for the given mapper, clamped to the range 0..1.
	 * */
	public static void setSeriesSpacing(AxisMapper mapper, float spacing) {
		if (spacing > 1f) {
			spacing = 1f;
		}
		if (spacing < 0) {
			spacing = 0;
		}
		seriesSpacings.put(mapper, spacing);
	}

	@Override
	public void draw(AbstractGraphics g) {
		super.draw(g);

		// The strategy is looked up on every draw, so a setStrategy call takes effect the next
		// time the series is drawn.
		AbstractLine3DStrategy strategy = (AbstractLine3DStrategy) style.getObject("strategy");
		HotSpotMap hotspotMap = getChart().container().getHotSpotMap();

		strategy.draw(g, getProjector(), mapper, hotspotMap, showNullValues, style, baseValue, this);
	}

	@Override
	public MarkerConstraints[] getMarkerConstraints() {
		return null;
	}

	@Override
	public Object getMaxValue(DataColumnType dataType) {
		// The strategy's extreme is converted back to a data value through the column's axis
		// mapper. Null is returned when the strategy has no entry for the column or no maximum in
		// it.
		MinMaxValues minMaxValues = (MinMaxValues) getStrategy().getMinMaxValues().get(dataType);
		if (minMaxValues != null && minMaxValues.getMax() != null) {
			double val = ((Number) minMaxValues.getMax()).doubleValue();
			AxisMapper mapper = null;
			switch (dataType) {
			case KEY:
				mapper = xMapper;
				break;
			case VALUE:
				mapper = yMapper;
				break;
			// EXTENT is measured on the z axis here. Any other column type, STYLE for example,
			// throws even when the strategy has values for it.
			case EXTENT:
				mapper = zMapper;
				break;
			default:
				throw new IllegalArgumentException("The value type must be KEY, VALUE or EXTENT.");
			}
			return mapper.mapBack(val);
		}
		return null;
	}

	@Override
	public Object getMinValue(DataColumnType dataType) {
		// This is the same lookup as getMaxValue, using the minimum instead of the maximum.
		MinMaxValues minMaxValues = (MinMaxValues) getStrategy().getMinMaxValues().get(dataType);
		if (minMaxValues != null && minMaxValues.getMin() != null) {
			double val = ((Number) minMaxValues.getMin()).doubleValue();
			AxisMapper mapper = null;
			switch (dataType) {
			case KEY:
				mapper = xMapper;
				break;
			case VALUE:
				mapper = yMapper;
				break;
			case EXTENT:
				mapper = zMapper;
				break;
			default:
				throw new IllegalArgumentException("The value type must be KEY, VALUE or EXTENT.");
			}
			return mapper.mapBack(val);
		}
		return null;
	}

	/**
	 * Returns the strategy of this series.
	 */
	public AbstractLine3DStrategy getStrategy() {
		return (AbstractLine3DStrategy) style.getObject("strategy");
	}
	
	protected void initLegendSymbol() {
		// The legend shows a bar symbol painted with the series style.
		symbol = new LegendBarSymbol(new Bar2D(), style);
	}

	/**
	 * Sets a strategy to this series.
	 */
	public void setStrategy(Line3DStrategies strategy) {
		// The enum's strategy is stored under the same style key that draw and getStrategy read.
		style.setObject("strategy", strategy.getStrategy());
	}
}
