/*
 * Base for 3D series that decorate their data points with markers, including 3D markers. It keeps
 * the three axis mappers, the data model cast to an array model, and a PseudoArrayDataModel3D over
 * that model, which reports null coordinates and supplies substitute values for them. drawMarkers
 * takes every registered marker over every point: it resolves a 3D point, places and prepares the
 * marker, and assigns a selection id. It then colours the marker from the color mapper or
 * per-point style meta data, registers a hotspot, and draws the marker with a default, null or
 * focus tag. Points are produced only for Line3DSeries instances; for any other subclass getPoint
 * returns null and no markers are drawn.
 */
package lt.selmera.chart.chart3D.series;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.android.stubs.java.awt.Color;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.PseudoArrayDataModel3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractMarkerSeries;
import lt.selmera.chart.engine.AlignmentEntry;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.NullHotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.AbstractMarker3D;
import lt.selmera.chart.marker.EmptyMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.NullMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point3D;

/**
* A 3D chart series where points can be represented by markers, including 3D markers ({@link AbstractMarker3D} subclasses).
* 
* @see AbstractMarker3D
* */
public abstract class MarkerDecorableSeries3D<Tags extends AbstractPaintTags, ChartProjector extends Projector> extends
		AbstractChartSeries<Tags, ChartProjector> implements AbstractMarkerSeries {

	private static final long serialVersionUID = 3011167418140928222L;

	protected ColorMapper colorMapper;
	protected MarkerPainter markerPainter;
	/**
	 * Defaults to 0.0; Line3DSeries passes it to its line strategy on every draw.
	 */
	protected Object baseValue = 0.0;

	/**
	 * A map of markers with an alignment relative to each data point
	 */
	protected Map<AlignmentEntry, MarkerEntry> markers = new HashMap<AlignmentEntry, MarkerEntry>();

	/**
	 * The series data model as an array model
	 */
	protected ArrayDataModel model;

	/**
	 * Built over the array model with the same three mappers. getPointForLineSeries asks it
	 * whether a column is null at a point and what value to substitute.
	 */
	protected PseudoArrayDataModel3D pseudoModel;

	public MarkerDecorableSeries3D() {
	}

	public MarkerDecorableSeries3D(DataModel model, MetaDataModel metaModel, AxisMapper xMapper, AxisMapper yMapper,
			AxisMapper zMapper) {
		super(model, metaModel);
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		this.zMapper = zMapper;
		this.model = model.castToArray();
		pseudoModel = new PseudoArrayDataModel3D(this.model, xMapper, yMapper, zMapper);
	}

	/**
	 * Binds the color mapper to the x or y axis mapper according to its value type; for any other
	 * type the color mapper keeps its current mapper. It is called only from setColorMapper, so it
	 * uses the axis mappers current at that moment.
	 */
	private void adjustColorMapper() {
		if (colorMapper != null) {
			switch (colorMapper.getValueType()) {
			case KEY:
				colorMapper.setMapper(xMapper);
				break;
			case VALUE:
				colorMapper.setMapper(yMapper);
				break;
			}
		}
	}

	/**
	 * A labeled marker whose nested marker is a NullMarker or EmptyMarker gets a zero offset, so
	 * its label sits directly on the anchor.
	 */
	private void centerMarker(Marker marker) {
		if (marker instanceof LabeledMarker) {
			Marker nestedMarker = ((LabeledMarker) marker).getNestedMarker();
			if (nestedMarker instanceof NullMarker || nestedMarker instanceof EmptyMarker) {
				((LabeledMarker) marker).setOffset(0, 0);
			}
		}
	}

	private Point3D getPoint(int i, Object[] nullValues) {
		// The array is an out-parameter that drawMarkers reads for colour and tag choice. It is
		// cleared for each point so substitutes from an earlier point cannot carry over.
		nullValues[0] = null;
		nullValues[1] = null;
		nullValues[2] = null;

		if (this instanceof Line3DSeries) {
			return getPointForLineSeries(i, nullValues);
		}

		return null;
	}

	private Point3D getPointForLineSeries(int i, Object[] nullValues) {
		// A point the pseudo model reports as a null value produces no point, and so no marker.
		if (pseudoModel.isValueNull(i)) {
			return null;
		}

		Point3D p = new Point3D();

		// For each axis, a null coordinate is replaced by the pseudo model's substitute only when
		// showNullValues is set and a substitute exists. The substitute is recorded in nullValues;
		// if either condition fails the whole point is dropped. A non-null coordinate is read
		// directly from the array model.
		if (pseudoModel.containsNulls(DataColumnType.KEY, i)) {
			if (!showNullValues || (nullValues[0] = pseudoModel.getValueAt(DataColumnType.KEY, i)) == null)
				return null;
			p.x = xMapper.map(nullValues[0]);
		} else {
			p.x = xMapper.map(model.getValueAt(DataColumnType.KEY, i));
		}

		if (pseudoModel.containsNulls(DataColumnType.VALUE, i)) {
			if (!showNullValues || (nullValues[1] = pseudoModel.getValueAt(DataColumnType.VALUE, i)) == null)
				return null;
			p.y = yMapper.map(nullValues[1]);
		} else {
			p.y = yMapper.map(model.getValueAt(DataColumnType.VALUE, i));
		}

		if (pseudoModel.containsNulls(DataColumnType.EXTENT, i)) {
			if (!showNullValues || (nullValues[2] = pseudoModel.getValueAt(DataColumnType.EXTENT, i)) == null)
				return null;
			p.z = zMapper.map(nullValues[2]);
		} else {
			p.z = zMapper.map(model.getValueAt(DataColumnType.EXTENT, i));
		}

		return p;
	}

	/**
	 * Adds a marker anchored to top point of every data point.
	 * 
	 * @param marker
	 *            a marker.
	 * 
	 */
	public void addMarker(Marker marker) {
		// The anchor defaults to TOP, and the overload below defaults the alignment to CENTER.
		addMarker(marker, Alignment.TOP);
	}

	/**
	 * Adds a marker anchored to given point of every data point.
	 * 
	 * @param marker
	 *            a marker.
	 * @param anchor
	 *            an anchor where a marker is positioned at every data point.
	 * 
	 */
	public void addMarker(Marker marker, Alignment anchor) {
		addMarker(marker, anchor, Alignment.CENTER);
	}

	/**
	 * Adds a marker anchored to given point of every data point.
	 * 
	 * @param marker
	 *            a marker.
	 * @param anchor
	 *            an anchor where a marker is positioned at every data point.
	 * @param align
	 *            an offset of the marker from a anchor location.
	 * 
	 */
	public void addMarker(Marker marker, Alignment anchor, Alignment align) {
		// Markers are keyed by anchor and alignment, so putting an equal key replaces the marker
		// stored under it. The style's "marker" object holds the most recently added marker.
		markers.put(new AlignmentEntry(anchor, align), new MarkerEntry(marker, anchor, align));
		style.setObject("marker", marker);
	}

	@Override
	public void draw(AbstractGraphics g) {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void drawMarkers(AbstractGraphics g) {
		// The loop counts to markers.size() and draws values from the iterator, so markers are
		// visited in HashMap order.
		Iterator iterator = markers.values().iterator();

		PaintStyle markStyle = null;

		HotSpotMap hotspotMap = getChart().container().getHotSpotMap();
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		// With a NullHotSpotMap, no hotspot areas are registered for any point.
		boolean disableMappers = hotspotMap instanceof NullHotSpotMap;
		Object[] nullValues = new Object[] { null, null, null };

		for (int i = 0, size = markers.size(); i < size; i++) {
			MarkerEntry markerEntry = (MarkerEntry) iterator.next();

			// Markers are drawn only when the model is addressed as an array; otherwise every
			// marker is skipped.
			if (model.getAddressDimensions() != DataModelDimensions.ARRAY) {
				continue;
			}

			ArrayDataModel model = this.model.castToArray();

			Marker marker = markerEntry.getMarker();
			marker.setChartObjectsMap(objectsMap);
			boolean isAbstractMarker3D = marker instanceof AbstractMarker3D;

			// The background is saved because a color mapper overwrites it at each point; it is
			// restored once the point loop ends.
			Color oldMarkerColor = marker.getPaintStyle().getBackground();

			for (int j = 0, points = model.getPointCount(); j < points; j++) {
				IndexedChartElementEntity entity = new IndexedChartElementEntity(this, marker.getMetaModel(), this.model, j);

				// One marker object serves every point, so its alignment, entity and location are
				// reset each time before it is prepared and drawn.
				marker.setTextAlignment(Alignment.CENTER, Alignment.CENTER);
				marker.setEntity(entity);

				Point3D p = getPoint(j, nullValues);

				if (p == null) {
					continue;
				}

				marker.setLocation(getProjector(), p);
				// prepare runs before the marker's bounds are read for the hotspot below.
				marker.prepare(g);

				// Each drawn point gets a fresh id, and a 3D marker carries the same id as the
				// point's hotspot entry.
				int id = objectsMap.generateNextId();
				if (isAbstractMarker3D) {
					((AbstractMarker3D) marker).setSelectionId(id);
				}

				if (colorMapper != null) {
					Object o;
					// For KEY and VALUE, a substitute recorded by getPoint takes priority over the
					// model value, so a placeholder point is coloured by its substitute. Every
					// other column type reads the model directly.
					switch (colorMapper.getValueType()) {
					case KEY:
						o = nullValues[0];
						if (o != null) {
							break;
						}
						o = this.model.getValueAt(colorMapper.getValueType(), j);
						break;
					case VALUE:
						o = nullValues[1];
						if (o != null) {
							break;
						}
						o = this.model.getValueAt(colorMapper.getValueType(), j);
						break;
					default:
						o = this.model.getValueAt(colorMapper.getValueType(), j);
						break;
					}
					Color c = colorMapper.getColor(o);
					marker.getPaintStyle().setBackground(c);
					// A mapped colour clears markStyle, so the marker's own style sheet, which now
					// carries that colour, is used below.
					markStyle = null;
				} else {
					// Without a color mapper, a point's STYLE meta data switches drawing to that
					// entry's paint style sheet.
					Object metaData = SeriesHelper.getMetaData(marker.getMetaModel(), this.model, DataColumnType.STYLE, j);
					if (metaData != null) {
						markStyle = ((Styles) metaData).getPaintStyle();
					} else {
						markStyle = null;
					}
				}

				if (!disableMappers) {
					// The hotspot area is the marker's bounds clipped to the chart's projection
					// area.
					hotspotMap.mapEntity(
							new IndexedChartElementEntity(this, metaModel, this.model, j),
							getChart().projector().getProjectionAreaReference().createIntersection(
									marker.getBounds()), id);
				}

				// choose paint tags for null-valued or focused points
				SeriesPaintTags tag = SeriesPaintTags.DEFAULT;
				// The NULL tag marks a point built from any substituted coordinate. Focus
				// overrides it in both branches below.
				if (nullValues[0] != null || nullValues[1] != null || nullValues[2] != null) {
					tag = SeriesPaintTags.NULL;
				}

				boolean focused = paintStyle.isFocused(j);

				Style sheet;
				if (markStyle != null) {
					if (focused) {
						tag = SeriesPaintTags.FOCUS;
					}
					sheet = markStyle.getStyleSheet();
				} else {
					if (focused) {
						tag = SeriesPaintTags.FOCUS;
					}
					sheet = marker.getPaintStyle().getStyleSheet();
				}

				marker.draw(g, tag, sheet);
			}

			// The background saved before the point loop is put back only when a color mapper may
			// have changed it.
			if (colorMapper != null) {
				marker.getPaintStyle().setBackground(oldMarkerColor);
			}
		}
	}

	public void drawMarkers(AbstractGraphics g, MarkerConstraints[] cons) {
	}

	public Object getBaseValue() {
		return baseValue;
	}

	public ColorMapper getColorMapper() {
		return colorMapper;
	}

	/**
	 * The checks run in order: a label or date x mapper gives KEY, then a label or date y mapper
	 * gives VALUE, then a math or log x mapper gives KEY, and anything else gives VALUE. For
	 * example, a math x mapper with a date y mapper yields VALUE, because the y check comes first.
	 */
	public DataColumnType getKeyType() {
		if (xMapper instanceof LabelAxisMapper || xMapper instanceof DateAxisMapper || xMapper instanceof DateListAxisMapper) {
			return DataColumnType.KEY;
		}
		if (yMapper instanceof LabelAxisMapper || yMapper instanceof DateAxisMapper || yMapper instanceof DateListAxisMapper) {
			return DataColumnType.VALUE;
		}
		if (xMapper instanceof MathAxisMapper || xMapper instanceof LogAxisMapper) {
			return DataColumnType.KEY;
		}
		return DataColumnType.VALUE;
	}

	/**
	 * Returns a marker constraints for the series.
	 */
	public abstract MarkerConstraints[] getMarkerConstraints();

	/**
	 * Gets a paint mode used to draw current chart's series.
	 */
	public final PaintMode getPaintMode() {
		return (PaintMode) style.getProperty("paintMode");
	}

	@Override
	public int getSortPosition() {
		return 4;
	}

	public void setBaseValue(Object baseValue) {
		this.baseValue = baseValue;
	}

	/**
	 * Sets up a color mapper for the series. Default is null.
	 */
	public void setColorMapper(ColorMapper colorMapper) {
		// Setting the mapper binds it at once to the current x or y axis mapper; a null mapper is
		// stored without binding.
		this.colorMapper = colorMapper;
		adjustColorMapper();
	}

	/**
	 * Sets a paint mode to use to draw current chart's series.
	 * 
	 * @param mode
	 *            the paint mode
	 */
	public final void setPaintMode(PaintMode mode) {
		style.setProperty("paintMode", mode);
	}
}
