/*
 * Shows each data row as a 3D arrow, handing drawing and range tracking to a strategy object kept
 * in its style under the key "strategy". Every constructor ends in the full one. That constructor
 * sets the style tag and installs the default vector strategy. It also gives the paint style a
 * foreground from the series colour if none is set, and builds the legend symbol. Min and max
 * queries read the ranges the strategy collected while drawing and convert them back to data
 * values.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.Legend3DVectorSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.MinMaxValues;

public class Vector3DSeries extends MarkerDecorableSeries3D<AbstractPaintTags, Projector3D> {

  private static final long serialVersionUID = -6573054698598983777L;

  /**
   * Plane mapper handed to the strategy on each draw; constructors without one create a new
   * PlaneMapper3D.
   */
  protected PlaneMapper3D mapper;

  public Vector3DSeries(ArrayDataModel model, PlaneMapper3D mapper, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
    this(model, null, mapper, xMapper, yMapper, zMapper);
  }

  public Vector3DSeries(ArrayDataModel model, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
    this(model, null, new PlaneMapper3D(), xMapper, yMapper, zMapper);
  }

  public Vector3DSeries(ArrayDataModel model, MetaDataModel metaModel, PlaneMapper3D mapper, AxisMapper xMapper, AxisMapper yMapper,
      AxisMapper zMapper) {
    super(model, metaModel, xMapper, yMapper, zMapper);
    style.setTag("vector3d");
    style.setObject("strategy", Vector3DStrategies.VECTOR_STRATEGY.getStrategy());
    this.mapper = mapper;

    if (getPaintStyle().getForeground() == null) {
      getPaintStyle().setForeground(getSeriesColor());
    }
    initLegendSymbol();
  }

  public Vector3DSeries(ArrayDataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
    this(model, metaModel, new PlaneMapper3D(), xMapper, yMapper, zMapper);
  }

  /**
   * Passes the chart container's hot spot map so the strategy can register each arrow for hit
   * testing.
   */
  public void draw(AbstractGraphics g) {
    HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
    ((AbstractVector3DStrategy<Projector>)style.getObject("strategy")).draw(g, getProjector(), mapper, hotSpotMap, showNullValues, style,
        baseValue, this);
  }

  public MarkerConstraints[] getMarkerConstraints() {
    return null;
  }

  /**
   * The strategy records mapped coordinates, so the stored maximum is mapped back through the
   * mapper of the same column: KEY uses x, VALUE uses y and EXTENT uses z. Returns null when no
   * range or no maximum is recorded. Other column types throw only when a range with a value
   * exists for them.
   */
  public Object getMaxValue(DataColumnType name) {
    MinMaxValues minMaxValues = (MinMaxValues)getStrategy().getMinMaxValues().get(name);
    Object value = null;
    if (minMaxValues != null) {
      value = minMaxValues.getMax();
      if (value != null) {
        double handledValue = ((Number)value).doubleValue();
        AxisMapper mapper;
        switch (name) {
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
        value = mapper.mapBack(handledValue);
      }
    }

    return value;
  }

  /**
   * Same as getMaxValue but for the minimum, with the same mapper choice and null handling.
   */
  public Object getMinValue(DataColumnType name) {
    MinMaxValues minMaxValues = (MinMaxValues)getStrategy().getMinMaxValues().get(name);
    Object value = null;
    if (minMaxValues != null) {
      value = minMaxValues.getMin();
      if (value != null) {
        double handledValue = ((Number)value).doubleValue();
        AxisMapper mapper;
        switch (name) {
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
        value = mapper.mapBack(handledValue);
      }
    }

    return value;
  }
  
  /**
   * Unchecked cast: the object held under "strategy" must be an AbstractVector3DStrategy, or a
   * ClassCastException is thrown.
   */
  public AbstractVector3DStrategy<Projector> getStrategy() {
    return (AbstractVector3DStrategy<Projector>)style.getObject("strategy");
  }
  
  protected void initLegendSymbol() {
    symbol = new Legend3DVectorSymbol(style);
  }
}
