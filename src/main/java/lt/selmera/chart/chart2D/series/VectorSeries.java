/*
 * Draws a 2D vector plot: each data point becomes an arrow from (KEY, VALUE) to (EXTENT, EXTRA),
 * and markers sit at a chosen fraction along each arrow. All constructors lead to the
 * five-argument one, which stores a VectorStrategy in the style under "strategy". That shared
 * style object is what draw, drawMarkers, getStrategy and setStrategy read or replace. Drawing
 * delegates the arrows to the strategy and then places markers by interpolating between the mapped
 * end points. Min and max queries are answered from the strategy's min/max table.
 */
package lt.selmera.chart.chart2D.series;

import java.util.Iterator;
import java.util.List;

import lt.selmera.chart.AbstractChart;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartPlugin;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendVectorSymbol;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.models.StackedDataModel;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The Series class for the vector plot.
 * <p/>
 * Draws each data point as a vector from (KEY, VALUE) to (EXTENT, EXTRA) and places the markers along the vector.
 * The marker position is set to 1 by default.
 *
 */
public class VectorSeries extends
		MarkerDecorableSeries<SeriesPaintTags, Projector2D> {

	private static final long serialVersionUID = -1385238044098311350L;

	/**
	 * Convenience form: no meta model and a fresh PlaneMapper2D.
	 */
	public VectorSeries(ArrayDataModel model,
			AxisMapper xMapper, AxisMapper yMapper) {
		this(model, new PlaneMapper2D(), xMapper, yMapper);
	}

	public VectorSeries(ArrayDataModel model,
			PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		this(model, null, mapper, xMapper, yMapper);
	}

	public VectorSeries(ArrayDataModel model,
			MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper) {
		this(model, metaModel, new PlaneMapper2D(), xMapper, yMapper);
	}

	/**
	 * The style tag and the "strategy" object must be set before the legend symbol is built,
	 * because the symbol is created from this style. The model is stored as an array view so that
	 * marker code can address points by index.
	 */
	public VectorSeries(DataModel model,
			MetaDataModel metaModel, PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {
		super(model, metaModel, xMapper, yMapper);
		style.setTag("vector2D");
		style.setObject("strategy", new VectorStrategy());

		this.mapper = mapper;
		this.model = model.castToArray();

		initLegendSymbol();
	}


	/**
	 * Projects the mapped point to screen space and treats the marker as invisible when it lies
	 * more than its own width or height beyond the chart bounds. For example, with chart x 0,
	 * width 200 and marker width 10, a projected x of 215 gives 215 - 10 = 205 > 200, so outX is
	 * true.
	 */
	private boolean isMarkerInvisible(Projector projector, Point2D pp, Marker marker) {

		Point2D p = new Point2D();
		projector.project(pp, p);

		Rectangle2D markerBounds = ((AbstractMarker)marker).getBounds();

		double markerWidth = markerBounds.width;
		double markerHeight = markerBounds.height;

		boolean outX = p.x + markerWidth < getChart().getX() || p.x - markerWidth > getChart().getX() + getChart().getWidth();
		boolean outY = p.y + markerHeight < getChart().getY() || p.y - markerHeight > getChart().getY() + getChart().getHeight();

		return outX || outY;
	}

	/**
	 * True when all four coordinate columns are null at index i. For a stacked model, the check
	 * starts at the bottommost model and climbs through getTopModel until it reaches this series'
	 * model. A hit in any model on that path counts, and models stacked above this one are never
	 * checked.
	 */
	private boolean isValueNull(int i) {

		ArrayDataModel topModel = model;

		if (topModel instanceof StackedDataModel) {

			StackedDataModel stackedModel = (StackedDataModel) topModel;

			while (stackedModel.getBottomModel() != null) {
				stackedModel = stackedModel.getBottomModel();
			}

			StackedDataModel nextModel = stackedModel;

			// walk up from the bottom model until this series' model is reached
			while (nextModel != null) {
				if (nextModel.getValueAt(DataColumnType.KEY, i) == null &&
						nextModel.getValueAt(DataColumnType.VALUE, i) == null &&
						nextModel.getValueAt(DataColumnType.EXTENT, i) == null &&
						nextModel.getValueAt(DataColumnType.EXTRA, i) == null)
					return true;

				if (model.equals(nextModel)) {
					break;
				}

				nextModel = nextModel.getTopModel();
			}
		} else {
			return model.getValueAt(DataColumnType.KEY, i) == null &&
					model.getValueAt(DataColumnType.VALUE, i) == null &&
					model.getValueAt(DataColumnType.EXTENT, i) == null &&
					model.getValueAt(DataColumnType.EXTRA, i) == null;
		}

		return false;
	}

	/*
	* Draws the vector series using the current strategy.
	*/
	public void draw(AbstractGraphics graphics) {
		// The superclass draw runs first, then the strategy paints the lines and arrow heads with
		// the narrowed projector from getProjector.
		super.draw(graphics);

		VectorStrategy strategy = (VectorStrategy) style.getObject("strategy");
		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();

		strategy.draw(graphics, getProjector(), mapper, hotSpotMap, style,
										 baseValue, this);
	}

	/**
	 * Returns at once if any MarkerPainter plugin lists this series, leaving those markers to that
	 * plugin.
	 */
	public void drawMarkers(AbstractGraphics graphics) {

		// check if plugins will paint markers
		if (getChart() instanceof AbstractChart) {
			List plugins = ((AbstractChart) getChart()).getPlugins();

			int c = plugins.size();
			for (int i = 0; i < c; i++) {
				ChartPlugin plugin = (ChartPlugin) plugins.get(i);

				if (plugin != null && plugin instanceof MarkerPainter) {
					MarkerPainter pluginAsMarkerPainter = (MarkerPainter) plugin;

					if (pluginAsMarkerPainter.getMarkerDecorableSeriesList().contains(this)) {
						return;
					}
				}
			}
		}

		// The iterator advances exactly once per entry, since k is bounded by markers.size().
		Iterator<MarkerEntry> e = markers.values().iterator();
		HotSpotMap hotSpotMap = getChart().container().getHotSpotMap();
		Object o = style.getObject("strategy");

		for (int k = 0; k < markers.size(); k++) {
			MarkerEntry me = e.next();
			if (model.getAddressDimensions() == DataModelDimensions.ARRAY) {
				ArrayDataModel arrayModel = model.castToArray();

				Marker marker = me.getMarker();
				// The background is saved here because colour mapping overwrites it for each
				// point; it is restored after the point loop.
				Color pc = marker.getPaintStyle().getBackground();
				for (int i = 0; i < arrayModel.getPointCount(); i++) {

					IndexedChartElementEntity cee = new IndexedChartElementEntity(this, marker.getMetaModel(), model, i);
					marker.setTextAlignment(Alignment.CENTER, Alignment.CENTER);
					marker.setEntity(cee);
					Point2D p1 = new Point2D();
					Point2D p2 = new Point2D();
					Object key = null;
					Object value = null;
					Object extent = null;
					Object extra = null;

					// The coordinates are filled only when the strategy is an AbstractStrategy;
					// otherwise p1 and p2 remain (0,0).
					if (o != null && o instanceof AbstractStrategy) {
						ArrayDataModel dataModel = ((AbstractStrategy) o).getModel();
						if (isValueNull(i)) {
							continue;
						}

						// The same rule applies to each column: if pseudoModel flags index i as
						// null, its substitute value is used only when showNullValues is set and
						// the substitute itself is non-null; otherwise the point is skipped.
						// Substitutes are kept in key/value/extent/extra for colour mapping and
						// tag choice.
						if (pseudoModel.containsNulls(DataColumnType.KEY, i)) {
							if (!showNullValues) {
								continue;
							}
							key = pseudoModel.getValueAt(DataColumnType.KEY, i);
							if (key == null) {
								continue;
							}
							p1.x = (xMapper.map(key));
						} else {
							p1.x = (xMapper.map(dataModel.getValueAt(DataColumnType.KEY, i)));
						}
						if (pseudoModel.containsNulls(DataColumnType.VALUE, i)) {
							if (!showNullValues) {
								continue;
							}
							value = pseudoModel.getValueAt(DataColumnType.VALUE, i);
							if (value == null) {
								continue;
							}
							p1.y = (yMapper.map(value));
						} else {
							p1.y = (yMapper.map(dataModel.getValueAt(DataColumnType.VALUE, i)));
						}
						if (pseudoModel.containsNulls(DataColumnType.EXTENT, i)) {
							if (!showNullValues) {
								continue;
							}
							extent = pseudoModel.getValueAt(DataColumnType.EXTENT, i);
							if (extent == null) {
								continue;
							}
							p2.x = (xMapper.map(extent));
						} else {
							p2.x = (xMapper.map(dataModel.getValueAt(DataColumnType.EXTENT, i)));
						}
						if (pseudoModel.containsNulls(DataColumnType.EXTRA, i)) {
							if (!showNullValues) {
								continue;
							}
							extra = pseudoModel.getValueAt(DataColumnType.EXTRA, i);
							if (extra == null) {
								continue;
							}
							p2.y = (yMapper.map(extra));
						} else {
							p2.y = (yMapper.map(dataModel.getValueAt(DataColumnType.EXTRA, i)));
						}
					}

					// Linear interpolation in mapped space: with p1.x 0.2, p2.x 0.6 and position
					// 0.5, mPosX is 0.4.
					double mPosX = p1.x + markerPosition * (p2.x - p1.x);
					double mPosY = p1.y + markerPosition * (p2.y - p1.y);

					// Mapped coordinates are expected in 0..1; the 0.01 tolerance keeps markers
					// that sit exactly on an edge.
					if (mPosY < -0.01 || mPosY > 1.01 || mPosX < -0.01 || mPosX > 1.01)
						continue;

					Point2D paintLocation = new Point2D(mPosX, mPosY);

					// Location and prepare come before the visibility test, which reads the marker
					// bounds.
					marker.setLocation(getProjector(), paintLocation);
					marker.prepare(graphics);

					if (isMarkerInvisible(getProjector(), paintLocation, marker)) {
						continue;
					}

					PaintStyle markerPaintStyle = null;

					// A colour mapper takes precedence over STYLE metadata. It uses the
					// substituted value for its column when there is one, otherwise the model
					// value at i. This changes the marker's own shared background.
					if (colorMapper != null) {
						Object mappingValue = null;
						switch (colorMapper.getValueType()) {
						case KEY:
							if (key != null) {
								mappingValue = key;
							}
							break;
						case VALUE:
							if (value != null) {
								mappingValue = value;
							}
							break;
						case EXTENT:
							if (extent != null) {
								mappingValue = extent;
							}
							break;
						case EXTRA:
							if (extra != null) {
								mappingValue = extra;
							}
							break;
						}

						if (mappingValue == null) {
							mappingValue = model.getValueAt(colorMapper.getValueType(), i);
						}

						marker.getPaintStyle().setBackground(
								colorMapper.getColor(mappingValue));
					} else {
						Object metaData = SeriesHelper.getMetaData(marker.getMetaModel(), model,
								DataColumnType.STYLE, i);
						if (metaData != null) {
							markerPaintStyle = ((Styles) metaData).getPaintStyle();
						}
					}

					// The hot spot is limited to the part of the marker bounds that lies inside
					// the projection area.
					if (!(hotSpotMap instanceof NullHotSpotMap)) {
						IndexedChartElementEntity sie = new IndexedChartElementEntity(this, metaModel, model, i);
						hotSpotMap.mapEntity(sie,
								getChart().projector().getProjectionAreaReference().createIntersection(marker.getBounds()));
					}

					// NULL is chosen when any coordinate came from pseudoModel; a focused point
					// overrides either choice with FOCUS.
					SeriesPaintTags tag = SeriesPaintTags.DEFAULT;
					if (key != null || value != null ||
							extent != null || extra != null) {
						tag = SeriesPaintTags.NULL;
					}

					boolean isFocused = paintStyle.isFocused(i);

					// A style sheet from the STYLE metadata wins over the marker's own.
					if (markerPaintStyle != null) {

					 	if (isFocused)
						    tag = SeriesPaintTags.FOCUS;

						marker.draw(graphics, tag, markerPaintStyle.getStyleSheet());

					} else {

					 	if (isFocused) {
					 		tag = SeriesPaintTags.FOCUS;
					 	}

						marker.draw(graphics, tag, marker.getPaintStyle().getStyleSheet());
					}
				}
				marker.getPaintStyle().setBackground(pc);
			}
		}
	}

	public double getMarkerPosition() {
		return markerPosition;
	}

	/**
	 * Returns null when the strategy's table has no entry for the type.
	 */
	public Object getMaxValue(DataColumnType type) {
		MinMaxValues minMaxValues = getStrategy().getMinMaxValues().get(type);

		if (minMaxValues != null)
			return minMaxValues.getMax();
		else
			return null;
	}

	/**
	 * Unlike getMaxValue, any type other than KEY or VALUE throws, but only when a non-null
	 * minimum exists.
	 */
	public Object getMinValue (DataColumnType type) {

		MinMaxValues minmax = getStrategy().getMinMaxValues().get(type);
		Object res = minmax != null ? minmax.getMin() : null;

		if (res != null) {

			switch (type) {
				case KEY:
				case VALUE: return res;

				default:
					throw new IllegalArgumentException("The value type must be KEY or VALUE.");
			}

		} else {
			return null;
		}
	}

	/*
	* Returns the mapped point on the vector where the marker will be painted, or null if it can't be computed.
	*/
	protected GeneralPoint getPointForConstraint(ArrayDataModel arrayModel, int i) {
		// Applies the same null-substitution rules as drawMarkers, but returns null where that
		// method skips the point. It also returns null when the strategy is not an
		// AbstractStrategy. It reads the arrayModel argument rather than the strategy's model and
		// applies no 0..1 range check.
		Point2D p1 = new Point2D();
		Point2D p2 = new Point2D();

		AbstractVectorStrategy<Projector> strategy = getStrategy();

		if (strategy != null && strategy instanceof AbstractStrategy) {
			if (isValueNull(i)) {
				return null;
			}
			if (pseudoModel.containsNulls(DataColumnType.KEY, i)) {
				if (!showNullValues) {
					return null;
				}
				Object key = pseudoModel.getValueAt(DataColumnType.KEY, i);
				if (key == null) {
					return null;
				}
				p1.x = (xMapper.map(key));
			} else {
				p1.x = (xMapper.map(arrayModel.getValueAt(DataColumnType.KEY, i)));
			}
			if (pseudoModel.containsNulls(DataColumnType.VALUE, i)) {
				if (!showNullValues) {
					return null;
				}
				Object value = pseudoModel.getValueAt(DataColumnType.VALUE, i);
				if (value == null) {
					return null;
				}
				p1.y = (yMapper.map(value));
			} else {
				p1.y = (yMapper.map(arrayModel.getValueAt(DataColumnType.VALUE, i)));
			}
			if (pseudoModel.containsNulls(DataColumnType.EXTENT, i)) {
				if (!showNullValues) {
					return null;
				}
				Object extent = pseudoModel.getValueAt(DataColumnType.EXTENT, i);
				if (extent == null) {
					return null;
				}
				p2.x = (xMapper.map(extent));
			} else {
				p2.x = (xMapper.map(arrayModel.getValueAt(DataColumnType.EXTENT, i)));
			}
			if (pseudoModel.containsNulls(DataColumnType.EXTRA, i)) {
				if (!showNullValues) {
					return null;
				}
				Object extra = pseudoModel.getValueAt(DataColumnType.EXTRA, i);
				if (extra == null) {
					return null;
				}
				p2.y = (yMapper.map(extra));
			} else {
				p2.y = (yMapper.map(arrayModel.getValueAt(DataColumnType.EXTRA, i)));
			}
		} else {
			return null;
		}

		return new Point2D(p1.x + markerPosition * (p2.x - p1.x),
				p1.y + markerPosition * (p2.y - p1.y));
	}

	/**
	 * The clone keeps the chart's own projector unchanged while its area is narrowed to the
	 * mappers' projection ranges; int casts truncate the results.
	 */
	public Projector2D getProjector() {
		Projector2D p = (Projector2D) getChart().projector().clone();

		Rectangle2D area = p.getProjectionAreaReference();

		if (yMapper != null) {
			// Y is measured up from the bottom edge: with y 0, height 100 and range 0.2..0.8, y
			// becomes 100 - 80 = 20 and height 60.
			area.y = (int) (area.y + area.height - area.height * yMapper.getProjectionRange().getMaximum().doubleValue ());
			area.height = (int) (area.height * (yMapper.getProjectionRange().getMaximum().doubleValue ()
					- yMapper.getProjectionRange().getMinimum().doubleValue ()));
		}

		if (xMapper != null) {
			// Measured from the left edge, e.g. x 0, width 100 and range 0.2..0.8
			// give x 20, width 60.
			area.x = (int) (area.x + area.width * xMapper.getProjectionRange().getMinimum().doubleValue ());
			area.width = (int) (area.width * (xMapper.getProjectionRange().getMaximum().doubleValue ()
					- xMapper.getProjectionRange().getMinimum().doubleValue ()));
		}

		p.setProjectionArea(area);

		return p;
	}

	/**
	 * The cast is unchecked, so whatever object is stored under "strategy" is returned as this
	 * type.
	 */
	@SuppressWarnings("unchecked")
	public AbstractVectorStrategy<Projector> getStrategy() {
		return (AbstractVectorStrategy<Projector>) style.getObject("strategy");
	}

	/*
	* Creates the legend symbol of this series.
	*/
	protected void initLegendSymbol() {
		symbol = new LegendVectorSymbol(style);
	}

	/**
	 * Clamped to 0..1, where 0 is the vector start and 1 is its end; for example 1.5 is stored as
	 * 1 and -0.2 as 0.
	 */
	public void setMarkerPosition(double markerPosition) {

		if (markerPosition < 0) {
			this.markerPosition = 0;
		} else if (markerPosition > 1) {
			this.markerPosition = 1;
		} else {
			this.markerPosition = markerPosition;
		}
	}

	/**
	 * Replaces the strategy stored in the shared style, so the next draw, drawMarkers and min/max
	 * query all use the new one.
	 */
	public void setStrategy(VectorStrategies type) {
		style.setObject("strategy", type.getStrategy());
	}

	/**
	 * The plane mapper passed to the strategy when drawing
	 */
	protected final PlaneMapper mapper;

	/**
	 * the marker position
	 */
	private double markerPosition = 1;

	/**
	 * The data model
	 */
	private ArrayDataModel model;
}
